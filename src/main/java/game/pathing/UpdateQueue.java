package game.pathing;

import java.util.Vector;

import game.Tickable;

public class UpdateQueue {
    
	private Vector sprites;
	
	public UpdateQueue() { 
		sprites = new Vector();
	}
	
	/**
	 * The sprite is both kept in this queue's vector and registered globally.
	 */
	public void addSprite() {
		app.game4.GameMain.register(new ScheduledSprite(sprites));
	}
	
	public void updateAll() {
		if (!sprites.isEmpty()) {
	        // Walks backwards because release may remove the element from the vector.
	        for (int i = sprites.size() - 1; i >= 0; i--) {
	            ((Tickable)sprites.elementAt(i)).release();
	        }
	    }
	}
}
