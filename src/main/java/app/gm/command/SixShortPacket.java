/*
 * Encodes a name plus six comma-separated numbers as a UTF string followed by six shorts. encode
 * takes two fields from split, hands the second to parseSixInts and turns any failure into null.
 * Type id 36 is the position of 修改人物属性 in CommandTable.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class SixShortPacket extends MessageCodec {
    public SixShortPacket() {
    }

    /**
     * Needs exactly six parts, e.g. "1,2,3,4,5,6" gives {1,2,3,4,5,6}. With five parts the sixth
     * slot stays null and parseInt throws, and a seventh part throws on the array index.
     */
    private int[] parseSixInts(String s) {
        String[] parts = new String[6];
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
                // Saves the final part, which has no comma after it.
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
        return 36;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 2);

            String prefix = val[0];
            String numbersStr = val[1];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(prefix);

            int[] numbers = this.parseSixInts(numbersStr);
            dataOut.writeShort(numbers[0]);
            dataOut.writeShort(numbers[1]);
            dataOut.writeShort(numbers[2]);
            dataOut.writeShort(numbers[3]);
            dataOut.writeShort(numbers[4]);
            dataOut.writeShort(numbers[5]);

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
