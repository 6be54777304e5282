/*
 * Head portrait block for one RoleData, made of a frame, an animated face, a name bar and label, a
 * rank badge, an optional star rating, a VIP icon and a boss badge. The constructor builds most
 * pieces up front. draw lays each piece out relative to the frame, rebuilds pieces that are null
 * or whose bitmaps were released, and refreshes the rank and name from the player on every frame.
 * hitsVipIcon tests a point against the VIP icon.
 */
package game.ui.hud;

import app.data.RoleData;
import app.ui.widget.AnimatedFace;
import app.level.Level6Badge;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.StarRating;
import javax.graphics.Graphics;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class PlayerHeadPanel extends Sprite {
    private RoleData player;
    private ImageLayer frame;
    private ImageLayer nameBar;
    private TextLabel nameLabel;
    //记录之前名字，后期会变
    private String nameText;

    private Level6Badge levelText;
    private StarRating levelIcon;
    private AnimatedFace headImage;
    private ImageLayer vipIcon;
    private ImageLayer mercenaryBadge;

    public PlayerHeadPanel(RoleData player) {
        this.player = player;

        frame = new ImageLayer(loadImage("headframe.png", 12));
        headImage = new AnimatedFace(player.getHp());
        nameBar = new ImageLayer(loadImage("name_bar.png", 5));
        nameLabel = new TextLabel(Fonts.fontSize20, player.getCharacterName());
        nameLabel.setAlignment(1);
        nameLabel.setColors(0xFFFFFF, 0);
        nameText = player.getCharacterName();
        levelText = new Level6Badge();
        levelText.setText(String.valueOf(player.getRank()));
        // The VIP icon is created only when this player is the same object as BattleScene.player.
        if (player == BattleScene.player) {
            vipIcon = new ImageLayer(loadImage("icon_vip.png", 6));
        }
        // A star rating exists only for a positive element value; otherwise levelIcon stays null
        // and draw skips it.
        if (player.getElement() > 0) {
            levelIcon = new StarRating(player.getElement());
        }
        setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
    }

    @Override
    public void draw(Graphics canvas) {
        // frame and headImage are rebuilt whenever they are null, so draw does not depend on the
        // constructor's instances surviving.
        if (frame == null) {
            frame = new ImageLayer(loadImage("headframe.png", 12));
        }
        frame.place(getPosX(), getPosY(), 3);
        frame.draw(canvas);
        if (headImage == null) {
            headImage = new AnimatedFace(player.getHp());
        }
        headImage.place(frame.getPosX(), frame.getPosY() - 14, 3);
        headImage.draw(canvas);
        nameBar.place(frame.getPosX(), frame.getBottom() - 18, 33);
        nameBar.draw(canvas);
        nameLabel.place(nameBar.getPosX(), nameBar.getPosY(), 3);
        nameLabel.draw(canvas);
        if (levelIcon != null) {
            levelIcon.place(headImage.getLeft(), nameBar.getTop(), 36);
            levelIcon.draw(canvas);
        }
        // The rank text is reset on every frame, so a rank change shows without rebuilding the
        // badge.
        levelText.setText(String.valueOf(player.getRank()));
        levelText.place(frame.getLeft() - 6, frame.getTop(), 20);
        levelText.draw(canvas);
        if (player == BattleScene.player && BattleScene.player.isVip()) {
            // Reloads the VIP image when it is missing or its bitmap has been released, then
            // places it below the rank badge.
            if (vipIcon == null || vipIcon.getImage() == null || vipIcon.getImage().getBitmap() == null) {
                vipIcon = new ImageLayer(loadImage("icon_vip.png", 6));
            }
            vipIcon.place(frame.getRight() - 24, levelText.getBottom(), 36);
            vipIcon.draw(canvas);
        }
        if (player.isBoss()) {
            // The mercenary badge loads on the first frame where isBoss is true and is kept
            // afterwards.
            if (mercenaryBadge == null) {
                mercenaryBadge = new ImageLayer(loadImage("word_mercenary.png", 7));
            }
            mercenaryBadge.place(frame.getRight() - 3, levelText.getBottom() + 3, 36);
            mercenaryBadge.draw(canvas);
        }
        // This is a reference comparison. The label is reset only when getCharacterName returns a
        // different String object.
        if (nameText != player.getCharacterName()) {
            nameText = player.getCharacterName();
            nameLabel.setText(nameText);
        }
    }

    public boolean hitsVipIcon(int x, int y) {
        // This binds as (vipIcon != null && isVip) ? isInside : false, so a hit needs an existing
        // icon, a VIP local player and a point inside the icon.
        return vipIcon != null && BattleScene.player.isVip() ? vipIcon.isInside(x, y) : false;
    }
}
