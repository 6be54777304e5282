/*
 * List cell for a unit that shows only an empty background until setData builds a shadowed
 * portrait, a name plate, an optional level plate with a number, an info badge and an optional
 * lock icon. draw paints the background first, then everything else relative to it. clearInfo
 * removes just the badge and name plate, and clear drops everything but the background.
 */
package ui.panel;

import app.digits.NumberLabelC;
import app.level.Level5Badge;
import app.sprite.ImageLayer;
import game.stats.BaseStats;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.ui3.ListItem;

public class UnitSlot extends ListItem {
    private ShadowedPanel shadowPanel;
    private RarityFrame frame;
    private ImageLayer frameBg;
    private NumberLabelC levelText;
    private Level5Badge infoText;
    private ImageLayer lockIcon;
    private BaseStats data;
    private ImageLayer background;

    public UnitSlot(Image image) {
        this.background = new ImageLayer(image);
        setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
    }

    public void setData(BaseStats data) {
        this.data = data;
        this.shadowPanel = new ShadowedPanel(data.getFont());
        this.frame = new RarityFrame(data);
        this.frameBg = new ImageLayer(loadImage("rect10.png", 5));

        // A level number appears only when getSex() is not 7 and getMaxExp() exceeds 1. For
        // example, maxExp 1 gives no plate, while maxExp 5 with sex 3 shows 5.
        if (data.getSex() != 7 && data.getMaxExp() > 1) {
            this.levelText = new NumberLabelC(String.valueOf(data.getMaxExp()));
        }

        this.infoText = new Level5Badge();
        this.infoText.setText(String.valueOf(data.getBaseDef()));

        if (data.isLocked()) {
            this.lockIcon = new ImageLayer(loadImage("lock.png", 5));
        }
    }

    @Override
    public void draw(Graphics gfx) {
        if (getNormalImage()) {
            background.place(getPosX() + 1, getPosY() + 1, 3);
        } else {
            background.place(getPosX(), getPosY(), 3);
        }
        background.draw(gfx);

        // The level plate and info badge are drawn only inside this block, so without a portrait
        // neither shows even if set.
        if (shadowPanel != null) {
            shadowPanel.place(background.getPosX(), background.getPosY() + 8, 3);
            shadowPanel.draw(gfx);

            if (levelText != null && frameBg != null) {
                // The level plate hangs from the portrait's lower right, 8 pixels in from its
                // right edge and 2 above its bottom.
                frameBg.place(shadowPanel.getRight() - 8, shadowPanel.getBottom() - 2, 40);
                frameBg.draw(gfx);
                levelText.place(frameBg.getPosX(), frameBg.getPosY(), 3);
                levelText.draw(gfx);
            }

            if (infoText != null) {
                infoText.place(background.getLeft() + 8, background.getTop() + 6, 20);
                infoText.draw(gfx);
            }
        }

        if (frame != null) {
            frame.place(background.getPosX(), background.getBottom() - 4, 33);
            frame.draw(gfx);
        }

        if (lockIcon != null) {
            lockIcon.place(background.getLeft() + 8, background.getTop() + 24, 20);
            lockIcon.draw(gfx);
        }
    }

    public BaseStats getData() {
        return data;
    }

    public void clearInfo() {
        this.infoText = null;
        this.frame = null;
    }

    /**
     * background is not reset, so a cleared cell still draws its empty frame and can take setData
     * again.
     */
    public void clear() {
        this.data = null;
        this.shadowPanel = null;
        this.frame = null;
        this.frameBg = null;
        this.levelText = null;
        this.infoText = null;
        this.lockIcon = null;
    }
}
