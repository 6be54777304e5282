/*
 * Steps a creature back along the angle from its sprite position to its current position, one
 * fixed step every interval ticks. After maxBounces steps it runs the optional callback and
 * removes itself from list. The angle and both steps are fixed in the constructor.
 */
package game.tasks;

import app.math.AngleMath;
import game.Tickable;
import game.battle2.Creature;
import game.effects2.Action;
import java.util.Vector;

public class Bouncer implements Tickable {
	private int tick;
	private int interval;
	
	private Action callback;
	private Vector list;

	private Creature target;
	
	private int bounces;
	private byte maxBounces;
	
	private int distance;
	private int speed;
	
	private byte dx;
	private byte dy;
	
	public Bouncer(Vector list, Action callback, Creature target, int interval, int maxBounces, int speed) {
		this.list = list;
		this.callback = callback;
		this.interval = interval;
		this.maxBounces = (byte) maxBounces;
		
		this.target = target;
		
		distance = AngleMath.angleBetween(target.getSpriteX(), target.getSpriteY(), target.getX(), target.getY());
		this.speed = speed;
		// Both steps keep their sign, so each move goes back along that angle. Byte storage wraps
		// values over 127, as does maxBounces.
		dx = (byte) AngleMath.cosScaled(distance, this.speed);
		dy = (byte) AngleMath.sinScaled(distance, this.speed);
		
		
	}
	
	public void advance() {
		tick++;		
		// With interval 3 the target moves on ticks 3, 6 and 9. An interval of 1 or less moves it
		// every tick.
		if(tick >= interval) {
			target.setPosX(target.getX() - dx);
			target.setPosY(target.getY() - dy);

			tick = 0;
			bounces++;
			
			// The count is checked after the move, so a maxBounces of 1 or less ends after one
			// move.
			if(bounces >= maxBounces) {
				if(callback != null) {
					callback.execute();
				}
				list.removeElement(this);
			}
		} 
	}
}
