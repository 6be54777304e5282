/*
 * Type id 27 with an empty payload; the input text is ignored.
 */
package app.gm.command;

public class EmptyCodec27 extends MessageCodec {

    @Override
    public byte typeId() {
        return 27;
    }

    @Override
    public byte[] encode(String handle) {
        return new byte[0];
    }
}
