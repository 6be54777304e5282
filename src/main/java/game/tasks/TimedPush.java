/*
 * Pushes an effect a fixed step each tick along an angle set at construction, subtracting the
 * AngleMath step scaled by power. It removes itself from list after duration ticks, and a duration
 * of 1 or less still makes one move. There is no callback.
 */
package game.tasks;

import app.math.AngleMath;
import game.Tickable;
import game.effect2.Effect;
import java.util.Vector;

public class TimedPush implements Tickable {
	private int count;
	private Vector list;

	private Effect actor;
	
	private int angle;
	private int power;
	private int duration;

	public TimedPush(Vector list, Effect actor, int angle, int power, int duration) {
		this.list = list;
		
		this.actor = actor;
		
		this.angle = angle;
		this.power = power;
		this.duration = duration;
	}

	public void advance() {
		actor.setX(actor.getX() - AngleMath.cosScaled(angle, power));
		actor.setY(actor.getY() - AngleMath.sinScaled(angle, power));
		
		count++;
		if(count >= duration) {
			list.removeElement(this);
		}
	}
}
