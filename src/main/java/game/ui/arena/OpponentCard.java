/*
 * A list item showing one hero figure built from the hero's cloth, hair and weapon ids. The item
 * is sized 8 pixels larger than the figure in both directions.
 */
package game.ui.arena;

import app.proto.RoleShadowSprite;
import app.ui3.ListItem;
import app.model.BaseConfig;
import javax.graphics.Graphics;

public class OpponentCard extends ListItem {

    private RoleShadowSprite box;
    private BaseConfig hero;

    /**
     * With no hero, the figure uses ids 0, 0, 0 and getHero() returns null. OpponentList draws an
     * empty string under such a card.
     */
    public OpponentCard() {
        box = new RoleShadowSprite(0, 0, 0);
        setRect(posX, posY, box.getWidth() + 8,
                box.getHeight() + 8, alignment);
    }

    public OpponentCard(BaseConfig hero) {
        // setHero must run before setRect, because the size is read from the box that setHero
        // creates. The hero must be non-null.
        setHero(hero);
        setRect(posX, posY, box.getWidth() + 8,
                box.getHeight() + 8, alignment);
    }

    public void setHero(BaseConfig hero) {
        // Each call builds a new figure, replacing the previous one.
        this.hero = hero;
        this.box = new RoleShadowSprite(hero.getClothId(),
                hero.getHairId(), hero.getWeaponId());
    }

    @Override
    public void draw(Graphics g) {
        // When highlighted, the figure is drawn one pixel right and one pixel lower.
        if (isHighlighted()) {
            box.place(getPosX() + 1, getBottom() + 1, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            box.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.BOTTOM);
        }

        box.draw(g);
    }

    public BaseConfig getHero() {
        return hero;
    }
}
