/*
 * Builds the escape slot. activate clears the countdown, hides the menu, registers skillId and
 * this button in the effect layer under "Escapelab" and disables the button. It then plays sound 4
 * and sends command 111 with a single value.
 */
package game.battle.action;

import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.game4.GameMain;
import game.battle.ui.BattleIcon;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;

/**
 * 战斗动作层的“逃跑”菜单按钮。
 * <p>
 * 按钮不进入目标选择，直接发送逃跑指令 {@code 2}；点击后立即清除倒计时并关闭战斗菜单，
 * 不等待服务器确认。
 * </p>
 */
public class EscapeButton extends BattleSkillSlot implements LabItem {

    /** 技能编号。 */
    private byte skillId;
    private SceneTransition battle;

    public EscapeButton(SceneTransition battle, String icon, int x, int y, int scale, int skillId) {
        super(x, y, scale, "");
        badge = new BattleIcon(icon, getPosX(), getTop() + 55, 3);
        footer = loadImage("word_taopao.png", 12);
        this.battle = battle;
        this.skillId = (byte) skillId;
    }

    /**
     * Only delegates to the superclass, so the escape slot draws exactly like a plain slot.
     */
    public void draw(Graphics g) { super.draw(g); }

    protected void drawOverlay(Graphics g) {}

    public void onDetach() {}

    /**
     * 清除倒计时、隐藏战斗菜单并发送逃跑指令。
     */
    public void activate() {
        battle.clearCountdown();
        battle.setMenuActive(false);

        battle.getEffectLayer().setSlot(skillId);
        battle.getEffectLayer().putForSlot("Escapelab",this);
        // The button is disabled before the send, so it stays disabled even if sending throws.
        setEnabled(false);
        try {

            SoundEffects.playSound((byte) 4, 1);

            GameMain.screenFont.sendCommandWithValue((byte) 111, (byte)2);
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
