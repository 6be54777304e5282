/*
 * Single-method contract for objects updated by calling advance(), as BattleUnit does.
 */
package game;

public abstract interface Tickable
{
  public abstract void advance();
}
