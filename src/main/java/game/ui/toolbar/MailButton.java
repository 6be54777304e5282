/*
 * Toolbar toggle that opens BattlePanel with argument 2. While Cooldown.isActive() is true, it
 * draws roundtips.png, scaled to 75%, over its top-right corner.
 */
package game.ui.toolbar;

import android.graphics.Matrix;
import app.audio.SoundEffects;
import app.game4.GameMain;
import app.ui.functionmenu.battle.BattlePanel;
import app.battle6.ImageLoader;
import game.state.Cooldown;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class MailButton extends ToggleButton {
    private Image tipsImage = this.loadImage("roundtips.png", 5);
    private Matrix tipsMatrix = new Matrix();

    public MailButton() {
        this.tipsMatrix.setScale(0.75F, 0.75F);
    }

    @Override
    public void draw(Graphics g) {
        // The base icon is drawn first, so the badge is painted on top of it.
        super.draw(g);
        if (Cooldown.isActive()) {
            // The badge origin is 16 pixels left of the right edge and 2 above the top. The
            // translation is undone afterwards so later drawing keeps its origin.
            int x = this.getRight() - 16;
            int y = this.getTop() - 2;
            g.translate(x, y);
            g.drawImageMatrix(this.tipsImage, this.tipsMatrix);
            g.translate(-x, -y);
        }

    }

    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new BattlePanel(2));
    }

    @Override
    protected Image createIcon() {
        return ImageLoader.acquireImage("menu_icon_mail.png", 49);
    }
}
