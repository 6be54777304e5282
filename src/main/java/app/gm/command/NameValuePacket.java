/*
 * Encodes a name and an integer as a UTF string followed by an int, under type id 4, the position
 * of 增加宝石 in CommandTable. Non-numeric value text throws NumberFormatException, which is caught,
 * so encode returns null.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class NameValuePacket extends MessageCodec {
    @Override
    public byte typeId() {
        return 4;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 2);

            String prefix = val[0];
            int value = Integer.parseInt(val[1]);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(prefix);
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
