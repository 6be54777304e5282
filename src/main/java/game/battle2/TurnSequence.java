/*
 * Sets up a turn as two tracks. build adds a HeroPiece for the owner straight to items. It then
 * passes a steps vector to addOp that holds a WaitForPosition on the target followed by a
 * HeroPiece for the target.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.tasks.WaitForPosition;

public class TurnSequence
extends AbstractPainter
{
    private Vector attackers, defenders, steps;
    private Creature owner;
    private FrameCache sprite;

    public TurnSequence(Vector painters, Vector attackers, Vector defenders, Creature owner, Creature target, FrameCache sprite, int screenHeight, int baseY)
    {
        super(painters);
        this.attackers = attackers;
        this.defenders = defenders;
        this.owner = owner;
        this.sprite = sprite;
        steps = new Vector();
        // Both step objects are given the steps vector, not items, as their list argument.
        steps.addElement(new WaitForPosition(steps, null, target, screenHeight, baseY));
        steps.addElement(new HeroPiece(steps, attackers, defenders, target, sprite, 12, true));
    }

    @Override
    void build()
    {
        items.addElement(new HeroPiece(items, attackers, defenders, owner, sprite, 12, true));
        addOp(items, steps);
    }
}
