/*
 * When executed, sets the creature's animation state to the stored int narrowed to a byte, so 257
 * becomes 1.
 */
package game.effects2;

import game.battle2.Creature;

public class RefreshAction
implements Action
{
    private Creature creature;
    private int facing;

    public RefreshAction(Creature owner, int facing)
    {
        creature = owner;
        this.facing = facing;
    }

    @Override
    public void execute()
    {
        creature.setAnimState((byte) facing);
    }
}
