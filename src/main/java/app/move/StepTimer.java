/*
 * WAITS GameManager.counter MILLISECONDS AFTER CONSTRUCTION, THEN HANDLES THE USERS IN pathSteps
 * ONCE: SEVERAL OPEN A ListPanel, A SINGLE ONE IS WALKED TO AS THE AutoWalker'S TARGET NPC. ANY
 * CALL TO onMove CANCELS THIS, AND ONE THAT COMES WITHIN THE DELAY RE-TARGETS THE WALKER AT THE
 * STORED CELL INSTEAD. state IS A BIT SET: BIT 1 MEANS ARMED, BIT 4 MEANS ALREADY FIRED.
 */
package app.move;

import app.game2.GameManager;
import app.game4.GameMain;
import app.map.GameMap;
import game.battle.GridMover;
import game.battle.RoomUser;
import game.battle.SceneController;
import game.battle.Squad;
import af.roster.ListPanel;
import game.sprite.Renderable;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class StepTimer implements WalkListener {
	private long lastStepTime;

	private byte state;

	private int delay = 0;

	private Squad player;

	private Vector pathSteps;

	private SceneController direction;

	private GameMap game;

	private AutoWalker controller;

	private int stepX;

	private int stepY;

	public StepTimer(Squad player, GridMover listener, GameMap gameState, Hashtable worldTable, int stepX, int stepY, Vector pathSteps, SceneController direction, AutoWalker controller) {
		this.player = player;
		this.pathSteps = pathSteps;
		this.direction = direction;
		game = gameState;
		this.controller = controller;
		this.stepX = stepX;
		this.stepY = stepY;
		start();
		setLastTime(System.currentTimeMillis());
		delay = GameManager.counter;
	}

	// ONCE THE DELAY HAS PASSED, WALK TO OR LIST THE TAPPED USERS
	private void checkStep() {
		// BIT 4 IS SET BEFORE ANYTHING ELSE, SO THIS BODY RUNS AT MOST ONCE; lastStepTime BECOMES
		// 0 SO A LATER onMove NO LONGER FALLS WITHIN THE DELAY.
		if ((state & 0x1) == 1 && (state & 0x4) == 0 && System.currentTimeMillis() - lastStepTime >= delay) {
			state |= 0x4;
			lastStepTime = 0L;
			if (pathSteps.size() > 1) {
				if (player.roomGroup != null) {
					// A SQUAD IN A ROOM GROUP THAT IS NOT ITS FIRST MEMBER OPENS THE LIST ONLY
					// WHEN THE FIRST USER IS AT MOST ONE CELL AWAY.
					if (player.userId != player.roomGroup.getMemberAt(0).userId) {
						if (Math.abs(player.tileX - ((RoomUser) pathSteps.firstElement()).tileX) + Math.abs(player.tileY - ((RoomUser) pathSteps.firstElement()).tileY) <= 1) {
							controller.setTarget(stepX, stepY);
							GameMain.pushScreen(new ListPanel(pathSteps, controller));
						}
					} else {
						controller.setTarget(stepX, stepY);
						GameMain.pushScreen(new ListPanel(pathSteps, controller));
					}
				} else {
					controller.setTarget(stepX, stepY);
					GameMain.pushScreen(new ListPanel(pathSteps, controller));
				}
			} else if (pathSteps.size() == 1) {
				// A NON-FIRST GROUP MEMBER USES MODE 1, SO THE WALK ENDS ON ANY STEP THAT LEAVES
				// THE USER ADJACENT.
				if (player.roomGroup != null && player.userId != player.roomGroup.getMemberAt(0).userId) {
					controller.setMode(1);
				}
				controller.setTargetNpc((RoomUser) pathSteps.elementAt(0));
				controller.setTarget(stepX, stepY);
				controller.computePath();
				if (controller.getPath() == null) {
					// WITHOUT A PATH THE DISTANCE DECIDES: 2 FACES THE USER AND FINISHES AT ONCE,
					// MORE THAN 2 TRIES THE CELL IN FRONT OF THE USER, AND 0 OR 1 DOES NOTHING.
					int mode = Math.abs(player.tileX - controller.getTargetNpc().tileX) + Math.abs(player.tileY - controller.getTargetNpc().tileY);
					if (mode == 2) {
						try {
							controller.reactToMove(controller.getTargetNpc().tileY, controller.getTargetNpc().tileX);
							controller.finishAction();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (mode > 2) {
						moveAlong();
					}
				}
			}
		}
	}

	// STEP ONE CELL IN THE USER'S FACING DIRECTION AND WALK THERE IF THE CELL HOLDS A GROUP 5 OBJECT
	private void moveAlong() {
		// E.G. A USER WITH state 3 GIVES OFFSET {0, 1}, SO stepY GROWS BY ONE; THE WALK THERE IS
		// SET UP ONLY WHEN THE FIRST OBJECT FOUND IS GROUP 5.
		byte[] direction = directionOf((RoomUser) pathSteps.elementAt(0));
		stepX += direction[0];
		stepY += direction[1];
		Vector ids = new Vector();
		game.collectObjectsAt(ids, player, stepX, stepY);
		if (!ids.isEmpty()) {
			if (((Renderable) ids.elementAt(0)).getGroup() == 5) {
				controller.setTargetNpc(null);
				controller.setTarget(stepX, stepY);
				controller.computePath();
				controller.setMode(4);
				controller.setPendingAction((Renderable) pathSteps.elementAt(0));
			}
		} else {
			GameMain.skipAsset("isEmpty");
		}
	}

	public void start() {
		state = 1;
	}

	@Override
	public void onEvent(byte eventType) {}

	public void setLastTime(long timestamp) {
		lastStepTime = timestamp;
	}

	/**
	 * UNLISTED STATES RETURN {0, 0}; STATES n AND n+4 GIVE THE SAME OFFSET.
	 */
	public byte[] directionOf(RoomUser user) {
		GameMain.skipAsset(user.state + "_npc.dir");
		byte[] offset = {0, 0};
		switch (user.state) {
		case 1:
		case 5:
			offset[0] = 1;
			break;
		case 2:
		case 6 :
			offset[1] = -1;
			break;
		case 3:
		case 7:
			offset[1] = 1;
			break;
		case 4:
		case 8:
			offset[0] = -1;
			break;
		}
		return offset;
	}

	public void stop() {
		state = 2;
	}

	@Override
	public void onMove(int x, int y) {
		// stop CLEARS THE ARMED BIT, SO checkStep NEVER FIRES AFTER A MOVE.
		stop();
		if (state == 2 && System.currentTimeMillis() - lastStepTime < delay) {
			controller.setTarget(stepX, stepY);
			controller.computePath();
		}
	}

	@Override
	public void onStop(int x, int y) {}

	@Override
	public void update() {
		checkStep();
	}
}
