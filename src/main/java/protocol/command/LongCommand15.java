/*
 * Encodes one long as the constant 15 followed by writeLong of the stored value. The field is a
 * long, so values outside int range are kept.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class LongCommand15 implements Command{
    private long inner;

    public LongCommand15(long inner) {
        this.inner = inner;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(15);
        // For example, new LongCommand15(5000000000L) produces writeByte(15) and then
        // writeLong(5000000000L).
        eo.writeLong(this.inner);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
