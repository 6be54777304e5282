/*
 * Encodes two text fields as consecutive UTF strings under type id 34, the position of 制造转生神器 in
 * CommandTable. Any exception during split or writing is caught and null is returned.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class StringPairPacket extends MessageCodec {
    @Override
    public byte typeId() {
        return 34;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 2);

            String prefix = val[0];
            String suffix = val[1];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(prefix);
            dataOut.writeUTF(suffix);
            data = buffer.toByteArray();
            buffer.close();
            dataOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
