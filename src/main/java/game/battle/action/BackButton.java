/*
 * Creates a back slot that shows the battle_menu_6 toggle icon and the back word. activate does
 * nothing, and onDetach disposes the icon and the frame.
 */
package game.battle.action;

import game.battle.ui.BattleMenuToggle;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;

/**
 * 战斗动作层的“返回”按钮。
 * <p>
 * 按钮只绘制返回图标和文字，点击时不做任何事。
 * </p>
 */
public class BackButton extends BattleSkillSlot {

    public BackButton(int x, int y, int scale) {
        super(x, y, scale, "");
        badge = new BattleMenuToggle("battle_menu_6.png", getPosX(), getTop() + 55, 3);
        footer = loadImage("word_fanhui.png", 12);

    }

    protected void drawOverlay(Graphics g) {}

    /**
     * 释放图标和底框资源。
     */
    public void onDetach() {
        badge.dispose();
        frame.dispose();
    }

    public void activate() {

    }

}
