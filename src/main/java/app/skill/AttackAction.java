/*
 * Queues the animation steps for one attack, either a single hit or a hit followed by a second one
 * on an extra target. The attacker's facing picks the arrow variant and which side of the
 * defender's x the point lands on. action2 picks the offset of that point. The point, and for
 * BattleUnitView also the angle, go to a CalloutWidget and a BattleUnitView that share the same
 * arrow. Labels are appended first, so they come before the arrow steps in queued. An attacker
 * whose facing is neither 0 nor 1 gets only that optional label.
 */
package app.skill;

import java.util.Hashtable;
import java.util.Vector;

import app.FrameCache;
import app.math.AngleMath;
import game.Camera;
import game.DamageTextManager;
import game.battle2.BattleLayout;
import game.battle2.BattleUnitView;
import game.battle2.CalloutWidget;
import game.battle2.Creature;
import game.battle2.TextBlock;
import game.effect2.ArrowEffect;
import game.effect2.Effect;
import game.effects.StateRecord;

public class AttackAction extends EffectGroup {
    public final int typeId = 4;
    
    public AttackAction(Vector labels, Hashtable map, Vector images, Vector effects, Vector labels2, Camera camera, FrameCache frameCache, DamageTextManager statusPainter, int attackerId, int defenderId, byte action, byte action2, int mindEffect, byte capsuleId, boolean capture, byte actionSpeedType, StateRecord[] stateChange, short mindhealth, boolean vector) {
        super(labels);
        // Both ids must be present in the map, because attacker and defender are dereferenced
        // below without a null check and a missing one throws NullPointerException.
        final Creature attacker = (Creature)map.get(String.valueOf(attackerId));
        final Creature defender = (Creature)map.get(String.valueOf(defenderId));
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(defenderId));
        // action 4 and 5 share one label and 6 uses another; every other action value queues no
        // label.
        if (action == 4 || action == 5) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "破魔", this.children, labels2, attacker));
        }
        else if (action == 6) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "偷窃", this.children, labels2, attacker));
        }
        // Facing 0 uses arrow variant 0 and places the point at a smaller x than the defender.
        // Facing 1 below uses variant 4 and a point past the defender's x plus width3.
        if (attacker.getFacing() == 0) {
            final Effect arrowEffect = new ArrowEffect(frameCache, (byte)0);
            // When vector is set, the glow is switched on before this one effect instance is
            // handed to both the CalloutWidget and the BattleUnitView.
            if (vector) {
                ((ArrowEffect)arrowEffect).enableGlow(frameCache);
            }
            // x and y stay 0 for any action2 outside 0 to 5, and are passed on as 0.
            int x = 0;
            int y = 0;
            switch (action2) {
                case 0:
                case 1:
                case 4:
                case 5: {
                    // Subtracts the arrow's getLayer from x and its getLife from y, then adds half
                    // of height3 (>> 1 halves it, so a height3 of 40 adds 20).
                    x = defender.getX() - arrowEffect.getLayer();
                    y = defender.getY() - arrowEffect.getLife() + (defender.getHeight3() >> 1);
                    break;
                }
                case 2: {
                    // These are fixed offsets: with the defender at (100, 50) and height3 40, case
                    // 2 gives (55, 49) and case 3 below gives (55, 45).
                    x = defender.getX() - 45;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 21;
                    break;
                }
                case 3: {
                    x = defender.getX() - 45;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 25;
                    break;
                }
            }
            // The angle stays 0 unless the attacker's unit class is 4 or 5. Those two classes
            // measure from slightly different points on the defender (y + 16 versus y + 18) to the
            // computed point.
            int angleBetween = 0;
            if (attacker.getUnitClass() == 4) {
                angleBetween = AngleMath.angleBetween(defender.getX() + 5, defender.getY() + 16, x, y);
            }
            else if (attacker.getUnitClass() == 5) {
                angleBetween = AngleMath.angleBetween(defender.getX() + 5, defender.getY() + 18, x, y);
            }
            // CalloutWidget is appended before BattleUnitView and both get the same arrow and
            // point. BattleUnitView also carries the angle and the hit data (action, action2,
            // mindEffect, capsuleId, capture, stateChange, mindhealth).
            this.queued.addElement(new CalloutWidget(this.queued, effects, this.children, attacker, arrowEffect, x, y, 30));
            this.queued.addElement(new BattleUnitView(this.queued, images, effects, labels2, this.children, camera, attacker, defender, frameCache, statusPainter, arrowEffect, x, y, angleBetween, action, action2, mindEffect, capsuleId, capture, true, actionSpeedType, stateChange, mindhealth));
        }
        else if (attacker.getFacing() == 1) {
            final ArrowEffect arrowEffect2 = new ArrowEffect(frameCache, (byte)4);
            if (vector) {
                arrowEffect2.enableGlow(frameCache);
            }
            int x = 0;
            int y = 0;
            switch (action2) {
                case 0:
                case 1:
                case 4:
                case 5: {
                    // For facing 1 the base point is x + width3 at half the defender's height.
                    // With the defender at (100, 50), width3 30 and height3 40, this gives (130,
                    // 70).
                    x = defender.getX() + defender.getWidth3();
                    y = defender.getY() + (defender.getHeight3() >> 1);
                    break;
                }
                case 2: {
                    // The -17 and +17 cancel, leaving x + width3 + 12. With the same defender,
                    // case 2 gives (142, 69) and case 3 below gives (142, 77).
                    x = defender.getX() + defender.getWidth3() - 17 + 12 + 17;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 16 + 15;
                    break;
                }
                case 3: {
                    x = defender.getX() + defender.getWidth3() - 17 + 12 + 17;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 16 + 23;
                    break;
                }
            }
            // Unlike facing 0, the angle is computed for every unit class here, measured from (x -
            // 25, y + 8) relative to the defender.
            final int angleBetween2 = AngleMath.angleBetween(defender.getX() - 25, defender.getY() + 8, x, y);
            this.queued.addElement(new CalloutWidget(this.queued, effects, this.children, attacker, arrowEffect2, x, y, 30));
            this.queued.addElement(new BattleUnitView(this.queued, images, effects, labels2, this.children, camera, attacker, defender, frameCache, statusPainter, arrowEffect2, x, y, angleBetween2, action, action2, mindEffect, capsuleId, capture, true, actionSpeedType, stateChange, mindhealth));
        }
    }
    
    /**
     * Same layout as the constructor above, but a non-zero extraTargetId splits the attack into a
     * hit on the defender followed by a BattleLayout step on the extra creature. With
     * extraTargetId 0, it queues the same steps as the first constructor.
     */
    public AttackAction(Vector labels, Hashtable map, Vector images, Vector effects, Vector labels2, Camera camera, FrameCache frameCache, DamageTextManager statusPainter, int attackerId, int defenderId, byte action, byte action2, int mindEffect, byte capsuleId, boolean capture, byte actionSpeedType, StateRecord[] stateChange, short mindhealth, boolean vector, int extraTargetId) {
        super(labels);
        final Creature attacker = (Creature)map.get(String.valueOf(attackerId));
        final Creature defender = (Creature)map.get(String.valueOf(defenderId));
        Creature creature = (Creature)map.get(String.valueOf(extraTargetId));
        this.ids.addElement(new Integer(attackerId));
        this.ids.addElement(new Integer(defenderId));
        // With an extra target, the capture flag is passed on to the follow-up hit instead of the first one
        boolean vector2;
        // Forcing action2 to 4 sends both facings into the first case of the position switch, and
        // it is also the action2 passed to the first hit. The extra id is recorded after the
        // attacker and defender.
        if (extraTargetId != 0) {
            creature = (Creature)map.get(String.valueOf(extraTargetId));
            vector2 = false;
            this.ids.addElement(new Integer(extraTargetId));
            action2 = 4;
        }
        else {
            vector2 = capture;
            capture = false;
        }
        if (action == 4 || action == 5) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "破魔", this.children, labels2, attacker));
        }
        else if (action == 6) {
            this.queued.addElement(new TextBlock(this.queued, frameCache, "偷窃", this.children, labels2, attacker));
        }
        if (attacker.getFacing() == 0) {
            final Effect arrowEffect = new ArrowEffect(frameCache, (byte)0);
            if (vector) {
                ((ArrowEffect)arrowEffect).enableGlow(frameCache);
            }
            int x = 0;
            int y = 0;
            switch (action2) {
                case 0:
                case 1:
                case 4:
                case 5: {
                    x = defender.getX() - arrowEffect.getLayer();
                    y = defender.getY() - arrowEffect.getLife() + (defender.getHeight3() >> 1);
                    break;
                }
                case 2: {
                    x = defender.getX() - 45;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 21;
                    break;
                }
                case 3: {
                    x = defender.getX() - 45;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 25;
                    break;
                }
            }
            int angleBetween = 0;
            if (attacker.getUnitClass() == 4) {
                angleBetween = AngleMath.angleBetween(defender.getX() + 5, defender.getY() + 16, x, y);
            }
            else if (attacker.getUnitClass() == 5) {
                angleBetween = AngleMath.angleBetween(defender.getX() + 5, defender.getY() + 18, x, y);
            }
            this.queued.addElement(new CalloutWidget(this.queued, effects, this.children, attacker, arrowEffect, x, y, 30));
            // For the first hit mindEffect is passed as 0. The real mindEffect and the original
            // capture go to the BattleLayout on the extra creature, which is queued right after it
            // with a fixed (byte)2 and two trailing zeros.
            if (extraTargetId != 0) {
                this.queued.addElement(new BattleUnitView(this.queued, images, effects, labels2, this.children, camera, attacker, defender, frameCache, statusPainter, arrowEffect, x, y, angleBetween, action, action2, 0, capsuleId, vector2, true, actionSpeedType, stateChange, mindhealth));
                this.queued.addElement(new BattleLayout(this.queued, images, effects, labels2, this.children, attacker, creature, frameCache, statusPainter, action, (byte)2, mindEffect, capture, actionSpeedType, stateChange, mindhealth, 0, 0));
            }
            else {
                this.queued.addElement(new BattleUnitView(this.queued, images, effects, labels2, this.children, camera, attacker, defender, frameCache, statusPainter, arrowEffect, x, y, angleBetween, action, action2, mindEffect, capsuleId, vector2, true, actionSpeedType, stateChange, mindhealth));
            }
        }
        else if (attacker.getFacing() == 1) {
            final ArrowEffect arrowEffect2 = new ArrowEffect(frameCache, (byte)4);
            if (vector) {
                arrowEffect2.enableGlow(frameCache);
            }
            int x = 0;
            int y = 0;
            switch (action2) {
                case 0:
                case 1:
                case 4:
                case 5: {
                    x = defender.getX() + defender.getWidth3();
                    y = defender.getY() + (defender.getHeight3() >> 1);
                    break;
                }
                case 2: {
                    x = defender.getX() + defender.getWidth3() - 17 + 12 + 17;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 16 + 15;
                    break;
                }
                case 3: {
                    x = defender.getX() + defender.getWidth3() - 17 + 12 + 17;
                    y = defender.getY() + (defender.getHeight3() >> 1) - 16 + 23;
                    break;
                }
            }
            final int angleBetween2 = AngleMath.angleBetween(defender.getX() - 25, defender.getY() + 8, x, y);
            this.queued.addElement(new CalloutWidget(this.queued, effects, this.children, attacker, arrowEffect2, x, y, 30));
            // Same split as in the facing 0 branch: the first hit drops mindEffect and capture,
            // and the BattleLayout on the extra creature follows it.
            if (extraTargetId != 0) {
                this.queued.addElement(new BattleUnitView(this.queued, images, effects, labels2, this.children, camera, attacker, defender, frameCache, statusPainter, arrowEffect2, x, y, angleBetween2, action, action2, 0, capsuleId, vector2, true, actionSpeedType, stateChange, mindhealth));
                this.queued.addElement(new BattleLayout(this.queued, images, effects, labels2, this.children, attacker, creature, frameCache, statusPainter, action, (byte)2, mindEffect, capture, actionSpeedType, stateChange, mindhealth, 0, 0));
            }
            else {
                this.queued.addElement(new BattleUnitView(this.queued, images, effects, labels2, this.children, camera, attacker, defender, frameCache, statusPainter, arrowEffect2, x, y, angleBetween2, action, action2, mindEffect, capsuleId, vector2, true, actionSpeedType, stateChange, mindhealth));
            }
        }
    }
    
    @Override
    public int getType() {
        return this.typeId;
    }
}
