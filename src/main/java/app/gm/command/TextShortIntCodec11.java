/*
 * Encodes three space-separated arguments under type id 11: a text, then a short, then an int.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextShortIntCodec11 extends MessageCodec {

    @Override
    public byte typeId() {
        return 11;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            // 'name 12 300' gives name, short 12 and int 300. Fewer than three pieces leave a null
            // slot, and parseInt throws on it.
            String[] handles = split(handle, 3);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            output.writeShort(Integer.parseInt(handles[1]));
            output.writeInt(Integer.parseInt(handles[2]));
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
