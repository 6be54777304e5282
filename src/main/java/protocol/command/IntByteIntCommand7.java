/*
 * Encodes three stored values after the constant 7 using writeInt, writeByte and writeInt, in the
 * same order as the constructor's arguments.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class IntByteIntCommand7 implements Command {
    private int firstInt;
    private int byteInt;
    private int secondInt;

    public IntByteIntCommand7(int firstInt, int byteInt, int secondInt) {
        this.firstInt = firstInt;
        this.byteInt = byteInt;
        this.secondInt = secondInt;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(7);
        eo.writeInt(this.firstInt);
        // Only the middle value goes through writeByte. For (1, 2, 3) the calls are writeByte(7),
        // writeInt(1), writeByte(2), writeInt(3).
        eo.writeByte(this.byteInt);
        eo.writeInt(this.secondInt);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
