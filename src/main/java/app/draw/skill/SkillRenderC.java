/*
 * Queues the drawing of a damaging skill hit. In alt mode it scatters particles from the caster's
 * centre, more of them for larger damage, and queues a NumberDisplay of the damage near the
 * target; otherwise a single painter call anchored on the caster gets the damage.
 */
package app.draw.skill;

import java.util.Vector;

import app.FrameCache;
import game.DamageTextManager;
import game.MathUtil;
import game.battle2.AbstractPainter;
import game.battle2.Creature;
import game.effects.NumberDisplay;

public class SkillRenderC {
    private boolean alt;

    public SkillRenderC( boolean useAltEffect ) {
        alt = useAltEffect;
    }

    /**
     * Maps damage to a particle count in steps: 7 gives 1, 50 gives 2, 250 gives 3, 750 gives 4,
     * and from 1000 up it adds one per thousand, so 2500 gives 6; zero or negative values give 1.
     */
    private int countFor( int val ) {
        return val < 10 ? 1 : val < 100 ? 2 : val < 500 ? 3 : val < 1000 ? 4 : (val / 1000) + 4;
    }

    public void draw( Vector pixels, Vector extraPixels, Vector numberPixels, FrameCache frames,
                      Creature caster, byte level, AbstractPainter painter, DamageTextManager damage,
                      byte kind, Creature target, boolean dead, int damageDealt ) {
        if ( alt ) {
            if ( kind != 4 ) {
                int[] snowflakeTypes = new int[ countFor( damageDealt ) ];

                // Each particle gets its own random 0 or 1 and a third argument of i * 4 + 4, so
                // the third particle uses 12.
                for ( int i = 0; i < snowflakeTypes.length; i++ ) {
                    snowflakeTypes[i] = MathUtil.randomRange( 0, 1 );
                    painter.addPart( pixels, damage, i * 4 + 4, damageDealt,
                                     (caster.getX() + ( caster.getWidth3() >> 1 )),
                                     (caster.getY() + ( caster.getHeight3() >> 1 )),
                                     snowflakeTypes[i], 0, caster );
                }
            }
            // The damage numbers are queued even when kind is 4, since only the particles sit
            // inside that check.
            NumberDisplay damageNumbers = new NumberDisplay( frames, damageDealt, (target.getX() + ( target.getWidth3() >> 1 )), ( target.getY() + ( caster.getHeight3() >> 1 ) - 15 ), (target.getY() - 20), target, (byte) 3, 3, 3 );
            painter.addPart( numberPixels, extraPixels, damageNumbers, 8, (target.getX() + ( target.getWidth3() >> 1 )), (target.getY() + ( target.getHeight3() >> 1 ) - 12) );
            painter.addExtra( numberPixels, extraPixels, damageNumbers );
        } else {
            painter.addOp( pixels, damage, level, damageDealt, MathUtil.randomRange( 0, 1 ), 6, caster );
        }
    }
}
