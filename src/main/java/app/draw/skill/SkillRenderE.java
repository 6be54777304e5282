/*
 * Queues the drawing of one skill hit: a sleep overlay or a damage display on the target, chosen
 * by a flag fixed at construction, then an effect centred on the caster, then its extra layer.
 */
package app.draw.skill;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.battle2.AbstractPainter;
import game.battle2.Creature;
import game.effect2.Effect;
import game.effect2.SleepEffect;

public class SkillRenderE {
    private boolean alt;

    public SkillRenderE( boolean useAltEffect ) {
        alt = useAltEffect;
    }

    public void draw( Vector pixels, Vector extraPixels, Creature caster, FrameCache frames,
                      Effect effect, Effect updated, byte level, AbstractPainter painter, DamageTextManager damage,
                      int pos, byte kind, Creature target, boolean dead ) {
        if ( alt ) {
            // The SleepEffect is skipped for kind 4 or a dead target.
            if ( kind != 4 && !dead ) {
                painter.addOp( pixels, effect, target, new SleepEffect(), 3, 8, -22 );
            }
        } else {
            painter.addOp( pixels, effect, damage, MathUtil.randomRange( 0, 1 ), 6, target );
        }
        // The level branch anchors at the caster's centre while the updated branch sits 5 pixels
        // lower; level 1 passes 23.
        if ( updated == null ) {
            painter.addOp( pixels, extraPixels, effect, level * 8 + 15, caster.getX() + (caster.getWidth3() >> 1), caster.getY() + (caster.getHeight3() >> 1), (byte) 0 );
        } else {
            painter.addPart( pixels, extraPixels, updated, effect, pos, caster.getX() + ( caster.getWidth3() >> 1 ), caster.getY() + ( caster.getHeight3() >> 1 ) + 5 );
        }
        painter.addExtra( pixels, extraPixels, effect );
    }
}
