/*
 * Collects a message body: callers write through getWriter into an in-memory buffer, and send
 * passes the buffered bytes with a type byte to GameMain.screenFont.sendCommandWithData, then
 * closes both streams.
 */
package app.battle6;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.game4.GameMain;
import io.data.ExtendedDataOutput;

public class PacketBuilder {

    private ByteArrayOutputStream _os = new ByteArrayOutputStream();

    private ExtendedDataOutput _out = new ExtendedDataOutput(_os);

    private void close() throws IOException {
        this._os.close();
        this._out.close();
    }

    public ExtendedDataOutput getWriter() {
        return _out;

    }

    public void send(byte type) {

        try {
            byte[] bytes = this._os.toByteArray();

            GameMain.screenFont.sendCommandWithData(type, bytes);

            close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
