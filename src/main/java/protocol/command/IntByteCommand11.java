/*
 * Encodes two stored values after the constant 11. The first goes through writeInt and the second
 * through writeByte, even though both fields are ints.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class IntByteCommand11 implements Command {
    private int firstInt;
    private int secondInt;

    public IntByteCommand11(int firstInt, int secondInt) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(11);
        eo.writeInt(this.firstInt);
        // The write order is fixed. With (300, 2) the calls are writeByte(11), writeInt(300),
        // writeByte(2).
        eo.writeByte(this.secondInt);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
