/*
 * Encodes a text argument plus six comma-separated fields under type id 24. After the text, it
 * writes a byte, an int, a text, a byte, a byte and a text, taken from the fields in order.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class MultiFieldCodec24 extends MessageCodec {

    // Splits the text on commas into an array of num parts.
    private String[] splitFields(String handle, int num) {
        // Uses the same slot rules as split, with commas as separators. 'a,b' leaves slots 2 to 5
        // null, and seven fields throw ArrayIndexOutOfBoundsException.
        String[] handles = new String[num];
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
        return 24;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            // The fields must follow a single space and contain no spaces, as in 'name
            // 1,200,tag,2,3,note'. A missing numeric field makes parseInt throw, so encode returns
            // null.
            String[] handles = split(handle, 2);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            String[] fields = splitFields(handles[1], 6);
            output.writeByte(Integer.parseInt(fields[0]));
            output.writeInt(Integer.parseInt(fields[1]));
            output.writeUTF(fields[2]);
            output.writeByte(Integer.parseInt(fields[3]));
            output.writeByte(Integer.parseInt(fields[4]));
            output.writeUTF(fields[5]);
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
