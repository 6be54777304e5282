/*
 * Plate that shows the getMaxExp() value of the stats passed in, drawn over a background image
 * whose size sets the item's bounds. The text is fixed at construction and never updated.
 */
package ui.panel;

import app.digits.NumberLabelC;
import app.sprite.ImageLayer;
import game.stats.BaseStats;
import javax.graphics.Graphics;
import app.ui3.ListItem;

public class LevelPlate extends ListItem {
    private ImageLayer background;
    private NumberLabelC levelText;

    public LevelPlate(BaseStats stats) {
        this.background = new ImageLayer(loadImage("rect10.png", 5));
        this.levelText = new NumberLabelC(String.valueOf(stats.getMaxExp()));
        setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics gfx) {
        background.place(getPosX(), getPosY(), 3);
        background.draw(gfx);
        levelText.place(background.getPosX(), background.getPosY(), 3);
        levelText.draw(gfx);
    }
}
