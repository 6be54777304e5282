/*
 * Encodes one int as the constant 25 followed by writeInt of the stored value. Each call uses its
 * own stream.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class IntCommand25 implements Command{
    private int inner;

    public IntCommand25(int inner) {
        this.inner = inner;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(25);
        // For example, new IntCommand25(9) produces writeByte(25) and then writeInt(9).
        eo.writeInt(this.inner);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
