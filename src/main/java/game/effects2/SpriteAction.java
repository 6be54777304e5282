/*
 * Deferred sprite change on one creature. The constructor overload decides whether execute plays
 * an animation, moves the sprite, or does both.
 */
package game.effects2;

import game.battle2.Creature;

public class SpriteAction
implements Action
{
    private Creature creature;
    private int state, spriteX, spriteY;
    private byte mode, flag;

    /**
     * Mode 0: plays the given animation only.
     */
    public SpriteAction(Creature owner, int state)
    {
        creature = owner;
        this.state = state;
        mode = 0;
    }

    /**
     * Mode 1: sets the sprite position only; the animation is left as it is.
     */
    public SpriteAction(Creature owner, int spriteX, int spriteY)
    {
        creature = owner;
        this.spriteX = spriteX;
        this.spriteY = spriteY;
        mode = 1;
    }

    /**
     * Mode 3: plays the animation, then sets the sprite position.
     */
    public SpriteAction(Creature owner, int state, int spriteX, int spriteY)
    {
        creature = owner;
        this.state = state;
        this.spriteX = spriteX;
        this.spriteY = spriteY;
        mode = 3;
    }

    @Override
    public void execute()
    {
        switch (mode)
        {
            case 0:
                creature.playAnimation(state);
            break;

            case 1:
                creature.setSpriteX(spriteX);
                creature.setSpriteY(spriteY);
            break;

            case 2:
                creature.setAnimMode(flag);
            break;

            case 3:
                creature.playAnimation(state);
                creature.setSpriteX(spriteX);
                creature.setSpriteY(spriteY);
            break;

            case 4:
                creature.playAnimation(state);
                creature.setAnimMode(flag);
            break;
        }
    }
}
