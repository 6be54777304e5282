/*
 * Queues the drawing of one skill hit: a confusion overlay or a damage display for the target,
 * chosen by a flag fixed at construction, then an effect and its extra layer. Whether an updated
 * effect is supplied decides whether these are placed by level or by pos.
 */
package app.draw.skill;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.battle2.AbstractPainter;
import game.battle2.Creature;
import game.effect2.ConfusionEffect;
import game.effect2.Effect;

public class SkillRenderB {
    private boolean alt;

    public SkillRenderB( boolean useAltEffect ) {
        alt = useAltEffect;
    }

    public void draw( Vector pixels, Vector extraPixels, Creature caster, FrameCache frames,
                      Effect effect, Effect updated, byte level, AbstractPainter painter, DamageTextManager damage,
                      int pos, byte kind, Creature target, boolean dead ) {
        if ( alt ) {
            // The dead flag is not checked here, so only kind 4 skips the ConfusionEffect.
            if ( kind != 4 ) {
                painter.addPart( pixels, target, new ConfusionEffect(), 16, 3, 8, -22 );
            }
        } else {
            painter.addOp( pixels, damage, 15, MathUtil.randomRange( 0, 1 ), 6, target );
        }
        // With no updated effect, level 2 passes 12 to addOp and 27 to addExtra; with one, pos 5
        // passes 30 to addExtra.
        if ( updated == null ) {
            painter.addOp( pixels, extraPixels, effect, level + 10, (byte) 0 );
            painter.addExtra( pixels, extraPixels, effect, level + 10 + 15 );
        } else {
            painter.addOp( pixels, extraPixels, updated, effect, pos );
            painter.addExtra( pixels, extraPixels, effect, pos + 10 + 15 );
        }
    }
}
