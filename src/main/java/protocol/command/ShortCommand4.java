/*
 * Encodes a stored short as the constant 4, then writeShort of the value, then the constant 0
 * through writeByte.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class ShortCommand4 implements Command{
    private short inner;

    public ShortCommand4(short inner) {
        this.inner = inner;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(4);
        eo.writeShort(this.inner);
        // ShortBytePairCommand4 writes 1 at this same position and appends one more value.
        // Otherwise the two begin with the same writes.
        eo.writeByte(0);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
