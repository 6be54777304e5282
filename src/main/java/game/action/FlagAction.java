/*
 * When fired, sets the creature's inactive flag to the value given at construction; advance does
 * nothing.
 */
package game.action;

import game.battle2.Creature;

public class FlagAction extends Action {
	private Creature target;
	private boolean flag;

	public FlagAction(Creature target, boolean flag) {
		this.target = target;
		this.flag = flag;
	}

	@Override
	public void fire() {
		target.setInactive(flag);
	}
}
