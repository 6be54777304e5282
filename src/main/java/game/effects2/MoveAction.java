/*
 * When executed, moves the creature's sprite to its world position plus its sprite offset, then
 * plays the stored animation. For example, x 100 with offset -8 puts the sprite at 92.
 */
package game.effects2;

import game.battle2.Creature;
import game.effect2.Effect;

public class MoveAction
implements Action
{
    private Creature creature;
    private Effect effect;
    private int state;
    private byte mode, endState;

    public MoveAction(Creature owner, int state)
    {
        creature = owner;
        this.state = state;
        mode = 0;
    }

    @Override
    public void execute()
    {
        // The sprite is placed before the animation starts.
        creature.setSpriteX(creature.getX() + creature.getSpriteOffsetX());
        creature.setSpriteY(creature.getY() + creature.getSpriteOffsetY());

        switch (mode)
        {
            case 0:
                creature.playAnimation(state);
            break;

            case 1:
                creature.playAnimation(state);
                creature.setAnimation(effect);
                creature.setState(endState);
            break;
        }
    }
}
