/*
 * Loops the 21 images science0 to science20 at the rectangle's position, advancing one image per
 * draw call and wrapping to 0 after the last.
 */
package game.effect;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ScienceEffect extends Sprite {

    private byte tick;
    private byte frameIndex;
    private Image[] frames = new Image[21];

    public ScienceEffect() {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = loadImage("science" + i + ".png", 4);
        }
        setRect(this.posX, this.posY, frames[0].getWidth(), frames[0].getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(frames[frameIndex], getPosX(), getPosY(), 3);

        // The tick < 0 test never holds from the start value 0, so tick stays 0 and the image
        // advances on every call.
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
