/*
 * Loops the 16 images block_flash0 to block_flash15 in a rectangle sized to the first image; each
 * draw call paints the current image at the rectangle's top-left corner and steps to the next,
 * wrapping to 0 after 15.
 */
package game.effect;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class BlockFlashEffect extends Sprite {

    private final byte frameCount;
    private Image[] frames;
    private int tick;
    private int frameIndex;

    public BlockFlashEffect() {
        this(0, 0, 20);
    }

    public BlockFlashEffect(int posX, int posY, int alignment) {
        frameCount = 0;
        frames = new Image[16];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = loadImage("block_flash" + i + ".png", 4);
        }
        setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(frames[frameIndex], getLeft(), getTop(), 20);

        // tick starts at 0 and the test is tick < 0, so the else branch runs on every call and the
        // image advances once per draw.
        if (tick < 0) {
            tick++;
        } else {
            tick = 0;
            if (frameIndex < frames.length - 1) {
                frameIndex++;
            } else {
                frameIndex = 0;
            }
        }
    }
}
