/*
 * Encodes a name and a comma-separated field list as a UTF string then two ints. splitFields
 * returns up to three raw strings, and encode converts and writes the first two. Type id 39 is the
 * position of 更改形象 in CommandTable, and failures yield null.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class StringTwoIntPacket extends MessageCodec {
    public StringTwoIntPacket() {
    }

    /**
     * Returns strings rather than numbers, e.g. "3,7" gives {"3","7",null}. A fourth part throws
     * on the array index.
     */
    private String[] splitFields(String s) {
        String[] parts = new String[3];
        char[] chars = s.toCharArray();
        StringBuffer buffer = new StringBuffer();
        byte partIndex = 0;

        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == 44) {
                parts[partIndex] = buffer.toString();
                buffer = new StringBuffer();
                ++partIndex;
            } else {
                buffer.append(chars[i]);
                if (i == chars.length - 1) {
                    parts[partIndex] = buffer.toString();
                }
            }
        }

        return parts;
    }

    @Override
    public byte typeId() {
        return 39;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 2);

            String recipient = val[0];
            String fieldsStr = val[1];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(recipient);

            String[] fields = this.splitFields(fieldsStr);
            // parseInt runs here, so a missing or non-numeric field throws into the catch below.
            dataOut.writeInt(Integer.parseInt(fields[0]));
            dataOut.writeInt(Integer.parseInt(fields[1]));

            data = buffer.toByteArray();
            buffer.close();
            dataOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }
}
