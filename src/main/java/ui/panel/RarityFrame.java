/*
 * Name-plate sprite made of a background image with a coloured text label on it. The label's base
 * colour comes from the stats' sex and star values. When an artifact is equipped, draw replaces
 * that colour with the cycler's next colour on every frame, so the name keeps changing colour.
 */
package ui.panel;

import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import game.effect.ColorCycler;
import game.stats.BaseStats;
import app.data2.ColorUtil;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RarityFrame extends Sprite {
    private Image background;
    private TextLabel frame;
    private ColorCycler colorCycle;
    private BaseStats data;
    private int baseColor;

    public RarityFrame(BaseStats config) {
        this.data = config;
        this.background = loadImage("rect11.png", 5);

        // The threshold here is 11, so a text measuring exactly 11 still gets fontSize18.
        if (Interpolator.byteLength(config.getText()) > 11) {
            this.frame = new TextLabel(Fonts.fontSize24, config.getText());
        } else {
            this.frame = new TextLabel(Fonts.fontSize18, config.getText());
        }

        this.baseColor = ColorUtil.getColorValue(config.getSex(), config.getStar());
        this.frame.setBaseColor(baseColor);
        this.colorCycle = new ColorCycler();
        setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics gfx) {
        gfx.drawImageAligned(background, getPosX(), getPosY(), 3);

        if (ColorUtil.isArtifactEquipped(data)) {
            frame.setBaseColor(colorCycle.nextColor());
        }

        frame.place(getPosX(), getPosY(), 3);
        frame.draw(gfx);
    }

    public void setHighlighted(boolean active) {
        // While an artifact is equipped, the next draw overwrites whatever colour this sets.
        frame.setBaseColor(active ? 0xFFCC33 : this.baseColor);
    }
}
