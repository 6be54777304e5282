/*
 * Draws an 11-image looping animation with a fixed icon on top of it, both placed 8 pixels above
 * the bottom of a 40 by 40 rectangle. Each image holds for six draw calls, so one loop takes 66
 * calls.
 */
package game.effect;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class SkillDelayEffect extends Sprite {

    private byte tick;
    private byte frameIndex;
    private Image icon;
    private Image[] frames;

    public SkillDelayEffect() {
        setRect(this.posX, this.posY, 40, 40, this.tick);
        icon = loadImage("menu_icon_write.png", 6);
        frames = new Image[11];

        for (int i = 0; i < frames.length; i++) {
            // File numbers start at 1, so array index i loads file i + 1.
            frames[i] = loadImage("skilldelayfx_" + (i + 1) + ".png", 4);
        }
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(frames[frameIndex], getPosX(), getBottom() - 8, 3);
        g.drawImageAligned(icon, getPosX(), getBottom() - 8, 36);

        if (tick < 5) {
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
