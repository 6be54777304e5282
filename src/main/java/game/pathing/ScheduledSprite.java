package game.pathing;

import java.util.Vector;

import app.engine.Component;

/**
 * Adds itself to the given vector on construction, so the owning queue can release every sprite it
 * created.
 */
public class ScheduledSprite extends Component implements app.proto.core.logic.base.tasks.Tickable {
	
	public ScheduledSprite(Vector vect) {
        vect.addElement(this);
    }
    
    @Override
    public boolean isPersistent() {
        return false;
    }
    
    @Override
    public void release() {
    	// Releasing unregisters this sprite from the game's global registry.
    	app.game4.GameMain.unregister(this);
    }
}
