/*
 * Builds the item slot, which has an enabled look and a gray disabled look. setSelected stores the
 * enabled state. When the slot is disabled it calls render, which paints the slot offscreen and
 * converts it to grayscale, and draw then shows that snapshot instead of the normal slot. activate
 * either registers this button under "ItemLab" in the effect layer and pushes the item menu
 * screen, or plays sound 3.
 */
package game.battle.action;

import app.ImageFilter;
import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.battle5.ItemMenuScreen;
import app.game4.GameMain;
import game.battle.ui.BattleIcon;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 战斗动作层的“道具”菜单按钮。
 * <p>
 * 可用时点击打开道具菜单；不可用时绘制灰色快照，点击只播放提示音。
 * </p>
 */
public class ItemButton extends BattleSkillSlot implements LabItem {


    /** 不可用状态下绘制的灰色快照。 */
    private Image image;
    private SceneTransition battle;
    /** 技能编号。 */
    private byte skillId;

    public ItemButton(SceneTransition battle, String icon, int x, int y, int scale, int skillId) {
        super(x, y, scale, "");
        badge = new BattleIcon(icon, getPosX(), getTop() + 55, 3);
        footer = loadImage("word_daoju.png", 12);
        this.battle = battle;
        this.skillId = (byte) skillId;
    }
    /**
     * 可用时正常绘制，否则绘制灰色快照（按下时偏移 2 像素）。
     */
    public void draw(Graphics g) {
        if (isEnabled()) {

            super.draw(g);
        } else if (image != null) {
            frame.place(getPosX(), getPosY(), 3);
            if (frame.onNormalClick())  {

                g.drawImageAligned(image, frame.getPosX() + 2, frame.getPosY() + 2, 3);
            } else {

                g.drawImageAligned(image, frame.getPosX(), frame.getPosY(), 3);
            }
        }
    }

    protected void drawOverlay(Graphics g) {}

    /**
     * 设置可用状态；不可用时生成灰色快照，可用时丢弃快照。
     */
    public void setSelected(boolean v) {
        setEnabledState(v);
        if (!isEnabled()) {
            render();
        } else {
            // Dropping the snapshot means the next disable renders it again, so the gray image
            // matches the slot at that moment.
            image = null;
        }
    }

    public void onDetach() {}

    /**
     * 可用时登记到效果层并打开道具菜单，否则播放提示音。
     */
    public void activate() {
        setEnabled(false);
        if (!isEnabled())
        {
            SoundEffects.playSound((byte) 3 , 1);

        } else {

            SoundEffects.playSound((byte)4, 1);

            battle.getEffectLayer().setSlot(skillId);
            battle.getEffectLayer().putForSlot("ItemLab", this);
            GameMain.pushScreen(new ItemMenuScreen(battle, this));
        }
    }

    public int getX() {
        return getPosX();
    }

    public int getY() {
        return getPosY();
    }

    public int getOrder() {
        return 0;
    }

    /**
     * 把按钮画到离屏图片上并转成灰色，作为不可用状态的快照；本身不绘制到屏幕。
     */
    public void render() {
        image = GameMain.createImage(getWidth(), getHeight());
        Graphics gDes = image.getGraphics();
        // The slot is drawn at 0,0 of an image sized getWidth by getHeight; its screen position is
        // applied later, when draw places the snapshot.
        super.drawAt(gDes, 0, 0, 20, 13421772);
        // The grayscale result replaces the field, so draw only ever sees the converted snapshot.
        image = ImageFilter.toGrayscale(image, 0xFF);
    }
}
