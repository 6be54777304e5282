/*
 * Horizontal mana bar with the same layering as the health bar: a background strip, a clipped
 * fill, an mp caption, a value/max label and an optional bag icon. setMana sets the target
 * percentage and text. Each draw moves the shown percentage toward that target before painting.
 * onDetach disposes the image layers and the label and sets them to null.
 */
package game.ui.hud;

import app.digits.NumberLabelH;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class MpBar extends Sprite {
    /**
     * Target percentage from setMana; draw clips the fill using displayedPercent, not this field.
     */
    private int mpPercent;
    private ImageLayer stripBack;
    private ImageLayer stripFill;
    private int displayedPercent;
    private Image mpText;
    private NumberLabelH label;
    private ImageLayer bagIcon;
    private boolean showBag;

    public MpBar() {
        this(0, 0, 20);
    }

    public MpBar(int posx, int posy, int align) {
        stripBack = new ImageLayer(loadImage("strip.png", 5));
        setRect(posx, posy, stripBack.getWidth(), stripBack.getHeight(), align);
        stripFill = new ImageLayer(loadImage("mp_strip.png", 5));
        mpText = loadImage("mp.png", 5);
        label = new NumberLabelH();
    }

    @Override
    public void draw(Graphics canvas) {
        // Skips Interpolator.approach once the shown value has reached the target.
        if (this.displayedPercent != mpPercent) {
            this.displayedPercent = Interpolator.approach(mpPercent, this.displayedPercent);
        }
        stripBack.place(getLeft(), getTop(), 20);
        stripBack.draw(canvas);
        stripFill.place(stripBack.getLeft() + 1, stripBack.getPosY(), 6);
        // The fill is clipped to width × percent / 100 with truncation; for example, an 80-px fill
        // at 50% shows 40 px.
        canvas.clipRect(stripFill.getLeft() + 1, stripFill.getTop(), stripFill.getWidth() * displayedPercent / 100,
            stripFill.getHeight());
        stripFill.draw(canvas);
        Fonts.drawBackground(canvas);
        canvas.drawImageAligned(mpText, stripFill.getLeft(), stripFill.getBottom() - 2, 33);
        if (showBag) {
            // The bag icon is created lazily and reused until detach.
            if (bagIcon == null) {
                bagIcon = new ImageLayer(loadImage("bagjia.png", 6));
            }
            bagIcon.place(stripBack.getRight(), stripBack.getTop() + 7, 3);
            bagIcon.draw(canvas);
        }
        label.place(stripBack.getPosX() + 4, stripBack.getPosY() - 1, 3);
        label.draw(canvas);
    }

    public void setShowBag(boolean b) {
        this.showBag = b;

    }

    public void setMana(int hp, int maxHp) {
        // A zero or negative maximum forces 0% instead of dividing; for example, 45 of 60 gives
        // 4500 / 60 = 75.
        if (maxHp > 0) {
            this.mpPercent = hp * 100 / maxHp;
        } else {
            this.mpPercent = 0;
        }
        label.setText(hp + "/" + maxHp);
    }

    @Override
    public void onDetach() {
        if (stripBack != null) {
            stripBack.dispose();
            stripBack = null;
        }
        if (stripFill != null) {
            stripFill.dispose();
            stripFill = null;
        }
        mpText = null;
        if (label != null) {
            label.dispose();
            label = null;
        }
        if (this.bagIcon != null) {
            bagIcon.dispose();
            bagIcon = null;
        }
    }
}
