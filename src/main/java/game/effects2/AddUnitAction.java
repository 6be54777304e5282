/*
 * When executed, appends a new TimedFollower to the list, tying the stored effect to the creature
 * at the given offsets with the stored limit. The follower gets the same list and null, and each
 * call adds a fresh follower.
 */
package game.effects2;

import java.util.Vector;

import game.battle2.Creature;
import game.effect2.Effect;
import game.tasks.TimedFollower;

public class AddUnitAction
implements Action
{
    private Vector list;
    private Creature creature;
    private Effect effect;
    private int limit, offsetX, offsetY;

    public AddUnitAction(Vector list, Effect effect, Creature creature, int offsetX, int offsetY, int limit)
    {
        this.list = list;
        this.effect = effect;
        this.creature = creature;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.limit = limit;
    }

    @Override
    public void execute()
    {
        list.addElement(new TimedFollower(list, null, effect, creature, offsetX, offsetY, limit));
    }
}
