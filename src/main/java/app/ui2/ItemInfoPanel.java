/*
 * Shows one BaseConfig as a list row on a fixed background image: avatar, name, class name in its
 * class colour, language, and a badge with the line count. setItem builds every widget from the
 * config. assignItem only stores the config, so draw keeps showing the widgets from the last
 * setItem. The row's size is taken from the template image.
 */
package app.ui2;

import app.proto.AvatarWidget;
import app.data2.ClassPalette;
import app.model.BaseConfig;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui3.ListItem;
import app.level.Level5Badge;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;

public class ItemInfoPanel extends ListItem {
    private ImageLayer frame;
    private TextLabel levelLabel;
    private TextLabel rightLabel;
    private TextLabel bottomLabel;
    private BaseConfig item;
    private Level5Badge countLabel;
    private AvatarWidget iconPanel;

    public ItemInfoPanel(Image templateImage) {
        this.frame = new ImageLayer(templateImage);
        this.setRect(
                this.posX,
                this.posY,
                this.frame.getWidth(),
                this.frame.getHeight(),
                this.alignment);
    }

    public void setItem(BaseConfig config) {
        this.item = config;
        this.iconPanel = new AvatarWidget(config);
        this.levelLabel = new TextLabel(Fonts.fontSize20, config.getName());
        // 16777215 is 0xFFFFFF, which gives white text in RGB.
        this.levelLabel.setBaseColor(16777215);
        this.rightLabel = new TextLabel(Fonts.fontSize20, ClassPalette.getNameById(config.getFormat()));
        this.rightLabel.setBaseColor(ClassPalette.getColorById(config.getFormat()));
        this.bottomLabel = new TextLabel(Fonts.fontSize20, config.getLanguage());
        this.bottomLabel.setBaseColor(16777215);
        this.countLabel = new Level5Badge();
        this.countLabel.setText(String.valueOf(config.getLineCount()));
    }

    @Override
    public void draw(Graphics g) {
        // When getNormalImage reports true, the background moves 1 px right and down. Every child
        // is placed relative to the background, so the whole row shifts with it.
        if (this.getNormalImage()) {
            this.frame.place(this.getPosX() + 1, this.getBottom() + 1, 33);
        } else {
            this.frame.place(this.getPosX(), this.getBottom(), 33);
        }

        this.frame.draw(g);

        // Every widget is checked for null, so drawing before setItem shows only the background.
        if (this.iconPanel != null) {
            this.iconPanel.place(this.frame.getLeft() + 32, this.frame.getPosY() + 2, 3);
            this.iconPanel.draw(g);
        }

        if (this.levelLabel != null) {
            this.levelLabel.place(this.frame.getLeft() + 64, this.frame.getTop() + 14, 20);
            this.levelLabel.draw(g);
        }

        if (this.countLabel != null) {
            this.countLabel.place(this.frame.getRight() - 16, this.frame.getTop() + 18, 24);
            this.countLabel.draw(g);
        }

        if (this.rightLabel != null) {
            this.rightLabel.place(this.frame.getLeft() + 64, this.frame.getBottom() - 14, 36);
            this.rightLabel.draw(g);
        }

        if (this.bottomLabel != null) {
            this.bottomLabel.place(this.frame.getRight() - 16, this.frame.getBottom() - 14, 40);
            this.bottomLabel.draw(g);
        }
    }

    public void assignItem(BaseConfig config) {
        this.item = config;
    }

    public BaseConfig getItem() {
        return this.item;
    }
}
