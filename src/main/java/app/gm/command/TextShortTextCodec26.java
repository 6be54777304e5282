/*
 * Encodes a text argument plus three comma-separated fields under type id 26. After the text, it
 * writes a short, a text and a short, taken from the fields in order.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextShortTextCodec26 extends MessageCodec {

    // Splits the text on commas into three parts.
    private String[] splitTriple(String handle) {
        // '1,x' leaves slot 2 null, so the later parseInt throws; a fourth field throws
        // ArrayIndexOutOfBoundsException. Either way encode returns null.
        String[] handles = new String[3];
        char[] array = handle.toCharArray();
        StringBuffer buffer = new StringBuffer();
        byte index = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == ',') {
                handles[index] = buffer.toString();
                buffer = new StringBuffer();
                index++;
            } else {
                buffer.append(array[i]);
                if (i == array.length - 1) {
                    handles[index] = buffer.toString();
                }
            }
        }
        return handles;
    }

    @Override
    public byte typeId() {
        return 26;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            String[] handles = split(handle, 2);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            // The fields must follow the first space with no spaces among them. 'name 10,note,20'
            // gives short 10, the text note and short 20.
            String[] fields = splitTriple(handles[1]);
            output.writeShort(Integer.parseInt(fields[0]));
            output.writeUTF(fields[1]);
            output.writeShort(Integer.parseInt(fields[2]));
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
