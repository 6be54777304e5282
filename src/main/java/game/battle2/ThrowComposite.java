/*
 * Builds a thrown-arrow attack in which one ArrowEffect is shared by a SpriteAnimation and a
 * BattleUnitView. The SpriteAnimation is given an aim point and duration 30, and the
 * BattleUnitView takes the same arrow, aim point and angle. The aim point is chosen from the
 * attacker's facing (0 or 1) and the target's pose, using the same offsets as BallComposite. The
 * partner constructor also builds a BattleLayout that takes the damage amount and primary flag.
 * build passes parts to extras and queues this composite.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.battle2.Creature;
import app.math.AngleMath;
import game.Camera;
import game.DamageTextManager;
import game.effect2.ArrowEffect;
import game.effect2.Effect;
import game.effects.StateRecord;

public class ThrowComposite extends AbstractPainter {
	/**
	 * The caller supplies this Vector; build() passes parts to it.
	 */
	private Vector extras;
	/**
	 * Created only inside a facing branch, then filled with children that each use it as their
	 * queue.
	 */
	private Vector parts;

	public ThrowComposite(Vector queue, Vector units, Vector frames, Vector trail, Vector extras, Camera camera, Creature attacker, Creature target, FrameCache cache, DamageTextManager damageText, byte side, byte targetPose, int amount, byte resultType, boolean primary, boolean showEffect, short sequence) {
		super(queue);
		this.extras = extras;
		// The single arrow instance handed to every child built below.
		Effect arrow = new ArrowEffect(cache, (byte)0);
		// Any facing other than 0 or 1 builds nothing here.
		if(attacker.getFacing() == 0) {
			int targetX = 0;
			int targetY = 0;
			// aim point on the target depends on its pose
			switch(targetPose) {
			case 0:
			case 1:
			case 4:
			case 5:
				// For poses 0, 1, 4 and 5 the arrow's getLayer() and getLife() set the X and Y
				// offsets, and then half of getHeight3() is added to Y.
				targetX = target.getX() - arrow.getLayer();
				targetY = target.getY() - arrow.getLife() + (target.getHeight3() >> 1);
				break;
			case 2:
				// Poses 2 and 3 aim 45 left of the target. With the target at (100, 50) and
				// height3 40 they give Y 49 and 45. Poses outside 0 to 5 leave the point at (0,
				// 0).
				targetX = target.getX() - 45;
				targetY = target.getY() + (target.getHeight3() >> 1) - 21;
				break;
			case 3:
				targetX = target.getX() - 45;
				targetY = target.getY() + (target.getHeight3() >> 1) - 25;
			}

			// Only unit classes 4 and 5 get an angle; other classes keep 0. The source point matches
			// the attacker front point used by SpriteAnimation, offset +5 and +16 or +18.
			int angle = 0;
			if(attacker.getUnitClass() == 4) {
				angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 16, targetX, targetY);
			} else if(attacker.getUnitClass() == 5) {
				angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 18, targetX, targetY);
			}

			this.parts = new Vector();
			// Duration is 30 here, against 40 in the ball variant. targetX and targetY become the
			// SpriteAnimation's origin, which is its final op point.
			this.parts.addElement(new SpriteAnimation(this.parts, frames, attacker, arrow, targetX, targetY, 30));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, targetPose, amount, resultType, primary, showEffect, (byte)32, new StateRecord[0], sequence));
		} else if(attacker.getFacing() == 1) {
			arrow.setState((byte)4);
			int targetX = 0;
			int targetY = 0;
			switch(targetPose) {
			case 0:
			case 1:
			case 4:
			case 5:
				targetX = target.getX() + target.getWidth3();
				targetY = target.getY() + (target.getHeight3() >> 1);
				break;
			case 2:
				// The net X offset is width3 + 12. Y is half the height minus 1 for pose 2, or
				// plus 7 for pose 3. A target at (100, 50) with width3 30 and height3 40 gives
				// (142, 69) or (142, 77).
				targetX = target.getX() + target.getWidth3() - 17 + 12 + 17;
				targetY = target.getY() + (target.getHeight3() >> 1) - 16 + 15;
				break;
			case 3:
				targetX = target.getX() + target.getWidth3() - 17 + 12 + 17;
				targetY = target.getY() + (target.getHeight3() >> 1) - 16 + 23;
			}

			// Facing 1 always computes an angle, starting 25 left of and 8 below the target
			// origin, whatever the unit class.
			int angle = AngleMath.angleBetween(target.getX() - 25, target.getY() + 8, targetX, targetY);
			this.parts = new Vector();
			this.parts.addElement(new SpriteAnimation(this.parts, frames, attacker, arrow, targetX, targetY, 30));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, targetPose, amount, resultType, primary, showEffect, (byte)32, new StateRecord[0], sequence));
		}

	}

	/**
	 * Partner variant: the target view gets pose 4, amount 0 and primary false. The amount and
	 * primary flag go to a BattleLayout for partner, with 0 and 20 as its last two arguments.
	 */
	public ThrowComposite(Vector queue, Vector units, Vector frames, Vector trail, Vector extras, Camera camera, Creature attacker, Creature target, FrameCache cache, DamageTextManager damageText, byte side, byte targetPose, int amount, byte resultType, boolean primary, boolean showEffect, short sequence, Creature partner) {
		super(queue);
		this.extras = extras;
		Effect arrow = new ArrowEffect(cache, (byte)0);
		if(attacker.getFacing() == 0) {
			int targetX = 0;
			int targetY = 0;
			switch(targetPose) {
			case 0:
			case 1:
			case 4:
			case 5:
				targetX = target.getX() - arrow.getLayer();
				targetY = target.getY() - arrow.getLife() + (target.getHeight3() >> 1);
				break;
			case 2:
				targetX = target.getX() - 45;
				targetY = target.getY() + (target.getHeight3() >> 1) - 21;
				break;
			case 3:
				targetX = target.getX() - 45;
				targetY = target.getY() + (target.getHeight3() >> 1) - 25;
			}

			int angle = 0;
			if(attacker.getUnitClass() == 4) {
				angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 16, targetX, targetY);
			} else if(attacker.getUnitClass() == 5) {
				angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 18, targetX, targetY);
			}

			this.parts = new Vector();
			this.parts.addElement(new SpriteAnimation(this.parts, frames, attacker, arrow, targetX, targetY, 30));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, (byte)4, 0, resultType, false, showEffect, (byte)32, new StateRecord[0], sequence));
			queue.addElement(new BattleLayout(queue, units, frames, trail, extras, attacker, partner, cache, damageText, side, (byte)2, amount, primary, (byte)0, (StateRecord[]) null, sequence, 0, 20));
		} else if(attacker.getFacing() == 1) {
			arrow.setState((byte)4);
			int targetX = 0;
			int targetY = 0;
			switch(targetPose) {
			case 0:
			case 1:
			case 4:
			case 5:
				targetX = target.getX() + target.getWidth3();
				targetY = target.getY() + (target.getHeight3() >> 1);
				break;
			case 2:
				targetX = target.getX() + target.getWidth3() - 17 + 12 + 17;
				targetY = target.getY() + (target.getHeight3() >> 1) - 16 + 15;
				break;
			case 3:
				targetX = target.getX() + target.getWidth3() - 17 + 12 + 17;
				targetY = target.getY() + (target.getHeight3() >> 1) - 16 + 23;
			}

			int angle = AngleMath.angleBetween(target.getX() - 25, target.getY() + 8, targetX, targetY);
			this.parts = new Vector();
			this.parts.addElement(new SpriteAnimation(this.parts, frames, attacker, arrow, targetX, targetY, 30));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, (byte)4, 0, resultType, false, showEffect, (byte)32, new StateRecord[0], sequence));
			this.parts.addElement(new BattleLayout(this.parts, units, frames, trail, extras, attacker, partner, cache, damageText, side, (byte)2, amount, primary, (byte)0, (StateRecord[]) null, sequence, 0, 20));
		}

	}

	/**
	 * Passes parts to extras, then queues this composite on the inherited items with 13.
	 */
	@Override
	void build() {
		this.addOp(this.extras, this.parts);
		this.addOp(this.items, this, 13);
	}
}
