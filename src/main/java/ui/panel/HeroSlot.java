/*
 * List cell for a hero that starts with only a background image. Once setData receives a config,
 * it builds a portrait with shadow, an optional count badge, a plate image and a coloured name
 * label. draw layers these relative to the background and shifts by a pixel when getNormalImage()
 * is true. clear drops everything but the background, so the cell then shows empty.
 */
package ui.panel;

import app.level.Level5Badge;
import app.proto.AvatarWidget;
import app.model.BaseConfig;
import app.sprite.ImageLayer;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.data2.ClassPalette;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.ui3.ListItem;

public class HeroSlot extends ListItem {
    private AvatarWidget portrait;
    private ImageLayer shadow;
    private ImageLayer frame;
    private TextLabel rarityFrame;
    private Level5Badge levelText;
    private BaseConfig data;
    private ImageLayer background;

    public HeroSlot(Image image) {
        this.background = new ImageLayer(image);
        setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
    }

    /**
     * data must be non-null, since its getters are called straight away.
     */
    public void setData(BaseConfig data) {
        this.data = data;
        this.portrait = new AvatarWidget(data);
        this.shadow = new ImageLayer(loadImage("shadow.png", 5));

        // The badge exists only when getLineCount() is positive; for 0 no badge is built and draw
        // skips it.
        if (data.getLineCount() > 0) {
            this.levelText = new Level5Badge();
            this.levelText.setText(String.valueOf(data.getLineCount()));
        }

        this.frame = new ImageLayer(loadImage("rect11.png", 5));
        // Names whose byteLength exceeds 10 use fontSize24 and others use fontSize18, so a name
        // measuring 12 takes the first branch.
        if (Interpolator.byteLength(data.getName()) > 10) {
            this.rarityFrame = new TextLabel(Fonts.fontSize24, data.getName());
        } else {
            this.rarityFrame = new TextLabel(Fonts.fontSize18, data.getName());
        }
        this.rarityFrame.setBaseColor(ClassPalette.getColorById(data.getFormat()));
    }

    @Override
    public void draw(Graphics gfx) {
        if (getNormalImage()) {
            background.place(getPosX() + 1, getPosY() + 1, 3);
        } else {
            background.place(getPosX(), getPosY(), 3);
        }

        // The plate is drawn before the background, so where the two overlap the background paints
        // over it.
        if (frame != null) {
            frame.place(background.getPosX(), background.getBottom() - 4, 33);
            frame.draw(gfx);
        }

        background.draw(gfx);

        if (portrait != null) {
            portrait.place(background.getPosX(), background.getPosY(), 3);
            // shadow is set together with portrait in setData and cleared with it in clear, so it
            // is non-null whenever portrait is.
            shadow.place(portrait.getPosX(), portrait.getBottom() - 2, 3);
            shadow.draw(gfx);
            portrait.draw(gfx);
        }

        if (levelText != null) {
            levelText.place(background.getLeft() + 8, background.getTop() + 6, 20);
            levelText.draw(gfx);
        }

        if (frame != null && rarityFrame != null) {
            rarityFrame.place(frame.getPosX(), frame.getPosY(), 3);
            rarityFrame.draw(gfx);
        }
    }

    public BaseConfig getData() {
        return data;
    }

    public void clear() {
        this.data = null;
        this.portrait = null;
        this.shadow = null;
        this.frame = null;
        this.rarityFrame = null;
        this.levelText = null;
    }
}
