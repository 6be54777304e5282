/*
 * Builds one ball-throw attack as a small group of painters that share a single ArrowEffect. Each
 * constructor picks an aim point on the target from the attacker's facing (0 or 1) and the
 * target's pose. It then fills parts with a BallEffect, which gets that point and duration 40 for
 * the arrow, and a BattleUnitView, which gets the same arrow, point and an angle. The second
 * constructor also builds a BattleLayout for a partner creature. build hands parts to extras and
 * then queues this composite itself.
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

public class BallComposite extends AbstractPainter {
	/**
	 * The caller supplies this Vector; build() passes parts to it.
	 */
	private Vector extras;
	/**
	 * Child painters built by the constructor; each child is given this same Vector as its own
	 * queue.
	 */
	private Vector parts;

	public BallComposite(Vector queue, Vector units, Vector frames, Vector trail, Vector extras, Camera camera, Creature attacker, Creature target, FrameCache cache, DamageTextManager damageText, byte side, byte targetPose, int amount, byte resultType, boolean primary, boolean showBall, short sequence) {
		super(queue);
		this.extras = extras;
		this.parts = new Vector();
		// One arrow instance is shared by both children, so BallEffect and BattleUnitView act on
		// the same object.
		Effect arrow = new ArrowEffect(cache, (byte)0);
		// Only facings 0 and 1 are handled; any other facing leaves parts empty and the arrow
		// unused.
		if(attacker.getFacing() == 0) {
			int targetX = 0;
			int targetY = 0;
			// aim point on the target depends on its pose
			switch(targetPose) {
			case 0:
			case 1:
			case 4:
			case 5:
				// Here the offsets come from the arrow itself: its getLayer() is taken off X, its
				// getLife() is taken off Y, and then half of getHeight3() (shifted right by one)
				// is added.
				targetX = target.getX() - arrow.getLayer();
				targetY = target.getY() - arrow.getLife() + (target.getHeight3() >> 1);
				break;
			case 2:
				// Poses 2 and 3 both aim 45 left of the target and differ only in Y. With the
				// target at (100, 50) and height3 40, pose 2 gives (55, 49) and pose 3 gives (55,
				// 45). A pose outside 0 to 5 matches no case and leaves the point at (0, 0).
				targetX = target.getX() - 45;
				targetY = target.getY() + (target.getHeight3() >> 1) - 21;
				break;
			case 3:
				targetX = target.getX() - 45;
				targetY = target.getY() + (target.getHeight3() >> 1) - 25;
			}

			// The angle runs from a point 5 right of and 16 below the target origin to the aim
			// point, and it is handed to BattleUnitView.
			int angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 16, targetX, targetY);
			// The aim point goes into BallEffect's startX and startY arguments, and 40 goes in as
			// its duration.
			this.parts.addElement(new BallEffect(this.parts, frames, trail, camera, cache, attacker, arrow, targetX, targetY, 40, showBall));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, targetPose, amount, resultType, primary, showBall, (byte)32, new StateRecord[0], sequence));
		} else if(attacker.getFacing() == 1) {
			// For facing 1 the arrow is switched to state 4 before it is handed to the children.
			arrow.setState((byte)4);
			int targetX = 0;
			int targetY = 0;
			switch(targetPose) {
			case 0:
			case 1:
			case 4:
			case 5:
				// Poses 0, 1, 4 and 5 aim at the target's right edge at half height, for example
				// (130, 70) for a target at (100, 50) with width3 30 and height3 40.
				targetX = target.getX() + target.getWidth3();
				targetY = target.getY() + (target.getHeight3() >> 1);
				break;
			case 2:
				// The -17 and +17 cancel, so X is width3 + 12 right of the target. Y is half the
				// height minus 1 for pose 2, or plus 7 for pose 3. With the same target this gives
				// (142, 69) or (142, 77).
				targetX = target.getX() + target.getWidth3() - 17 + 12 + 17;
				targetY = target.getY() + (target.getHeight3() >> 1) - 16 + 15;
				break;
			case 3:
				targetX = target.getX() + target.getWidth3() - 17 + 12 + 17;
				targetY = target.getY() + (target.getHeight3() >> 1) - 16 + 23;
			}

			// For facing 1 the angle starts 25 left of and 8 below the target origin.
			int angle = AngleMath.angleBetween(target.getX() - 25, target.getY() + 8, targetX, targetY);
			this.parts.addElement(new BallEffect(this.parts, frames, trail, camera, cache, attacker, arrow, targetX, targetY, 40, showBall));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, targetPose, amount, resultType, primary, showBall, (byte)32, new StateRecord[0], sequence));
		}

	}

	/**
	 * Partner variant: the arrow and aim point are computed the same way. The target view gets
	 * pose 4, amount 0 and primary false, while the real amount and primary flag go to a
	 * BattleLayout built for partner.
	 */
	public BallComposite(Vector queue, Vector units, Vector frames, Vector trail, Vector extras, Camera camera, Creature attacker, Creature target, FrameCache cache, DamageTextManager damageText, byte side, byte targetPose, int amount, byte resultType, boolean primary, boolean showBall, short sequence, Creature partner) {
		super(queue);
		this.extras = extras;
		this.parts = new Vector();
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

			int angle = AngleMath.angleBetween(target.getX() + 5, target.getY() + 16, targetX, targetY);
			this.parts.addElement(new BallEffect(this.parts, frames, trail, camera, cache, attacker, arrow, targetX, targetY, 40, showBall));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, (byte)4, 0, resultType, false, showBall, (byte)32, new StateRecord[0], sequence));
			this.parts.addElement(new BattleLayout(this.parts, units, frames, trail, extras, attacker, partner, cache, damageText, side, (byte)2, amount, primary, (byte)0, (StateRecord[]) null, sequence, 0, 20));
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
			this.parts.addElement(new BallEffect(this.parts, frames, trail, camera, cache, attacker, arrow, targetX, targetY, 40, showBall));
			this.parts.addElement(new BattleUnitView(this.parts, units, frames, trail, extras, camera, attacker, target, cache, damageText, arrow, targetX, targetY, angle, side, (byte)4, 0, resultType, false, showBall, (byte)32, new StateRecord[0], sequence));
			queue.addElement(new BattleLayout(queue, units, frames, trail, extras, attacker, partner, cache, damageText, side, (byte)2, amount, primary, (byte)0, (StateRecord[]) null, sequence, 0, 20));
		}

	}

	/**
	 * Queues two ops on the inherited lists: parts goes to extras, then this composite goes into
	 * items with 13.
	 */
	@Override
	void build() {
		this.addOp(this.extras, this.parts);
		this.addOp(this.items, this, 13);
	}
}
