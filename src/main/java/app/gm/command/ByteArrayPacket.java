/*
 * Encodes a text command made of a name and five comma-separated numbers into a binary payload:
 * the name as UTF, then the numbers as byte, byte, byte, short, byte. encode takes two fields from
 * split and hands the second to parseFiveInts. Its type id 8 is also the position of 制造物品 in
 * CommandTable.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class ByteArrayPacket extends MessageCodec {
    public ByteArrayPacket() {
    }

    /**
     * Needs exactly five parts, e.g. "25,72,2,0,2" gives {25,72,2,0,2}. With fewer parts a slot
     * stays null and parseInt throws, and a sixth part throws on the array index.
     */
    private int[] parseFiveInts(String s) {
        String[] parts = new String[5];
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
                // The final part has no comma after it, so it is stored when the last character is
                // reached.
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
        return 8;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 2);

            String recipient = val[0];
            String numbersStr = val[1];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(recipient);

            int[] numbers = this.parseFiveInts(numbersStr);
            dataOut.writeByte(numbers[0]);
            dataOut.writeByte(numbers[1]);
            dataOut.writeByte(numbers[2]);
            dataOut.writeShort(numbers[3]);
            dataOut.writeByte(numbers[4]);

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
