/*
 * Draws a frame image with a caption centred on its top edge and a MenuPanel inside it. Press and
 * release are forwarded to that panel, whose listener is a StartAction.
 */
package app.screen;

import app.battle6.Fonts;
import app.sprite.Sprite;
import app.ui.menu3.MenuPanel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FramePanel extends Sprite {

    private Image frameImage;

    private MenuPanel progress;

    private String caption;

    public FramePanel(String text, int x, int y) {
        this.caption = text;
        this.frameImage = loadImage("frame1.png", 36);
        setRect(x, y, this.frameImage.getWidth(), this.frameImage.getHeight(), 20);
        this.progress = new MenuPanel();
        // Shift binds more loosely than minus, so this is (frame width - panel width) / 2; for
        // example, 400 and 200 give 100, which centres the panel.
        this.progress.setOffset(this.getWidth() - this.progress.getWidth() >> 1, 342);
        this.progress.moveBy(x, y);
        this.progress.setListener(new StartAction());
    }

    @Override
    public void press(int mx, int my) {
        this.progress.press(mx, my);
    }

    @Override
    public void draw(Graphics graphics) {
        graphics.drawImageAligned(this.frameImage, this.getLeft(), this.getTop(), 20);
        this.progress.draw(graphics);
        graphics.setFont(Fonts.fontSize14);
        graphics.setRgb(16777215);
        graphics.drawText(this.caption, this.posX + (this.getWidth() >> 1), this.posY, 17);
    }

    @Override
    public void release(int mx, int my) {
        this.progress.release(mx, my);
    }

    public void setPosition(int mx, int my) {
        this.posX = mx;
        this.posY = my;
        // Hands the same values to the panel's moveBy, just as the constructor does with the
        // starting x and y.
        this.progress.moveBy(mx, my);
    }
}
