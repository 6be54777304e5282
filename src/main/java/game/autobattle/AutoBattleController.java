/*
 * Runs auto-battle once per frame. While the static enabled flag is set, the first update builds
 * the TargetTracker, PathFollower and StepMover chain. Before doing so it stops manual input,
 * pathing and any battle controller, and it seeds the target with the player's current tile. The
 * tracker only moves while active is also true. Disabling drops the chain, so the next enabled
 * update builds it again. draw handles the banner on its own, governed by the static uiEnabled
 * flag.
 */
package game.autobattle;

import app.map.BattleScene;
import app.map.GameMap;
import game.battle.SceneController;

import javax.graphics.Graphics;

public class AutoBattleController {
	
	private boolean active;
 	private GameMap        map;
    private SceneController view;
    private TargetTracker targetTracker;
    private PathFollower pathFollower;
    private StepMover stepper;
    private AutoBattleBanner banner;
	
    /**
     * These flags are static, so one switch governs every controller instance, and update reads
     * the flag on each call.
     */
    private static boolean enabled;
    private static boolean uiEnabled;
    
	public AutoBattleController() {
	}
	
	public AutoBattleController(final GameMap map, final SceneController view) {
		this.map = map;
		this.view = view;
	}

	public static void setEnabled(final boolean b) {
        enabled = b;
    }
    
    public static void setUiEnabled(final boolean uiEnabled) {
        AutoBattleController.uiEnabled = uiEnabled;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static boolean isUiEnabled() {
        return uiEnabled;
    }
    
    public void update() {
        if (isEnabled()) {
            // A null tracker means the chain is not built yet. reset nulls it, so enabling again
            // repeats this whole setup, including stopping the battle controller.
            if (this.targetTracker == null) {
            	this.view.resetInputHandler();
                this.view.cancelPathing();
                if (this.view.getBattleController() != null) {
                	this.view.getBattleController().stop();
                }
                this.targetTracker = new TargetTracker();
                this.stepper = new StepMover(this.map, this.view);
                this.pathFollower = new PathFollower(this.map, this.stepper);
                this.targetTracker.setMap(this.map);
                this.targetTracker.setFollower(this.pathFollower);
                this.banner = new AutoBattleBanner("● 自动战斗");
                // Passes tileY as the tracker's targetX and tileX as its targetY. The tracker
                // compares them in the same swapped order, so the player counts as on target while
                // still standing here.
                this.targetTracker.setTarget(BattleScene.player.tileY, BattleScene.player.tileX);
            }
            if (this.active) {
                this.targetTracker.moveTowardTarget();
            }
        }
        else {
            this.reset();
        }
    }
    
    /**
     * Ignored until update has built the tracker. Arguments pass through unchanged, so callers
     * must give the row first and the column second.
     */
    public void setTarget(final int targetX, final int targetY) {
        if (this.targetTracker != null) {
            this.targetTracker.setTarget(targetX, targetY);
        }
    }
    
    public void draw(final Graphics graphics) {
        if (isUiEnabled()) {
            if (this.banner == null) {
                this.banner = new AutoBattleBanner("● 自动战斗");
            }
            this.banner.draw(graphics);
        }else {
            // Dropping the banner here means a fresh one, with its blink count back at zero, is
            // created the next time the UI is enabled.
            this.banner = null;
        }
    }
    
    /**
     * Only the movement chain is discarded. The banner and the active flag are left as they are.
     */
    public void reset() {
        this.targetTracker = null;
        this.pathFollower = null;
        this.stepper = null;
    }
    
    /**
     * Clears the follower's current path and index. The next advance then does nothing until
     * recomputePath supplies a path.
     */
    public void stepFollower() {
        if (this.pathFollower != null) {
            this.pathFollower.reset();
        }
    }
    
    public void setActive(final boolean active) {
        this.active = active;
    }
}
