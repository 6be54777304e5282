/*
 * Composite Action over a fixed array.
 */
package game.battle2.op;

import game.effects2.Action;

/**
 * Runs several actions as one, in array order.
 */
public class SequenceOp
implements Action
{
    private Action[] actions;

    public SequenceOp(Action[] actions)
    {
        this.actions = actions;
    }

    @Override
    public void execute()
    {
        // An exception from one action stops the rest. A null entry throws, and an empty array
        // does nothing.
        for (int i = 0; i < actions.length; i++)
            actions[i].execute();
    }
}
