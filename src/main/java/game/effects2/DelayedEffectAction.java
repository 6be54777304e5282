/*
 * Plays a state animation on a creature at a given sprite position, then queues an EffectQueue
 * with the stored delay. That queue's SpriteAction plays nextState and moves the sprite to moveX,
 * moveY. Nothing happens when the creature's sprite width already equals tile.
 */
package game.effects2;

import java.util.Vector;

import game.battle2.Creature;
import game.tasks.EffectQueue;

public class DelayedEffectAction
implements Action
{
    private Vector list;
    private Creature creature;
    private byte mode;
    private int tile, state, spriteX, spriteY, delay, nextState, moveX, moveY;

    public DelayedEffectAction(Vector list, Creature creature, int tile, int state, int spriteX, int spriteY, int delay, int nextState, int moveX, int moveY)
    {
        this.list = list;
        this.creature = creature;
        this.tile = tile;
        this.state = state;
        this.spriteX = spriteX;
        this.spriteY = spriteY;
        this.delay = delay;
        this.nextState = nextState;
        this.moveX = moveX;
        this.moveY = moveY;
        // The constructor fixes mode 1, so execute takes the positioning branch.
        mode = 1;
    }

    @Override
    public void execute()
    {
        // The tile check runs on every execute; a match skips both the animation and the queued
        // follow-up.
        if (creature.getSpriteWidth() != tile)
        {
            switch (mode)
            {
                case 0:
                    creature.playAnimation(state);
                    list.addElement(new EffectQueue(list, new SpriteAction(creature, nextState), delay));
                break;

                case 1:
                    creature.playAnimation(state);
                    creature.setSpriteX(spriteX);
                    creature.setSpriteY(spriteY);
                    // The EffectQueue is given the same list it is added to.
                    list.addElement(new EffectQueue(list, new SpriteAction(creature, nextState, moveX, moveY), delay));
                break;
            }
        }
    }
}
