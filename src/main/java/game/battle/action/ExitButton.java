/*
 * Creates an exit slot drawn with the battle_menu_6 toggle icon and the exit word. activate does
 * nothing and onDetach disposes the icon and the frame. The selected state is passed on to the
 * icon's highlight, which relies on badge still holding the BattleMenuToggle set in the
 * constructor.
 */
package game.battle.action;

import game.battle.ui.BattleMenuToggle;
import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;

/**
 * 战斗动作层的“退出”按钮。
 * <p>
 * 按钮只绘制退出图标和文字，点击时不做任何事。
 * </p>
 */
public class ExitButton extends BattleSkillSlot {

    public ExitButton(int x, int y, int scale) {
        super(x, y, scale, "");
        badge = new BattleMenuToggle("battle_menu_6.png", getPosX(), getTop() + 55, 3);
        footer = loadImage("word_exit.png", 12);
    }

    protected void drawOverlay(Graphics g) {
    }

    /**
     * 设置图标的高亮状态。
     */
    public void setSelected(boolean selected) {
        ((BattleMenuToggle) badge).setHighlighted(selected);
    }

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
