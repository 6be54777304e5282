/*
 * Encodes a text argument followed by a whole number written as a byte, under type id 1.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextByteCodec1 extends MessageCodec {

    @Override
    public byte typeId() {
        return 1;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            String[] handles = split(handle, 2);
            // Numbers above 127 leave bytes null, so send sends nothing. The check has no lower
            // bound, so negative numbers pass.
            if (Integer.parseInt(handles[1]) <= Byte.MAX_VALUE) {
                ByteArrayOutputStream binary = new ByteArrayOutputStream();
                ExtendedDataOutput output = new ExtendedDataOutput(binary);
                output.writeUTF(handles[0]);
                output.writeByte(Integer.parseInt(handles[1]));
                bytes = binary.toByteArray();
                binary.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
