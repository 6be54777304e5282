/*
 * Encodes a text argument and a whole number, written as text then int, under type id 3.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextIntCodec3 extends MessageCodec {

    @Override
    public byte typeId() {
        return 3;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            // The text must come first with no inner spaces. 'a b 5' overflows the two slots and
            // encode returns null.
            String[] handles = split(handle, 2);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            output.writeInt(Integer.parseInt(handles[1]));
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
