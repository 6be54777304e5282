/*
 * Builds one OverlayEffect per entry of order, finding each creature by the decimal string of its
 * id in the creatures table. On build, each one is handed to addOp with a randomised value.
 */
package game.battle2;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import game.MathUtil;
import game.Tickable;

public class SkillSealEffect
extends AbstractPainter
{
    private Tickable[] units;

    public SkillSealEffect(Vector items, Hashtable creatures, Vector painters, FrameCache sprite, int[] order, boolean[] flags)
    {
        super(items);
        units = new Tickable[order.length];

        // flags is indexed alongside order, so it must be at least as long as order.
        for (int i = 0; i < order.length; i++)
            units[i] = new OverlayEffect(items, painters, (Creature) creatures.get(String.valueOf(order[i])), sprite, flags[i]);
    }

    @Override
    void build()
    {
        for (int i = 0; i < units.length; i++)
            addOp(items, units[i], MathUtil.randomRange(5, (units.length * 5)), false);
    }
}
