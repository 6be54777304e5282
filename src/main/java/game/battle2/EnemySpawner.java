/*
 * Painter whose construction queues one ShotEffect into its inherited items list, forwarding every
 * combat argument and a final 0.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;
import java.util.Vector;

public class EnemySpawner extends AbstractPainter {

    public EnemySpawner(Vector painters, Vector shotList, Vector effects, Vector activeList, Vector explosions, Creature creature,
                        Creature enemy, FrameCache fc, DamageTextManager d, byte cMode, byte target, int baseDmg, byte direction, boolean extra, boolean isMagic, byte direction2) {
        super(painters);
        // items goes first, the slot where CombatActor takes the list it leaves when done.
        items.addElement(new ShotEffect(items, shotList, effects, activeList, explosions, creature, enemy, fc, d, cMode, target, baseDmg,
                direction, extra, isMagic, direction2, 0));

    }
}
