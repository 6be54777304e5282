/*
 * When executed, appends a new OffsetFollower to the list, tying the stored effect to the creature
 * with start offsets and end coordinates. The follower gets the same list and null. Every call
 * creates a separate follower.
 */
package game.effects2;

import java.util.Vector;

import game.battle2.Creature;
import game.effect2.Effect;
import game.tasks.OffsetFollower;

public class AddEffectAction
implements Action
{
    private Vector list;
    private Creature creature;
    private Effect effect;
    private int offsetX, offsetY, endX, endY;

    public AddEffectAction(Vector list, Effect effect, Creature creature, int offsetX, int offsetY, int endX, int endY)
    {
        this.list = list;
        this.effect = effect;
        this.creature = creature;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public void execute()
    {
        list.addElement(new OffsetFollower(list, null, effect, creature, offsetX, offsetY, endX, endY));
    }
}
