/*
 * Renders one party member as a bust card: a back strip (blue for the player's own card, red
 * otherwise), a rotating halo while pressed, the portrait, optional mercenary and battle icons,
 * and a star rating. The constructor builds the fixed layers and calls updateIcons, and setUnit
 * can replace the star rating from an ExtendedConfig kind. Draw positions every layer relative to
 * the back strip on each frame, so the layout follows wherever the owning list places the card.
 * setPressed drives both the halo and the portrait's graying, and onDetach disposes the strip,
 * halo and portrait.
 */
package game.lottery;

import app.model.BaseConfig;
import javax.graphics.Graphics;

/**
 * 英雄卡片组件
 * 显示角色的上半身像、背景、特效和等级
 */
public class HeroCard extends app.ui3.ListItem {

    // 背景条
    private app.sprite.ImageLayer backStrip;

    // 光环
    private app.sprite.RotatingSprite halo;

    // 佣兵标识
    private app.sprite.ImageLayer wordImage;

    // 战斗图标
    private app.sprite.ImageLayer battleIcon;

    // 头像
    private app.ui.widget.AnimatedFace portrait;

    // 英雄信息
    private PlayerStats member;

    private BaseConfig unit;

    // 是否是玩家自己的卡片（否则为佣兵）
    private boolean player;

    private boolean selected;

    private app.ui.StarRating levelBadge;

    /**
     * 构造函数
     *
     * @param model  英雄数据
     * @param player 是否是玩家自己的卡片
     * @param width  宽度
     * @param height 高度
     */
    public HeroCard(PlayerStats model, boolean player, int width, int height) {
        this.member = model;
        this.player = player;

        portrait = new app.ui.widget.AnimatedFace(model.getThirdStat(), false);

        backStrip = new app.sprite.ImageLayer(loadImage(
                player ? "bust_back_blue.png" : "bust_back_red.png",
                5));

        javax.graphics.Image haloImg = loadImage("bust_back_halo.png", 4);
        // The halo rotates about the image center, found by halving with a shift, so a 100x80
        // image pivots at (50, 40).
        halo = new app.sprite.RotatingSprite(haloImg, 0, 15, haloImg.getWidth() >> 1, haloImg.getHeight() >> 1);

        // The rating appears only for a positive gender value; zero or below leaves levelBadge
        // null, and draw then skips it.
        if (model.getGender() > 0) {
            levelBadge = new app.ui.StarRating(model.getGender());
        }

        updateIcons();
        // posX, posY and alignment are the inherited current values, so only the size changes
        // here.
        setRect(posX, posY, width, height, alignment);
    }

    /**
     * 设置角色单位
     *
     * @param data 角色单位
     */
    public void setUnit(BaseConfig data) {
        this.unit = data;

        // Only an ExtendedConfig with a positive kind replaces the rating; any other unit keeps
        // the badge the constructor made.
        if (unit instanceof app.model.ExtendedConfig) {
            byte t = ((app.model.ExtendedConfig) unit).getKind();

            if (t > 0) {
                levelBadge = new app.ui.StarRating(t);
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // While highlighted, the strip is offset one pixel right and down.
        if (isHighlighted()) {
            backStrip.place(getPosX() + 1, getPosY() + 17, 3);
        } else {
            backStrip.place(getPosX(), getPosY() + 16, 3);
        }

        backStrip.draw(g);

        if (selected) {
            halo.place(backStrip.getPosX() - 4, backStrip.getPosY() - 4, 3);
            halo.draw(g);
        }

        // The portrait shares the halo's anchor 4 pixels up and left of the strip, and it is drawn
        // after the halo so the halo shows behind it.
        portrait.place(backStrip.getPosX() - 4, backStrip.getPosY() - 4, 3);
        portrait.draw(g);

        if (wordImage != null) {
            // The battle icon is drawn only inside this branch, so it appears only on cards that
            // also show the mercenary word, that is, non-player cards.
            if (battleIcon != null) {
                wordImage.place(portrait.getPosX() + 8, portrait.getTop() - 4, 17);

                battleIcon.place(wordImage.getLeft(), wordImage.getPosY(), 10);
                battleIcon.draw(g);
            } else {
                wordImage.place(portrait.getPosX(), portrait.getTop() - 4, 17);
            }

            wordImage.draw(g);
        }

        if (levelBadge != null) {
            // The star rating hangs from the portrait's bottom-left corner.
            levelBadge.place(portrait.getLeft(), portrait.getBottom(), 36);
            levelBadge.draw(g);
        }
    }

    @Override
    public void setPressed(boolean b) {
        // A pressed card shows the portrait in color, and an unpressed one shows it grayed.
        selected = b;

        if (selected) {
            portrait.setGray(false);
        } else portrait.setGray(true);
    }

    /**
     * 更新图标
     * 非玩家卡片显示佣兵标识，种族为 1 时切换战斗图标
     */
    public void updateIcons() {
        // Existing layers are reused, so repeated calls load each image at most once while its
        // condition holds; a layer is dropped as soon as its condition stops holding.
        if (!player) {
            if (wordImage == null)
                wordImage = new app.sprite.ImageLayer(loadImage("word_mercenary.png", 7));
        } else wordImage = null;

        if (member.getRace() == 1) {
            if (battleIcon == null)
                battleIcon = new app.sprite.ImageLayer(loadImage("battle_icon.png", 6));
        } else battleIcon = null;
    }

    @Override
    public void onDetach() {
        if (backStrip != null)
            backStrip.dispose();

        if (halo != null)
            halo.dispose();

        if (portrait != null)
            portrait.dispose();
    }

    public boolean isPlayer() {
        return player;
    }

    public boolean isCardSelected() {
        return selected;
    }

    public PlayerStats getMember() {
        return member;
    }

    public BaseConfig getUnit() {
        return unit;
    }
}
