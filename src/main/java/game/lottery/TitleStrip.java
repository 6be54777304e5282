/*
 * Draws a background strip sized from its image and, once setText has been called, a white size-24
 * label placed 32 pixels in from the strip's left edge.
 */
package game.lottery;

import javax.graphics.Graphics;

/**
 * 标题条组件
 * 显示带有背景条的标题文本
 */
public class TitleStrip extends app.sprite.Sprite {

    // 标题文本标签
    private app.battle6.TextLabel label;

    // 背景条图像
    private app.sprite.ImageLayer strip = new app.sprite.ImageLayer(loadImage("strip4.png", 5));

    public TitleStrip() {
        setRect(posX, posY, strip.getWidth(), strip.getHeight(), alignment);
    }

    public void setText(String text) {
        // Each call replaces the label. Until the first call, draw shows only the strip.
        label = new app.battle6.TextLabel(app.battle6.Fonts.fontSize24, text, strip.getWidth() - 48, 4);
        label.setBaseColor(0xffffff);
    }

    @Override
    public void draw(Graphics g) {
        strip.place(getPosX(), getPosY(), 3);
        strip.draw(g);

        if (label != null) {
            label.place(strip.getLeft() + 32, strip.getPosY(), 6);
            label.draw(g);
        }
    }

    @Override
    public void onDetach() {
        strip.dispose();
    }
}
