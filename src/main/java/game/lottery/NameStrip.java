/*
 * Draws a name strip with a text label 30 pixels in from its left edge and, when a level is given,
 * a fire badge 52 pixels in from its right edge. The component's size equals the strip image's
 * size.
 */
package game.lottery;

import game.effect.WordFireEffect;
import javax.graphics.Font;
import javax.graphics.Graphics;
import app.sprite.ImageLayer;

/**
 * 名称条组件
 * 显示角色名称，可带火焰徽章装饰
 */
public class NameStrip extends app.sprite.Sprite {

    // 名称文本
    private app.battle6.TextLabel nameLabel;

    // 火焰徽章
    private WordFireEffect badge;

    // 文字颜色
    private int textColor = 0xffffff;

    // 背景条图像
    private ImageLayer nameStrip = new ImageLayer(loadImage("name_strip.png", 5));

    public NameStrip() {
        setRect(posX, posY, nameStrip.getWidth(), nameStrip.getHeight(), alignment);
    }

    /**
     * 设置名称文本
     *
     * @param name 名称
     */
    public void setName(String name) {
        // Each call builds a new label in the current textColor, which is why setNameAndBadge sets
        // the color before calling this.
        nameLabel = new app.battle6.TextLabel(Font.createFont(0, 1, 22), name);
        nameLabel.setBaseColor(textColor);
    }

    /**
     * 设置名称和火焰徽章
     *
     * @param name  名称
     * @param level 等级（0=无徽章，1+=火焰徽章）
     * @param color 文字颜色
     */
    public void setNameAndBadge(String name, int level, int color) {
        textColor = color;
        setName(name);
        // A level of 0 or below removes the badge. Level n creates WordFireEffect(n - 1), so level
        // 1 maps to 0.
        if (level <= 0) {
            if (badge != null) badge = null;
        } else {
            badge = new WordFireEffect(level - 1);
        }
    }

    @Override
    public void draw(Graphics g) {
        nameStrip.place(getLeft(), getTop(), 20);
        nameStrip.draw(g);

        if (nameLabel != null) {
            // The label is placed relative to the strip, so it moves with it.
            nameLabel.place(nameStrip.getLeft() + 30, nameStrip.getPosY(), 6);
            nameLabel.draw(g);
        }

        if (badge != null) {
            badge.place(nameStrip.getRight() - 52, nameStrip.getPosY() + 18, 33);
            badge.draw(g);
        }
    }

    @Override
    public void onDetach() {
        nameStrip.dispose();
    }
}
