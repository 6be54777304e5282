/*
 * Polls an effect on each tick. Once the effect reports finished, removes it from the collision
 * and sprite lists and removes this action from the owner list so polling stops.
 */
package game.action;

import java.util.Vector;

import game.effect2.Effect;

public class RemoveWhenDoneAction extends Action {
	private Vector owners;
	private Vector collisions;
	private Vector sprites;
	private Effect item;

	public RemoveWhenDoneAction(Vector owners, Vector collisions, Vector sprites, Effect item) {
		this.owners = owners;
		this.collisions = collisions;
		this.sprites = sprites;
		this.item = item;
	}

	@Override
	public void advance() {
		if (item.isFinished()) {
			this.collisions.removeElement(item);
			this.sprites.removeElement(item);
			this.owners.removeElement(this);
		}
	}
}
