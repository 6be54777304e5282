/*
 * A centred message box: a nine-patch frame, a divider line, one label above the divider and a
 * wrapped label below it. It is dismissed like DraggableWindow, by pressing and releasing outside
 * the frame.
 */
package app.ui2;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.ui.frame.NinePatch;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

/*信息对话框*/
public class MessageDialog extends Component
{
    private TextLabel titleLabel;
    private TextLabel messageLabel;
    private ImageLayer panel;
    private ImageLayer divider;
    private boolean dismissed;

    public MessageDialog(String message, String title)
    {
        // Wraps at 432 pixels, 48 less than the 480-pixel frame.
        this.titleLabel = new TextLabel(Fonts.fontSize20, title, 432, 4);
        this.titleLabel.setBaseColor(16777215);
        // The frame height grows with the wrapped label but never drops below 120: a 40-pixel
        // label gives 120, an 80-pixel one gives 152.
        Image panelImage = (new NinePatch(ImageLoader.acquireImage("rect5.png", 5), 480, Math.max(120, this.titleLabel.getHeight() + 72))).getImage();
        this.panel = new ImageLayer(panelImage);
        this.messageLabel = new TextLabel(Fonts.fontSize20, message);
        this.messageLabel.setBaseColor(16777215);
        this.divider = new ImageLayer(ImageLoader.acquireImage("line13.png", 5));
    }

    @Override
    public void press(int x, int y)
    {
        if (!this.panel.isInside(x, y))
        {
            this.dismissed = true;
        }

    }

    @Override
    public void draw(Graphics g)
    {
        this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.panel.draw(g);
        // The divider sits 24 pixels in from the frame's left edge and 10 pixels above its centre;
        // both labels align to the divider's left.
        this.divider.place(this.panel.getLeft() + 24, this.panel.getPosY() - 10, 6);
        this.divider.draw(g);
        // messageLabel goes 8 pixels above the divider and titleLabel 8 pixels below it.
        this.messageLabel.place(this.divider.getLeft(), this.divider.getTop() - 8, 36);
        this.messageLabel.draw(g);
        this.titleLabel.place(this.divider.getLeft(), this.divider.getBottom() + 8, 20);
        this.titleLabel.draw(g);
    }

    @Override
    public void release(int x, int y)
    {
        // Also needs the earlier press outside, so a release outside after a press inside does
        // nothing.
        if (this.dismissed && !this.panel.isInside(x, y))
        {
            GameMain.removeScreen(this);
        }

    }
}
