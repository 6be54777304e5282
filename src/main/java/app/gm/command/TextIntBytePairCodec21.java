/*
 * Encodes a text argument and two comma-separated numbers under type id 21. It writes the text,
 * then the first number as an int and the second as a byte.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;
import java.io.ByteArrayOutputStream;

public class TextIntBytePairCodec21 extends MessageCodec {

    // Parses two comma-separated integers.
    private int[] splitInts(String handle) {
        // Exactly two fields are accepted. '5000' leaves slot 1 null, so parseInt throws
        // NumberFormatException; '1,2,3' throws ArrayIndexOutOfBoundsException. Either way encode
        // returns null.
        String[] handles = new String[2];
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
        int[] out = new int[handles.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = Integer.parseInt(handles[i]);
        }
        return out;
    }

    @Override
    public byte typeId() {
        return 21;
    }

    @Override
    public byte[] encode(String handle) {
        byte[] bytes = null;
        try {
            String[] handles = split(handle, 2);
            ByteArrayOutputStream binary = new ByteArrayOutputStream();
            ExtendedDataOutput output = new ExtendedDataOutput(binary);
            output.writeUTF(handles[0]);
            // 'name 5000,3' gives the text name, int 5000 and byte 3. The pair must contain no
            // spaces, because split has already cut the input at spaces.
            int[] vals = splitInts(handles[1]);
            output.writeInt(vals[0]);
            output.writeByte(vals[1]);
            bytes = binary.toByteArray();
            binary.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
