/*
 * Deferred state or animation change on one creature, chosen by constructor overload. Every mode
 * ends by resetting the creature when the stored state is 0. States are narrowed to a byte when
 * stored, so 256 counts as 0 and triggers the reset.
 */
package game.effects2;

import game.battle2.Creature;
import game.effect2.Effect;

public class StepAction
implements Action
{
    private Effect effect;
    private Creature creature;
    private byte state, mode;
    private int altState, offsetX, offsetY;

    /**
     * Mode 0: only sets the state; the parameter named altState is stored as the state.
     */
    public StepAction(Creature owner, int altState)
    {
        creature = owner;
        state = (byte) altState;
        mode = 0;
    }

    /**
     * Mode 1: sets the state, then plays the altState animation.
     */
    public StepAction(Creature owner, int altState, int state)
    {
        creature = owner;
        this.altState = altState;
        this.state = (byte) state;
        mode = 1;
    }

    /**
     * Mode 2: attaches the effect with the state as its mode.
     */
    public StepAction(Creature owner, Effect effect, int state)
    {
        creature = owner;
        this.effect = effect;
        this.state = (byte) state;
        mode = 2;
    }

    /**
     * Mode 3: plays altState, attaches the effect, then sets the state.
     */
    public StepAction(Creature owner, Effect effect, int altState, int state)
    {
        creature = owner;
        this.effect = effect;
        this.altState = altState;
        this.state = (byte) state;
        mode = 3;
    }

    /**
     * Mode 4: sets the offsets before attaching the effect with the state as its mode.
     */
    public StepAction(Creature owner, Effect effect, int state, int offsetX, int offsetY)
    {
        creature = owner;
        this.effect = effect;
        this.state = (byte) state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        mode = 4;
    }

    @Override
    public void execute()
    {
        switch (mode)
        {
            case 0:
                creature.setState(state);
            break;

            case 1:
                creature.setState(state);
                creature.playAnimation(altState);
            break;

            case 2:
                creature.setAnimationWithMode(effect, state);
            break;

            case 3:
                creature.playAnimation(altState);
                creature.setAnimation(effect);
                creature.setState(state);
            break;

            case 4:
                creature.setOffsetX(offsetX);
                creature.setOffsetY(offsetY);
                creature.setAnimationWithMode(effect, state);
            break;
        }

        // Runs after every mode, including those that only attach an effect.
        if (state == 0)
            creature.reset();
    }
}
