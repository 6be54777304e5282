/*
 * Starts the game once per process. It packs the screen size and four configuration bytes into a
 * stream, reads them back into GameCanvas's statics, and creates the single GameCanvas with an
 * ImageScreen that reads whatever follows in the stream.
 */
package app.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import ysj.main.GameActivity;

public class GameLauncher {

    protected static GameCanvas game;

    /**
     * Later calls only re-show the existing canvas; exceptions while building the stream are
     * swallowed.
     */
    public final void startGame(int width, int height, boolean debug) {
        if (game == null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(stream);
                out.writeShort(width);
                out.writeShort(height);
                // Read back by loadGame in the same order as the two soft-key codes, then
                // frameTime (40 ms) and idleTimeout (40 ms).
                out.writeByte(-6);
                out.writeByte(-7);
                out.writeByte(40);
                out.writeByte(40);
                GameCanvas.debugOutput = debug;
                loadGame(new ByteArrayInputStream(stream.toByteArray()));
            } catch (Exception ignored) {
            }
        } else {
            game.onShow();
        }
    }

    public void loadGame(ByteArrayInputStream inputStream) {
        DataInputStream in = new DataInputStream(inputStream);
        try {
            GameCanvas.screenWidth = in.readShort();
            GameCanvas.screenHeight = in.readShort();
            GameCanvas.keyLeftSoft = in.readByte();
            GameCanvas.keyRightSoft = in.readByte();
            GameCanvas.frameTime = (short) in.readByte();
            GameCanvas.idleTimeout = (short) in.readByte();
            // DataInputStream does not buffer, so ImageScreen gets the original stream positioned
            // just past the eight header bytes.
            game = new GameCanvas(this, new ImageScreen(inputStream));
        } catch (Exception e) {
            GameActivity.exit();
            e.printStackTrace();
        }
    }
}
