package game.pathing;

import java.util.Vector;

import app.engine.Component;

/**
 * Adds itself to the given vector on construction, so the owning queue can release every sprite it
 * created.
 */
public class ScheduledSprite extends Component {
	
	public ScheduledSprite(Vector vect) {
        vect.addElement(this);
    }
    
    public boolean isPersistent() {
        return false;
    }
    
    public void release() {
    	// Releasing takes this input blocker off the screen stack.
    	app.game4.GameMain.removeScreen(this);
    }
}
