/*
 * Stores a list, a tickable and a placement flag, and inserts the tickable into the list only when
 * execute runs.
 */
package game.battle2.op;

import java.util.Vector;

import game.Tickable;
import game.effects2.Action;

/**
 * Deferred start of a tickable: execute puts it into list. With first set it goes to the head of
 * the list, so a list that ticks only its first entry waits for it before the next entry runs;
 * otherwise it is appended.
 */
public class PauseOp
implements Action
{
    private Vector list;
    private Tickable item;
    private boolean first;

    public PauseOp(Vector list, Tickable item, boolean first)
    {
        this.list = list;
        this.item = item;
        this.first = first;
    }

    @Override
    public void execute()
    {
        // Executing twice inserts the same object twice, because Vector accepts duplicates.
        if (first)
            list.insertElementAt(item, 0);
        else
            list.addElement(item);
    }
}
