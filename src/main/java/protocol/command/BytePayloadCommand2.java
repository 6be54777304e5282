/*
 * Encodes one stored value as the constant 2 followed by that value, both passed to writeByte.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class BytePayloadCommand2 implements Command{
    private int inner;

    public BytePayloadCommand2(int inner) {
        this.inner = inner;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(2);
        // For example, new BytePayloadCommand2(9) writes 2 and then 9. A new stream per call keeps
        // calls independent.
        eo.writeByte(this.inner);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
