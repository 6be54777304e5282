package game.pathing;

import java.util.Vector;


public class UpdateQueue {
    
	private Vector sprites;
	
	public UpdateQueue() { 
		sprites = new Vector();
	}
	
	/**
	 * The sprite is both kept in this queue's vector and pushed on the screen stack, where it takes
	 * the input while the walk runs.
	 */
	public void addSprite() {
		app.game4.GameMain.pushScreen(new ScheduledSprite(sprites));
	}
	
	public void updateAll() {
		if (!sprites.isEmpty()) {
	        // Walks backwards because release may remove the element from the vector.
	        for (int i = sprites.size() - 1; i >= 0; i--) {
	            ((ScheduledSprite)sprites.elementAt(i)).release();
	        }
	    }
	}
}
