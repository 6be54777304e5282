/*
 * Encodes a name, an integer and a list of number groups as a UTF string, an int, an int group
 * count, then a short and a byte per group. encode takes three fields from split and passes the
 * third to parseGroups. Any failure is caught and yields null. Type id 35 is the position of 复制装备
 * in CommandTable.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class IntGroupsPacket extends MessageCodec {
    public IntGroupsPacket() {
    }

    // Parses groups separated by '|', each holding numbers separated by ','.
    private int[][] parseGroups(String s) {
        Vector groups = new Vector();
        Vector currentGroup = new Vector();
        char[] chars = s.toCharArray();
        StringBuffer buffer = new StringBuffer();

        // For example, "5,1|7,2" yields {{5,1},{7,2}}: the '|' closes group one and the last
        // character closes group two. An empty string yields no groups, so a count of 0 is
        // written.
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == 44) {
                currentGroup.addElement(buffer.toString());
                buffer = new StringBuffer();
            } else if (chars[i] == 124) {
                currentGroup.addElement(buffer.toString());
                groups.addElement(currentGroup);
                buffer = new StringBuffer();
                currentGroup = new Vector();
            } else {
                buffer.append(chars[i]);
                // A group is added to groups only on '|' or at the last character. Text ending in
                // ',' therefore leaves its last group out.
                if (i == chars.length - 1) {
                    currentGroup.addElement(buffer.toString());
                    groups.addElement(currentGroup);
                }
            }
        }

        int[][] result = new int[groups.size()][];

        for (int i = 0; i < result.length; ++i) {
            Vector group = (Vector) groups.elementAt(i);
            result[i] = new int[group.size()];

            for (int j = 0; j < group.size(); ++j) {
                result[i][j] = Integer.parseInt((String) group.elementAt(j));
            }
        }

        return result;
    }

    @Override
    public byte typeId() {
        return 35;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 3);

            String prefix = val[0];
            int value = Integer.parseInt(val[1]);
            String groupsStr = val[2];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(prefix);
            dataOut.writeInt(value);

            int[][] groups = this.parseGroups(groupsStr);
            // The count is written before the pairs.
            dataOut.writeInt(groups.length);

            // Only the first two numbers of each group are written. A group with fewer than two
            // throws, and the payload becomes null.
            for (int i = 0; i < groups.length; ++i) {
                dataOut.writeShort(groups[i][0]);
                dataOut.writeByte(groups[i][1]);
            }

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
