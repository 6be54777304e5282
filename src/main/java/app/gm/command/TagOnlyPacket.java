/*
 * Encodes a single text field as one UTF string under type id 6, the position of 召唤玩家 in
 * CommandTable. Split or write failures are caught and produce null.
 */
package app.gm.command;

import io.data.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;

public class TagOnlyPacket extends MessageCodec {
    @Override
    public byte typeId() {
        return 6;
    }

    @Override
    public byte[] encode(String s) {
        byte[] data = null;

        try {
            String[] val = this.split(s, 1);

            String recipient = val[0];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExtendedDataOutput dataOut = new ExtendedDataOutput(buffer);
            dataOut.writeUTF(recipient);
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
