/*
 * Builds the special skill slot with the same flow as the magic slot; only the footer word and the
 * effect layer key "StunkLab" differ. setSelected stores the enabled state and, when the slot is
 * disabled, renders a grayscale offscreen snapshot that draw shows in place of the normal slot.
 * activate either registers the button and pushes a BattleScene built from this button and the
 * battle, or broadcasts a warning and plays sound 3.
 */
package game.battle.action;

import app.ImageFilter;
import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.battle5.BattleScene;
import app.battle6.Fonts;
import app.game4.GameMain;
import game.battle.ui.BattleIcon;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 战斗动作层的“特技”菜单按钮。
 * <p>
 * 结构与 {@link MagicButton} 相同：可用时点击打开技能选择界面 {@link BattleScene}；
 * 不可用时绘制灰色快照，点击只提示当前技能不能使用。
 * </p>
 */
public class SpecialButton extends BattleSkillSlot implements LabItem {


    /** 不可用状态下绘制的灰色快照。 */
    private Image image;
    private SceneTransition battle;
    /** 技能编号。 */
    private byte skillId;

    public SpecialButton(SceneTransition battle, String icon, int x, int y, int scale, int skillId) {
        super(x, y, scale, "");
        badge = new BattleIcon(icon, getPosX(), getTop() + 55, 3);
        footer = loadImage("word_teji.png", 12);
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
    public void setSelected(boolean v) {  setEnabledState(v);
        if (!isEnabled()) {
            render();
        } else {
            // Dropping the snapshot means the next disable renders it again from the slot's
            // current look.
            image = null;
        }
    }

    /**
     * Exposes the battle object; the BattleScene pushed in activate is built with both this button
     * and that battle.
     */
    public SceneTransition getBattle() { return battle; }

    public void onDetach() {}
    /**
     * 可用时登记到效果层并打开技能选择界面，否则提示不能使用。
     */
    public void activate() {
        setEnabled(false);
        if (!isEnabled())
        {
            // On this branch the message goes out with argument 0 before error sound 3, while the
            // other branch plays sound 4.
            Fonts.broadcastMessage("当前技能不能使用！", 0);
            SoundEffects.playSound((byte) 3 , 1);

        } else {

            SoundEffects.playSound((byte)4, 1);
            battle.getEffectLayer().setSlot(skillId);
            battle.getEffectLayer().putForSlot("StunkLab", this);
            GameMain.pushScreen(new BattleScene(this, battle));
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
        // The slot is drawn at 0,0 of an image sized getWidth by getHeight; draw later places the
        // finished snapshot at the frame position.
        super.drawAt(gDes, 0, 0, 20, 13421772);
        // The grayscale result replaces the field, so draw only ever sees the converted snapshot.
        image = ImageFilter.toGrayscale(image, 0xFF);
    }
}
