/*
 * Picks random destinations for the player and sends it toward them. moveTowardTarget runs each
 * frame while the controller is active. Once the player stands still with no path, one of two
 * things happens. If the player is on the tracker's target, a random screen point becomes a map
 * cell, that cell is set as the follower's target and a path is searched. If the player is
 * elsewhere and its step queue is empty, it is placed straight onto the tracker's target. The
 * follower then advances on every call.
 */
package game.autobattle;

import app.engine.GameCanvas;
import app.map.BattleScene;
import app.map.GameMap;
import app.battle6.Interpolator;

public class TargetTracker {
	
	private short targetX;
	private short targetY;
 	private GameMap map;
    private PathFollower pathFollower;
    private short tileX;
    private short tileY;
    
    // Picks the map cell under a screen position (48 pixels per tile)
    private void locateTile(final int mouseY, final int mouseX) {
		try {
			// Each index is the pixel divided by 48 plus 3, narrowed to byte and clamped to the
			// cells array. For example, 100 gives 100 / 48 + 3 = 5. The first argument, mouseY,
			// indexes the second dimension.
			byte b = (byte) (mouseX / 48 + 3);
			byte b2 = (byte) (mouseY / 48 + 3);

			if (b < 0) {
				b = 0;
			}
			if (b2 < 0) {
				b2 = 0;
			}

			if (b > map.cells.length - 1) {
				b = (byte) (map.cells.length - 1);
			}
			if (b2 > map.cells[0].length - 1) {
				b2 = (byte) (map.cells[0].length - 1);
			}

			// The tile coordinates are read from the chosen cell itself, not derived from the
			// indices.
			this.tileX = (short) this.map.cells[b][b2].tileX;
			this.tileY = (short) this.map.cells[b][b2].tileY;
		} catch (Exception e) {
			// Any exception leads to another try with a fresh random point before the trace is
			// printed.
			this.locateTile(Interpolator.randomBetween(0, GameCanvas.screenWidth), Interpolator.randomBetween(0, GameCanvas.screenHeight));
            e.printStackTrace();
		}
	}
    
    public void moveTowardTarget() {
        // Does nothing until both the follower and the player's controller exist.
        if (this.pathFollower == null || BattleScene.player.controller == null) {
            return;
        }
        if (BattleScene.player.isStationary() && this.pathFollower.getPath() == null) {
            // The row is compared with targetX and the column with targetY.
            if (BattleScene.player.tileY == this.targetX && BattleScene.player.tileX == this.targetY) {
    			locateTile(Interpolator.randomBetween(0, GameCanvas.screenWidth), Interpolator.randomBetween(0, GameCanvas.screenHeight));
            	// The follower gets the random cell, row first. The tracker's own target is not
            	// changed, so it still holds the tile set by the controller.
            	this.pathFollower.setTarget(this.tileY, this.tileX);
                this.pathFollower.recomputePath();
            }
            else if (BattleScene.player.pathQueue.size() == 0) {
            	
            	// Reached only when the player is stationary, has no path, is off target and has
            	// no queued steps. It is put on the target tile with pixels at tile times 48 (tile
            	// 5 gives 240), its motion is zeroed and its queue cleared.
            	BattleScene.player.moveCancelled = true;
                BattleScene.player.tileY = this.targetX;
                BattleScene.player.tileX = this.targetY;
                BattleScene.player.pixelX = BattleScene.player.tileX * 48;
                BattleScene.player.pixelY = BattleScene.player.tileY * 48;
                BattleScene.player.moveX = 0;
                BattleScene.player.moveY = 0;
                BattleScene.player.pathQueue.removeAllElements();
            }
        }
        // Runs even after a new path was just computed, so the first step can be issued in the
        // same frame.
        this.pathFollower.advance();
    }
    
    public void setMap(final GameMap mapRef) {
        this.map = mapRef;
    }
    
    public void setTarget(final int targetX, final int targetY) {
        this.targetX = (short)targetX;
        this.targetY = (short)targetY;
    }
    
    public void setFollower(final PathFollower pathFollower) {
        this.pathFollower = pathFollower;
    }
}
