/*
 * Queues the drawing of one skill hit through the painter: a poison overlay or a damage display on
 * the target, then an effect centred over the caster, then that effect's extra layer. A flag fixed
 * at construction picks which of the first two is queued.
 */
package app.draw.skill;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.battle2.AbstractPainter;
import game.battle2.Creature;
import game.effect2.Effect;
import game.effect2.PoisonEffect;

public class SkillRenderA {
    private boolean alt;

    public SkillRenderA(boolean useAltEffect) {
        alt = useAltEffect;
    }

    public void draw( Vector pixels, Vector extraPixels, Creature caster, FrameCache frames,
                      Effect effect, Effect updated, byte level, AbstractPainter painter, DamageTextManager damage,
                      int pos, byte kind, Creature target, boolean dead ) {
        if ( alt ) {
            // The PoisonEffect is skipped when kind is 4 or the target is dead.
            if ( kind != 4 && !dead ) {
                painter.addOp( pixels, effect, target, new PoisonEffect(), 3, 8, -22 );
            }
        } else {
            painter.addOp( pixels, effect, damage, MathUtil.randomRange( 0, 1 ), 6, target );
        }
        painter.addOp( pixels, extraPixels, effect, level + 10, caster.getX() + (caster.getWidth3() >> 1), caster.getY() + 10, (byte) 0 );
        painter.addExtra( pixels, extraPixels, effect );
    }
}
