/*
 * Encodes one field of three comma-separated numbers as an int followed by two shorts. split is
 * asked for one field, and parseThreeInts does the splitting. A failure in either step yields
 * null. Type id 5 is the position of 地图移动 in CommandTable.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class IntShortsPacket extends MessageCodec {
    public IntShortsPacket() {
    }

    /**
     * For example, "12,300,450" gives {12,300,450}. Fewer than three parts leave a null that
     * parseInt rejects, and a fourth part throws on the array index.
     */
    private int[] parseThreeInts(String s) {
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
                // Stores the last part, which has no comma after it.
                if (i == chars.length - 1) {
                    parts[partIndex] = buffer.toString();
                }
            }
        }

        int[] result = new int[parts.length];

        for (int i = 0; i < result.length; ++i) {
            result[i] = Integer.parseInt(parts[i]);
        }

        return result;
    }

    @Override
    public byte typeId() {
        return 5;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 1);

            String numbersStr = val[0];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);

            int[] numbers = this.parseThreeInts(numbersStr);
            dataOut.writeInt(numbers[0]);
            dataOut.writeShort(numbers[1]);
            dataOut.writeShort(numbers[2]);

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
