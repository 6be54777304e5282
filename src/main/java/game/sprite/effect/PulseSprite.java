/*
 * Draws one image whose alpha swings between 0.35 and 0.85 in steps of 0.02, turning around at
 * each bound, and records the lowest and highest alpha reached.
 */
package game.sprite.effect;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PulseSprite extends Sprite {
    private byte tick;
    private byte phase;
    private float minAlpha;
    private float maxAlpha;
    private float alpha;
    private Image image;
    /**
     * Both extremes start at 0.5 and only widen as stepAlpha moves alpha past them.
     */
    private float lowestAlpha;
    private float highestAlpha;

    public PulseSprite() {
        this.minAlpha = 0.35f;
        this.maxAlpha = 0.85f;
        this.alpha = this.minAlpha;
        this.image = this.loadImage("unionlie.png", 38);
        this.setRect(this.posX, this.posY, this.image.getWidth(), this.image.getHeight(), this.alignment);
        this.lowestAlpha = 0.5f;
        this.highestAlpha = 0.5f;
    }

    private void stepAlpha() {
        if (this.phase == 0) {
            if (this.alpha < this.maxAlpha) {
                this.alpha += 0.02f;
            }
            // The bound check follows the step, so the direction flips on the same call that
            // reaches the bound; going from 0.35 to 0.85 takes about 25 steps, apart from float
            // rounding.
            if (this.alpha >= this.maxAlpha) {
                this.phase = 1;
            }
        }
        else if (this.phase == 1) {
            if (this.alpha > this.minAlpha) {
                this.alpha -= 0.02f;
            }
            if (this.alpha <= this.minAlpha) {
                this.phase = 0;
            }
        }
        // 记录出现过的最高/最低亮度
        if (this.highestAlpha < this.alpha) {
            this.highestAlpha = this.alpha;
        }
        if (this.lowestAlpha > this.alpha) {
            this.lowestAlpha = this.alpha;
        }
    }

    @Override
    public void draw(final Graphics graphics) {
        this.stepAlpha();
        // Alpha is set back to 255 after the image, so later drawing on the same Graphics is not
        // dimmed.
        graphics.setAlphaFraction(this.alpha);
        graphics.drawImageAligned(this.image, this.getPosX(), this.getBottom(), 33);
        graphics.setAlpha(255);
    }

    public void advanceFrame() {
        // Steps alpha on every second call, in addition to the step that draw takes.
        if (this.tick < 1) {
            ++this.tick;
        }
        else {
            this.tick = 0;
            this.stepAlpha();
        }
    }
}
