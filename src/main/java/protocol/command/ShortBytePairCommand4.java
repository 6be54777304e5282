/*
 * Writes the constant 4, the stored short through writeShort, the constant 1, and then the second
 * value through writeByte.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class ShortBytePairCommand4 implements Command{
    private short first;
    private int second;

    public ShortBytePairCommand4(short first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(4);
        eo.writeShort(this.first);
        // ShortCommand4 writes the same leading 4 and short, but puts 0 at this position and ends
        // there. Here the 1 is followed by the extra value.
        eo.writeByte(1);
        eo.writeByte(this.second);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
