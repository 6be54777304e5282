/*
 * Encodes one stored value as the constant 14 followed by that value, both written with writeByte.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class BytePayloadCommand14 implements Command{
    private int inner;

    public BytePayloadCommand14(int inner) {
        this.inner = inner;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(14);
        // For example, new BytePayloadCommand14(5) writes 14 and then 5, and nothing more.
        eo.writeByte(this.inner);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
