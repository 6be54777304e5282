/*
 * Wraps one hit animation as a painter. The constructor appends a UnitAnimation with delay 0, so
 * it acts on its first tick, to the same items vector given to the superclass, and build adds
 * nothing.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;

public class MainAttack
extends AbstractPainter
{
    public MainAttack(Vector items, Vector attackers, Vector defenders, Vector battleEffects, Vector battleScripts,
                      Creature attacker, Creature defender, FrameCache sprite, DamageTextManager damageUI,
                      byte mode, byte type, int damage, byte lifeReduction, boolean applyDamage, boolean lifeDrain, byte phase)
    {
        super(items);
        // Arguments are forwarded in order, so mode lands in UnitAnimation's type slot, type in
        // its phase slot and phase in its direction slot.
        items.addElement(new UnitAnimation(items, attackers, defenders, battleEffects, battleScripts, attacker, defender, sprite, damageUI, mode, type, damage, lifeReduction, applyDamage, lifeDrain, phase, 0));
    }

    @Override
    void build() {}
}
