/*
 * Wraps one ShotEffectAlt with no delay and adds it to the painter's own items vector. That same
 * vector is passed as the effect's owner list, so the effect removes itself from it once finished.
 */
package game.battle2;

import app.FrameCache;
import game.DamageTextManager;

import java.util.Vector;

public class ShotGroup extends AbstractPainter {
    public ShotGroup(Vector items, Vector extraList, Vector spriteList, Vector counterList, Vector effectList, Creature source, Creature target, FrameCache frameCache, DamageTextManager damageTextManager, byte mode, byte kind, int amount, byte style, boolean hasExtra, boolean hasArrow, byte variant) {
        super(items);
        // The effect is created and added during construction, with effectList and the other
        // arguments forwarded unchanged and delay fixed at 0.
        this.items.addElement(new ShotEffectAlt(this.items, extraList, spriteList, counterList, effectList, source, target, frameCache, damageTextManager, mode, kind, amount, style, hasExtra, hasArrow, variant, 0));
    }
}
