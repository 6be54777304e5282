/*
 * Painter whose construction queues one CombatActor into its inherited items list; that actor
 * removes itself from items when its flags are complete.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import java.util.Vector;

public class HeroSpawner extends AbstractPainter {

    public HeroSpawner(Vector painters, Vector shotList, Vector effects, Vector activeList, Vector explosions, Creature creature, Creature enemy, FrameCache frameCache, DamageTextManager d, byte type, byte target, int damage, byte aggressionLevel, boolean useCrit, boolean isMagic, byte direction) {
        super(painters);
        // The final 0 is the delay, so the actor updates on its first advance; useCrit becomes
        // extra.
        items.addElement(new CombatActor(items, shotList, effects, activeList, explosions, creature, enemy, frameCache, d, type, target, damage, aggressionLevel, useCrit, isMagic, direction, 0));

    }
}
