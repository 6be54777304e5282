/*
 * Moves a creature to a point in three phases held in state. In state 0 it steps toward targetX
 * and targetY as PointMover does. In state 1, for tile ids 47 to 58, it spends two ticks raising
 * positive limb and effect periods and nudging the creature by 2 on each axis. For other ids,
 * state 1 ends once the creature sits on the point. State 2 snaps the creature to its sprite
 * position and removes itself from list. targetX and targetY are public and are read on every tick
 * of state 0.
 */
package game.tasks;

import app.math.AngleMath;
import game.Tickable;
import game.battle2.Creature;
import game.effects2.Action;
import game.monster.MonsterSprite;
import game.MapUnit;
import java.util.Vector;

public class StateMover implements Tickable {
	public int targetX;
	public int targetY;

	
	private Vector list;
	private Creature target;
	
	private int delta;
	private int speed;
	private byte hits;
	
	private Action callback;
	
	
	private byte state;
	

	public StateMover(Vector list, Creature target, int targetX, int targetY, int speed) {
		init(list, target, targetX, targetY,speed);
	}
	
	private void addOne() {
		
		// Masking to the low byte compares the id as 0 to 255. The casts need target to be a
		// MapUnit whose action is a MonsterSprite.
		if ((target.getTileId() & 0xFF) >= 47 && (target.getTileId() & 0xFF) <= 58) {
			if (((MonsterSprite) ((MapUnit) target).actionSprite.action).getLimbPeriod() > 0) {
				((MonsterSprite) ((MapUnit) target).actionSprite.action).setLimbPeriod(((MonsterSprite) ((MapUnit) target).actionSprite.action).getLimbPeriod()+1);
			}
		}
	}

	
	
	private void init(Vector list, Creature target, int targetX, int targetY, int speed) {
		this.list = list;
		this.target = target;
		
		this.targetX = targetX;
		this.targetY = targetY;
		
		this.speed = speed;
		
		this.callback = callback;
	}
	private void addTwo() {
		if ((target.getTileId() & 0xFF) >= 47 && (target.getTileId() & 0xFF) <= 58) {
			if (((MonsterSprite) ((MapUnit) target).actionSprite.action).getEffectPeriod() > 0) {
				((MonsterSprite) ((MapUnit) target).actionSprite.action).setEffectPeriod(((MonsterSprite) ((MapUnit) target).actionSprite.action).getEffectPeriod()+2);
			}
		}
	}
	
	public void advance() {
		
		if(state == 0) {
			
			delta = AngleMath.angleBetween(targetX, targetY, target.getX(), target.getY());
			
			if(Math.abs(targetX - target.getX()) > speed) {
				target.setPosX(target.getX() - AngleMath.cosScaled(delta, speed));
			} else {
				target.setPosX(targetX);
			}
			
			if(Math.abs(targetY - target.getY()) > speed) {
				target.setPosY(target.getY() - AngleMath.sinScaled(delta, speed));
			} else {
				target.setPosY(targetY);
			}
			
			if((target.getX() == targetX) && (target.getY() == targetY)) {
				state = 1;
			}
		}
		else if (state == 1){
			if ((target.getTileId() & 0xFF) >= 47 && (target.getTileId() & 0xFF) <= 58) {
				
				
				// Starting from (100, 100), the two ticks leave the creature at (104, 104), and
				// state 2 follows on the next tick.
				if (hits < 2) {
				hits++;
				addOne();
				addTwo();
				target.setPosX(target.getX() + 2);
				target.setPosY(target.getY() + 2);
				}
			if (hits >= 2 ){
				
			state = 2;
				
			}	
			} else {
			if((target.getX() == targetX) && (target.getY() == targetY)) {
				if(callback != null) {
					callback.execute();
				}
			list.removeElement(this);
			}
				
			}
			
			
		}
		else if(state == 2){
			
			// Returns the creature to its sprite position, which undoes the state 1 nudges.
			target.setPosX(target.getSpriteX());
			target.setPosY(target.getSpriteY());
			if(callback != null) {
				callback.execute();
				}
			
			list.removeElement(this);
			
			
			
		}
		
	}
}
