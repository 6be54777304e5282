/*
 * Stores the tracker's arguments at construction and builds the TimedTracker only when execute
 * runs. The tracker is therefore created at the moment the action fires, not when it is scheduled.
 */
package game.battle2.op;

import java.util.Vector;

import game.effect2.Effect;
import game.effects2.Action;
import game.tasks.TimedTracker;

/**
 * Deferred form of a TimedTracker: each execute adds a new tracker that keeps effect at
 * anchor plus (offsetX, offsetY) for limit ticks.
 */
public class BoneOp
implements Action
{
    private Vector list;
    private Effect effect, anchor;
    private int offsetX, offsetY, limit;

    public BoneOp(Vector list, Effect effect, Effect anchor, int offsetX, int offsetY, int limit)
    {
        this.list = list;
        this.effect = effect;
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.limit = limit;
    }

    @Override
    public void execute()
    {
        // Every call adds a fresh tracker to the same list, so running the action twice yields two
        // trackers. Each tracker is also given the list that holds it.
        list.addElement(new TimedTracker(list, effect, anchor, offsetX, offsetY, limit));
    }
}
