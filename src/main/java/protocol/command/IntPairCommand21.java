/*
 * Encodes two ints after the constant 21, writing firstInt and then secondInt, each with writeInt.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class IntPairCommand21 implements Command{
    private int firstInt;
    private int secondInt;

    public IntPairCommand21(int firstInt, int secondInt) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(21);
        eo.writeInt(this.firstInt);
        // The order follows the constructor arguments. For example, (4, 5) gives writeByte(21),
        // writeInt(4), writeInt(5).
        eo.writeInt(this.secondInt);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
