/*
 * Polls actor's status each tick, and on the first tick it equals frame runs the optional callback
 * and removes itself from list. A status that never equals frame leaves it in list.
 */
package game.tasks;

import game.Tickable;
import game.effect2.Effect;
import game.effects2.Action;
import java.util.Vector;

public class FrameWatcher implements Tickable {
	private Vector list;
	private Action callback;
	
	private Effect actor;
	
	private byte frame;

	public FrameWatcher(Vector list, Action callback, Effect actor, byte frame) {
		this.list = list;
		this.callback = callback;
		
		this.actor = actor;
		
		this.frame = frame;
	}

	public void advance() {
        // Prints frame and the status to standard output on every tick.
        System.out.println(frame + " effect.geFrame() " +actor.getStatus());
		if(actor.getStatus() == frame) {
			if(callback != null) {
				callback.execute();
			}
			list.removeElement(this);
		}
	}
}
