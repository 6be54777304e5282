/*
 * Wraps a HintAnimation as a sprite sized to it, and draws and advances the animation only when
 * phase is 4, 10, 13 or 15.
 */
package game.npc;

import app.sprite.Sprite;
import javax.graphics.Graphics;

public class Hint extends Sprite {

    private byte phase;
    private HintAnimation anim;

    public Hint(int phase) {
        this.phase = (byte) phase;
        this.anim = new HintAnimation();
        this.setRect(this.posX, this.posY, this.anim.getWidth(), this.anim.getHeight(), 20);
    }

    // 仅在特定阶段绘制提示动画
    @Override
    public void draw(Graphics g) {
        // For any other phase nothing is drawn and the animation does not advance, so it resumes
        // from the same frame.
        if (this.phase == 10 || this.phase == 13 || this.phase == 15) {
            this.anim.place(this.getPosX(), this.getPosY(), 3);
            this.anim.draw(g);
            this.anim.advance();
        } else if (this.phase == 4) {
            this.anim.place(this.getPosX(), this.getPosY(), 3);
            this.anim.draw(g);
            this.anim.advance();
        }
    }
}
