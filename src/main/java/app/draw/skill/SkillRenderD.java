/*
 * Queues the drawing of one skill hit: a petrify overlay or a damage display on the target, chosen
 * by a flag fixed at construction, then an effect centred horizontally 5 pixels below the caster's
 * bottom edge, then its extra layer.
 */
package app.draw.skill;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.battle2.AbstractPainter;
import game.battle2.Creature;
import game.effect2.Effect;
import game.effect2.PetrifyEffect;

public class SkillRenderD {
    private boolean alt;

    public SkillRenderD( boolean useAltEffect ) {
        alt = useAltEffect;
    }

    public void draw( Vector pixels, Vector extraPixels, Creature caster, FrameCache frames, Effect effect, Effect updated,
                      byte level, AbstractPainter painter, DamageTextManager damage, int pos, byte kind, Creature target, boolean dead ) {
        if ( alt ) {
            if ( kind != 4 && !dead ) {
                painter.addOp( pixels, effect, target, new PetrifyEffect(), 3, 8, -22, 2 );
            }
        } else {
            painter.addOp( pixels, effect, damage, MathUtil.randomRange( 0, 1 ), 6, target );
        }
        // Without an updated effect the value comes from level, so level 3 passes 39; with one,
        // pos is passed instead and both effects go to addPart.
        if ( updated == null ) {
            painter.addOp( pixels, extraPixels, effect, level * 8 + 15,
                           (caster.getX() + ( caster.getWidth3() >> 1 )), (caster.getY() + caster.getHeight3() + 5), (byte) 0 );
        } else {
            painter.addPart( pixels, extraPixels, updated, effect, pos, (caster.getX() + ( caster.getWidth3() >> 1 )), (caster.getY() + caster.getHeight3() + 5) );
        }
        painter.addExtra( pixels, extraPixels, effect );
    }
}
