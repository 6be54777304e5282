/*
 * Encodes the constant 6, then the stored string through writeUTF, then the stored int through
 * writeInt, in that order.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class StringIntCommand6 implements Command{
    private String firstStr;
    private int secondInt;

    public StringIntCommand6(String firstStr, int secondInt) {
        this.firstStr = firstStr;
        this.secondInt = secondInt;
    }

    @Override
    public byte[] encode() throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(6);
        // The string is written before the int, so the string's encoded length decides where the
        // int starts in the result.
        eo.writeUTF(this.firstStr);
        eo.writeInt(this.secondInt);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
