/*
 * Encodes three space-separated arguments under type id 12: a text, then a byte, then an int.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextByteIntCodec12 extends MessageCodec {

    @Override
    public byte typeId() {
        return 12;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            // 'name 2 5000' gives the text name, byte 2 and int 5000. A missing or non-numeric
            // number makes encode return null.
            String[] handles = split(handle, 3);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            output.writeByte(Integer.parseInt(handles[1]));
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
