/*
 * A text button with up to two optional images and a rectangular hit area whose position and size
 * come from setters. Presses and releases are tested against that rectangle shifted by the
 * caller's offset. checkPressed only records a press; handleRelease clears it and runs the
 * Callback when the release also lands inside. The draw override paints nothing, so callers use
 * drawAt with the same offset they pass to the hit tests.
 */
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

    private int hitAreaWidth;

    private int hitAreaHeight;

    private int textColor;

    private Callback action;

    private int textX;

    private int textY;

    private int captionX;

    private int captionY;

    private int iconX;

    private int iconY;

    private boolean pressed;

    private boolean enabled;

    private int textSize;

    private Image underlineImage;

    private Image captionImage;

    public Button(String firstImage, String secondImage) {
        this.text = "";
        this.font = Fonts.fontSize14;
        this.textColor = 16777215;
        // A null name skips loading, and drawAt then skips that image.
        if (firstImage != null) {
            this.captionImage = this.loadImage(firstImage, 36);
        }
        if (secondImage != null) {
            this.underlineImage = this.loadImage(secondImage, 36);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void checkPressed(int mx, int my, int offsetX, int offsetY) {
        // The hit area runs from (offsetX + left, offsetY + top) to that corner plus hitAreaWidth and
        // hitAreaHeight. With no action set, a press is never recorded.
        if (this.action != null && IntroManager.isPointInRect(mx, my, offsetX + this.left, offsetY + this.top, this.left + offsetX + this.hitAreaWidth, this.top + offsetY + this.hitAreaHeight)) {
            // Example: left 10, top 20, width 100, height 40 and offset (5, 5) give a hit area
            // from (15, 25) to (115, 65), so a press at (50, 30) is recorded. Nothing here clears
            // pressed; only handleRelease does.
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
        if (this.captionImage != null) {
            // captionImage uses the offset from setIconPosition, and underlineImage uses the one from
            // setIconOffset.
            graphics.drawImageAligned(this.captionImage, this.left + offsetX + this.captionX, this.top + offsetY + this.captionY, 20);
        }
        if (this.underlineImage != null) {
            graphics.drawImageAligned(this.underlineImage, this.left + offsetX + this.iconX, this.top + offsetY + this.iconY, 20);
        }
        graphics.setRgb(this.textColor);
        graphics.setFont(this.font);
        // textSize, which defaults to 0, is passed straight through as drawText's last argument.
        graphics.drawText(this.text, this.left + offsetX + this.textX, this.top + offsetY + this.textY, this.textSize);
        // Font and colour are set to fixed values afterwards, so later drawing on the shared
        // graphics doesn't inherit this button's settings.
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
        // In the checkPressed example, a press at (50, 30) followed by a release at (200, 30)
        // clears pressed without running the action.
        if (wasPressed && this.action != null &&
                IntroManager.isPointInRect(x, y, offsetX + this.left, offsetY + this.top, this.left + offsetX + this.hitAreaWidth, this.top + offsetY + this.hitAreaHeight)) {
            this
                    .action.onAction();
        }
    }

    @Override
    public int getWidth() {
        // Width and height report the hit area set through setWidth and setHeight, not anything
        // taken from the images.
        return this.hitAreaWidth;
    }

    public Callback getAction() {
        return this.action;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int getHeight() {
        return this.hitAreaHeight;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setWidth(int width) {
        this.hitAreaWidth = width;
    }

    public void setHeight(int height) {
        this.hitAreaHeight = height;
    }

    public void setIconOffset(int mx, int my) {
        this.iconX = mx;
        this.iconY = my;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setIconPosition(int mx, int my) {
        this.captionX = mx;
        this.captionY = my;
    }
}
