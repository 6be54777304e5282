/*
 * Declares a callback that can be reset and asked whether it has finished.
 */
package game.battle.action;

/**
 * 战斗事件回调接口。
 */
public interface BattleHandler
{
    public abstract void reset();

    public abstract boolean isDone();
}
