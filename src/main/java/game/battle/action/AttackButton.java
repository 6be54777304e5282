/*
 * Builds the attack slot of the battle menu and, on activation, hands control to a target
 * selection screen. The constructor places the icon 55 pixels below the slot top and loads the
 * attack word as the footer. activate hides the menu, records skillId and this button in the
 * battle effect layer under the key "AttackLab", disables the button, plays sound 4 and pushes the
 * selection screen. The inner callback gives that screen the battle's unit table and a screen
 * built by EffectTable, and clears the battle countdown when reset.
 */
package game.battle.action;

import app.audio.SoundEffects;
import app.battle3.SceneTransition;
import app.battle5.BattleSelectScreen;
import app.battle6.EffectTable;
import app.data.GameContext;
import app.game4.GameMain;
import app.model.Channel;
import game.battle.ui.BattleIcon;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;
import java.util.Hashtable;

/**
 * 战斗动作层的“攻击”菜单按钮。
 * <p>
 * 点击后隐藏战斗菜单、播放音效并进入目标选择界面，目标选择界面的回调为
 * {@link AttackCallback}。
 * </p>
 */
public class AttackButton extends BattleSkillSlot implements LabItem {

    /** 技能编号。 */
    private byte skillId;
    /** 战斗主流程对象，用于隐藏战斗菜单和触发目标选择。 */
    private SceneTransition battle;

    public AttackButton(SceneTransition battle, String icon, int x, int y, int scale, int skillId) {
        super(x, y, scale, "");
        badge = new BattleIcon(icon, getPosX(), getTop() + 55, 3);
        footer = loadImage("word_gongji.png", 12);
        this.battle = battle;
        // skillId is narrowed to a byte, so values outside -128..127 wrap; for example 200 is
        // stored as -56.
        this.skillId = (byte) skillId;
    }

    @Override
    protected void drawOverlay(Graphics g) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void activate() {
        battle.setMenuActive(false);

        // Selects this skill's slot in the effect layer first, then registers this button there as
        // a LabItem.
        battle.getEffectLayer().setSlot(skillId);

        battle.getEffectLayer().putForSlot("AttackLab", this);
        setEnabled(false);

        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new BattleSelectScreen(battle, new AttackCallback()));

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


    /**
     * 目标选择界面的回调：提供战斗单位表和界面，重置时清除倒计时。
     */
    private class AttackCallback implements GameContext {
        @Override
        public Hashtable getCache() {
            AttackButton button = AttackButton.this;
            // Returns the battle's own units field directly, so the selection screen works on the
            // same table the battle holds.
            return button.battle.units;
        }

        @Override
        public Channel getScreen() {
            return EffectTable.create(31);
        }

        @Override
        public void reset() {
            AttackButton button = AttackButton.this;
            button.battle.clearCountdown();
        }

        @Override
        public void release() {
        }
    }

}
