/*
 * Horizontal health bar made of a background strip, a fill strip clipped to a percentage, an hp
 * caption, a value/max text label and an optional bag icon. setHealth sets the target percentage
 * and the text. draw moves the shown percentage toward the target, then paints the layers in a
 * fixed order. onDetach disposes the layers and the label and sets them to null, so draw must not
 * run afterwards.
 */
package game.ui.hud;

import app.digits.NumberLabelH;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class HpBar extends Sprite {
    /**
     * Target percentage set by setHealth; displayedPercent is the value draw actually uses for the
     * clip.
     */
    private int hpPercent;
    private int hp;
    private int maxHp;
    private ImageLayer stripBack;
    private ImageLayer stripFill;
    private int displayedPercent;
    private Image hpText;
    private NumberLabelH hpLabel;
    private ImageLayer bagIcon;
    private boolean showBag;

    public HpBar() {
        this(0, 0, 20);
    }

    public HpBar(int x, int y, int align) {
        stripBack = new ImageLayer(loadImage("strip.png", 5));
        setRect(x, y, stripBack.getWidth(), stripBack.getHeight(), align);
        stripFill = new ImageLayer(loadImage("hp_strip.png", 5));
        hpText = loadImage("hp.png", 5);
        hpLabel = new NumberLabelH();
    }

    @Override
    public void draw(Graphics canvas) {
        // Interpolator.approach is called only while the shown and target values differ, so a
        // settled bar skips it.
        if (this.displayedPercent != hpPercent) {
            this.displayedPercent = Interpolator.approach(hpPercent, this.displayedPercent);
        }
        stripBack.place(getLeft(), getTop(), 20);
        stripBack.draw(canvas);
        stripFill.place(stripBack.getLeft() + 1, stripBack.getPosY(), 6);
        // The clip width is the fill width scaled by the shown percent using integer division; for
        // example, a 100-px fill at 37% clips to 37 px, and at 0% none of the fill shows.
        canvas.clipRect(stripFill.getLeft() + 1, stripFill.getTop(), stripFill.getWidth() * displayedPercent / 100,
            stripFill.getHeight());
        stripFill.draw(canvas);
        Fonts.drawBackground(canvas);
        canvas.drawImageAligned(hpText, stripFill.getLeft(), stripFill.getBottom() - 2, 33);
        if (showBag) {
            // The bag image loads on the first frame that needs it and is kept until onDetach.
            if (bagIcon == null) {
                bagIcon = new ImageLayer(loadImage("bagjia.png", 6));
            }
            bagIcon.place(stripBack.getRight(), stripBack.getTop() + 7, 3);
            bagIcon.draw(canvas);
        }
        hpLabel.place(stripBack.getPosX() + 4, stripBack.getPosY() - 1, 3);
        hpLabel.draw(canvas);
    }

    public void setShowBag(boolean b) {
        this.showBag = b;
    }

    public void setHealth(int hp, int maxHp) {
        this.hpLabel.setText(hp + "/" + maxHp);
        this.hp = hp;
        this.maxHp = maxHp;
        // Guards against division by zero; for example, hp 30 with maxHp 120 gives 3000 / 120 =
        // 25, and any remainder is dropped.
        if (maxHp > 0) {
            hpPercent = hp * 100 / maxHp;
        } else {
            hpPercent = 0;
        }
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
        hpText = null;
        if (hpLabel != null) {
            hpLabel.dispose();
            this.hpLabel = null;
        }
        if (this.bagIcon != null) {
            bagIcon.dispose();
            bagIcon = null;
        }
    }
}
