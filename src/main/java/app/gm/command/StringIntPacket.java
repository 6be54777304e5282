/*
 * Encodes a name and an integer as a UTF string then an int, under type id 33, the position of
 * 查看物品详细信息 in CommandTable. Missing fields or non-numeric text are caught and return null.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class StringIntPacket extends MessageCodec {
    @Override
    public byte typeId() {
        return 33;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 2);

            String recipient = val[0];
            int value = Integer.parseInt(val[1]);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(recipient);
            dataOut.writeInt(value);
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
