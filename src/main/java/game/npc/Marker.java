/*
 * Actor that also draws a pulsing overlay offset from its screen position, and exposes its own
 * cell as one-element coordinate arrays.
 */
package game.npc;

import game.sprite.effect.PulseSprite;
import javax.graphics.Graphics;
import game.sprite.PositionedSprite;

public class Marker extends Actor {
    public short[] xs;
    public short[] ys;
    private PulseSprite pulse;

    // 调用父类构造函数
    public Marker(PositionedSprite actorSprite, int x, int y, String string, int b, int n, int n2) {
        super(actorSprite, x, y, string, b);
        this.xs = new short[1];
        this.ys = new short[1];
        // The cell is cast to short, so each array holds exactly one point: the constructor's x
        // and y.
        this.xs[0] = (short) x;
        this.ys[0] = (short) y;
        this.pulse = new PulseSprite();
    }

    // 调用父类draw()
    @Override
    public void draw(Graphics g) {
        super.draw(g);
        // 绘制脉冲效果
        this.pulse.place(this.screenX - 70, this.screenY + 19, 36);
        this.pulse.draw(g);
        // PulseSprite.draw already steps the alpha, so this extra call makes it step three times
        // every two frames.
        this.pulse.advanceFrame();
    }

    public short[] getXs() {
        return this.xs;
    }

    public short[] getYs() {
        return this.ys;
    }
}
