/*
 * Encodes a single text argument under type id 32.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextCodec32 extends MessageCodec {

    @Override
    public byte typeId() {
        return 32;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            // Spaces cannot appear inside the argument: a second piece overflows the one-slot
            // array and encode returns null.
            String[] handles = split(handle, 1);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
