/*
 * Encodes two stored values behind the constant 27, writing all three with writeByte in the order
 * 27, firstByte, secondByte.
 */
package protocol.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import io.data.ExtendedDataOutput;

public class BytePairCommand27 implements Command{
    private int firstByte;
    private int secondByte;

    public BytePairCommand27(int firstByte, int secondByte) {
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }

    @Override
    public byte[] encode() throws IOException {
        // Each call builds its own stream. The fields are set only in the constructor, so repeated
        // calls write the same values.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ExtendedDataOutput eo = new ExtendedDataOutput(o);
        eo.writeByte(27);
        eo.writeByte(this.firstByte);
        eo.writeByte(this.secondByte);
        byte[] result = o.toByteArray();
        o.close();
        eo.close();
        return result;
    }
}
