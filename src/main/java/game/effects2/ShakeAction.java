/*
 * When executed, asks the damage text manager to add an effect built from three stored values, a
 * negated randomRange(6, 8) result and the constant 9.
 */
package game.effects2;

import game.DamageTextManager;
import game.MathUtil;
import game.battle2.Creature;

public class ShakeAction
implements Action
{
    private DamageTextManager display;
    private Creature creature;
    private int x, y, amount, duration, kind;

    public ShakeAction(DamageTextManager display, int x, int y, int amount, int duration, int kind, Creature creature)
    {
        this.display = display;
        // Each argument is stored in the field named after the next parameter, so execute passes
        // the constructor's y, amount and duration as its first three values.
        this.kind = x;
        this.x = y;
        this.y = amount;
        this.amount = duration;
        this.duration = kind;
        this.creature = creature;
    }

    @Override
    public void execute()
    {
        display.addEffect(x, y, amount, -MathUtil.randomRange(6, 8), 9);
    }
}
