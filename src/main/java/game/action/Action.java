/*
 * Base action with empty advance and fire. Subclasses override advance for per-tick work or fire
 * for one-shot effects.
 */
package game.action;

import game.Tickable;

public class Action implements Tickable {
	@Override
	public void advance() {
	}


	public void fire() {
	}

}
