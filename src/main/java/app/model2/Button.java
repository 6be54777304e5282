package app.model2;

import app.battle6.Fonts;
import app.engine.GameCanvas;
import app.sprite.Sprite;
import app.ui.listener3.Callback;
import app.widget.IntroManager;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Button extends Sprite {

    private int left;

    private int top;

    private String text;

    private Font font;

    private int width6;

    private int height6;

    private int textColor;

    private Callback action;

    private int textX;

    private int textY;

    private int icon1X;

    private int icon1Y;

    private int iconX;

    private int iconY;

    private boolean pressed;

    private boolean enabled;

    private int textSize;

    private Image icon2;

    private Image icon1;

    /**
     * A null image name skips that icon, and drawAt then leaves it out.
     */
    public Button(String firstImage, String secondImage) {
        this.text = "";
        this.font = Fonts.font20;
        this.textColor = 16777215;
        if (firstImage != null) {
            this.icon1 = this.loadImage(firstImage, 36);
        }
        if (secondImage != null) {
            this.icon2 = this.loadImage(secondImage, 36);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void checkPressed(int mx, int my, int offsetX, int offsetY) {
        // The hit area runs from (offsetX + left, offsetY + top) to that corner plus width6 and
        // height6. With no action set, a press is never recorded.
        if (this.action != null && IntroManager.isPointInRect(mx, my, offsetX + this.left, offsetY + this.top, this.left + offsetX + this.width6, this.top + offsetY + this.height6)) {
            this.pressed = true;
        }
    }

    public void setAction(Callback action) {
        this.action = action;
    }

    public void setText(String newText) {
        this.text = newText;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    public void draw(Graphics graphics) {
    }

    public void drawAt(Graphics graphics, int offsetX, int offsetY) {
        if (this.icon1 != null) {
            // icon1 uses the offset from setIconPosition, and icon2 uses the one from
            // setIconOffset.
            graphics.drawImageAligned(this.icon1, this.left + offsetX + this.icon1X, this.top + offsetY + this.icon1Y, 20);
        }
        if (this.icon2 != null) {
            graphics.drawImageAligned(this.icon2, this.left + offsetX + this.iconX, this.top + offsetY + this.iconY, 20);
        }
        graphics.setRgb(this.textColor);
        graphics.setFont(this.font);
        graphics.drawText(this.text, this.left + offsetX + this.textX, this.top + offsetY + this.textY, this.textSize);
        // The font is reset to the default and the colour is set to 0xFF0000, so later drawing is
        // not left with this button's style.
        graphics.setFont(GameCanvas.defaultFont);
        graphics.setRgb(0xFF0000);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextOffset(int mx, int my) {
        this.textX = mx;
        this.textY = my;
    }

    public void setLocalLeft(int left) {
        this.left = left;
    }

    // fires the action only if the press also started on this button
    public void handleRelease(int x, int y, int offsetX, int offsetY) {
        boolean wasPressed = this.pressed;
        // pressed is cleared on every release.
        this.pressed = false;
        if (wasPressed && this.action != null &&
                IntroManager.isPointInRect(x, y, offsetX + this.left, offsetY + this.top, this.left + offsetX + this.width6, this.top + offsetY + this.height6)) {
            this
                    .action.onAction();
        }
    }

    @Override
    public int getWidth() {
        return this.width6;
    }

    public Callback getAction() {
        return this.action;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int getHeight() {
        return this.height6;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setWidth(int width) {
        this.width6 = width;
    }

    public void setHeight(int height) {
        this.height6 = height;
    }

    public void setIconOffset(int mx, int my) {
        this.iconX = mx;
        this.iconY = my;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setIconPosition(int mx, int my) {
        this.icon1X = mx;
        this.icon1Y = my;
    }
}
