/*
 * Screen that shows a sequence of full-screen images read from a stream, each stored as a
 * background colour followed by an image, advancing every 2000 ms or on input. When the stream can
 * no longer be read, or the right soft key is pressed, it switches the game to GameMain.
 */
package app.engine;

import app.game4.GameMain;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import javax.graphics.Graphics;
import javax.graphics.Image;

public final class ImageScreen implements Screen {
    private Image image;
    private int color;
    private long loadedAt;
    private int reloadInterval;
    private ExtendedDataInput reader;

    public ImageScreen(ByteArrayInputStream input) {
        reloadInterval = 2000;
        reader = new ExtendedDataInput(input);
    }

    /**
     * Drops the previous image before reading so that both are never held at once. loadedAt is set
     * even after a failed read, which restarts the interval.
     */
    private void loadImage(ExtendedDataInput i) {
        image = null;
        System.gc();
        try {
            color = i.readInt();
            image = i.readImage();
        } catch (Exception e) {
            try {
                i.close();
            } catch (Exception _ex) {
            }
            GameCanvas.setScreen(new GameMain());
        }
        loadedAt = System.currentTimeMillis();
    }

    public void update() {
        // loadedAt starts at 0, so the first update loads an image at once.
        if (System.currentTimeMillis() - reloadInterval > loadedAt) {
            if (reader != null) {
                loadImage(reader);
            } else {
                GameCanvas.setScreen(new GameMain());
            }
        }
    }

    public void onKeyPressed(int i) {
        switch (i) {
            // 4096 and 8192 are the soft-key bits from GameCanvas.mapKey.
            case 4096:
                loadImage(reader);
                break;
            case 8192:
                GameCanvas.setScreen(new GameMain());
                break;
            default:
                break;
        }
    }

    public void onPointerPressed(int i, int j) {
        loadImage(reader);
    }

    public void paint(Graphics g) {
        if (image != null) {
            g.setRgb(color);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImageAligned(image, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }
    }

    public void onRender() {
    }

    public void onKeyReleased(int i) {
    }

    public void onPointerReleased(int i, int j) {
    }

    public void onPointerDragged(int i, int j) {
    }
}
