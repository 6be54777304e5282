/*
 * Encodes one int as the constant 24 followed by writeInt of the stored value. Each call uses its
 * own stream.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class IntCommand24 implements Command{
    private int inner;

    public IntCommand24(int inner) {
        this.inner = inner;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(24);
        // For example, new IntCommand24(12) produces writeByte(24) and then writeInt(12).
        eo.writeInt(this.inner);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
