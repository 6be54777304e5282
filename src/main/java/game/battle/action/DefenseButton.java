/*
 * Builds the defense slot. activate clears the countdown, hides the menu, records skillId and this
 * button in the effect layer under "Defenselab" and disables the button. It then plays sound 4 and
 * sends command 111 with a single value.
 */
package game.battle.action;

import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.game4.GameMain;
import game.battle.ui.BattleIcon;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;

/**
 * 战斗动作层的“防御”菜单按钮。
 * <p>
 * 按钮不进入目标选择：点击后清除倒计时、隐藏战斗菜单，并向服务器发送防御指令 {@code 15}。
 * </p>
 */
public class DefenseButton extends BattleSkillSlot implements LabItem {

    private SceneTransition battle;
    /** 技能编号。 */
    private byte skillId;

    public DefenseButton(SceneTransition battle, String icon, int x, int y, int scale, int skillId) {
        super(x, y, scale, "");
        badge = new BattleIcon(icon, getPosX(), getTop() + 55, 3);
        footer = loadImage("word_fangyu.png", 12);
        this.battle = battle;
        this.skillId = (byte) skillId;
    }

    @Override
    protected void drawOverlay(Graphics g) {
    }

    @Override
    public void onDetach() {
    }

    /**
     * 清除倒计时、隐藏战斗菜单并发送防御指令。
     */
    public void activate() {

        battle.clearCountdown();
        battle.setMenuActive(false);

        battle.getEffectLayer().setSlot(skillId);
        battle.getEffectLayer().putForSlot("Defenselab",this);
        setEnabled(false);
        try {

            SoundEffects.playSound((byte) 4, 1);

            // The sound and the send share one try block, so a failure in either is only printed;
            // the button stays disabled and the menu stays hidden.
            GameMain.screenFont.sendCommandWithValue((byte) 111, (byte)15);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getX() {
        return getPosX();
    }

    @Override
    public int getY() {
        return getPosY();
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
