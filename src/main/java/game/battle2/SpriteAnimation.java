/*
 * Drives the shared arrow effect through four ops tied to the actor's attack animation: it is
 * placed at a front point, then a back point, then the front point again, and finally queued with
 * the origin point and duration. Both the constructor and build choose by facing, first loading
 * and then playing animation 12 or 17. ThrowComposite supplies the target aim point as origin and
 * 30 as duration.
 */
package game.battle2;

import java.util.Vector;

import game.battle2.Creature;
import game.effect2.Effect;

public class SpriteAnimation extends AbstractPainter {
	private Vector frames;
	private Creature actor;
	private Effect painter;
	private int originX;
	private int originY;
	private int duration;
	private byte flagA;
	private byte flagB;

	public SpriteAnimation(Vector queue, Vector frames, Creature actor, Effect painter, int originX, int originY, int duration) {
		super(queue);
		this.frames = frames;
		this.actor = actor;
		this.painter = painter;
		this.originX = originX;
		this.originY = originY;
		this.duration = duration;
		this.flagA = flagA;
		this.flagB = flagB;
		if(actor.getFacing() == 0) {
			actor.loadSprite(12);
		} else if(actor.getFacing() == 1) {
			actor.loadSprite(17);
		}

	}

	@Override
	void build() {
		if(this.actor.getFacing() == 0) {
			// Facing 0 example: an actor at (40, 60) with unit class 4 gives front (45, 76), back
			// (35, 71) and depth 360.
			byte firstOp = 3;
			byte secondOp = 7;
			byte thirdOp = 11;
			byte lastOp = 13;
			int frontX = this.actor.getX() + 5;
			int frontY = 0;
			int backX = this.actor.getX() - 5;
			int backY = this.actor.getY() + 11;
			// frontY stays 0 for unit classes other than 4 and 5.
			if(this.actor.getUnitClass() == 4) {
				frontY = this.actor.getY() + 16;
			} else if(this.actor.getUnitClass() == 5) {
				frontY = this.actor.getY() + 18;
			}

			this.actor.playAnimation(12);
			this.painter.setDepth(this.actor.getY() + 300);
			this.addOp(this.items, this.frames, this.painter, firstOp, frontX, frontY);
			this.addOp(this.items, this.painter, secondOp, backX, backY);
			this.addOp(this.items, this.painter, thirdOp, frontX, frontY);
			this.addOp(this.items, this.painter, lastOp, this.originX, this.originY, this.duration, false);
		} else if(this.actor.getFacing() == 1) {
			byte firstOp = 3;
			byte secondOp = 7;
			byte thirdOp = 11;
			byte lastOp = 13;
			// Facing 1 example: an actor at (40, 60) gives front (15, 68), back (25, 72) and depth
			// 98; unit class plays no part in this branch.
			int frontX = this.actor.getX() - 25;
			int frontY = this.actor.getY() + 8;
			int backX = this.actor.getX() - 15;
			int backY = this.actor.getY() + 12;
			this.actor.playAnimation(17);
			this.painter.setDepth(this.actor.getY() + 38);
			this.addOp(this.items, this.frames, this.painter, firstOp, frontX, frontY);
			this.addOp(this.items, this.painter, secondOp, backX, backY);
			this.addOp(this.items, this.painter, thirdOp, frontX, frontY);
			this.addOp(this.items, this.painter, lastOp, this.originX, this.originY, this.duration, false);
		}

	}
}
