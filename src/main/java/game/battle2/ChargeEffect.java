/*
 * Plays the actor's animation for its facing (9 or 14), then queues removeOp with from, to and
 * path.
 */
package game.battle2;

import java.util.Vector;

import game.battle2.Creature;
import game.effect2.GlowEffect;

public class ChargeEffect extends AbstractPainter {
	private Vector from;
	private Vector to;
	private Creature actor;
	private GlowEffect path;

	public ChargeEffect(Vector queue, Vector from, Vector to, Creature actor, GlowEffect path) {
		super(queue);
		this.from = from;
		this.to = to;
		this.actor = actor;
		this.path = path;
	}

	@Override
	void build() {
		// A facing other than 0 or 1 plays nothing but still reaches removeOp.
		if(this.actor.getFacing() == 0) {
			this.actor.playAnimation(9);
		} else if(this.actor.getFacing() == 1) {
			this.actor.playAnimation(14);
		}

		this.removeOp(this.from, this.to, this.path);
	}
}
