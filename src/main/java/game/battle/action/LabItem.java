/*
 * Lets the battle effect layer store buttons and query their enabled switch, position and order.
 */
package game.battle.action;

/**
 * 可登记到战斗效果层的按钮：可启停，并提供坐标和排序值。
 */
public interface LabItem {

    public abstract void setEnabled(boolean enabled);

    public abstract int getX();

    public abstract int getY();

    public abstract int getOrder();
}
