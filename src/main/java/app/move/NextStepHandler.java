/*
 * PLANS A WALK TO AN OBJECT AS SOON AS IT IS BUILT: THE CONSTRUCTOR STORES ITS ARGUMENTS AND CALLS
 * start, WHICH GIVES THE AutoWalker THE TARGET CELL AND THE FIRST OBJECT IN steps AS THE PENDING
 * ACTION, COMPUTES A PATH, AND MAY ACT AT ONCE WHEN THE SQUAD IS ALREADY NEXT TO IT.
 */
package app.move;

import game.sprite.Renderable;
import java.io.IOException;
import java.util.Vector;

public class NextStepHandler implements WalkListener {
	private AutoWalker walker;

	private int targetX;

	private int targetY;

	private Vector steps;

	public NextStepHandler(Vector steps, AutoWalker walker, int targetX, int targetY) {
		this.walker = walker;
		this.targetX = targetX;
		this.targetY = targetY;
		this.steps = steps;
		start();
	}

	private void tryStep(Renderable target) {
		// RUNS WITH NO PATH OR A ONE-STEP PATH; targetX IS PASSED AS THE ROW, SO IT IS COMPARED
		// WITH tileY.
		if (walker.getPath() == null || walker.getPath() != null && walker.getPath().length == 2) {
			switch (target.getGroup()) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 13:
			case 14:
			case 15:
			case 16:
				if (Math.abs(walker.getPlayer().tileX - targetY) + Math.abs(walker.getPlayer().tileY - targetX) == 1) {
					try {
						walker.clearPath();
						walker.reactToMove(targetX, targetY);
						walker.applyAction();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	public void start() {
		Renderable target = (Renderable) steps.elementAt(0);
		walker.setTarget(targetX, targetY);
		walker.setPendingAction(target);
		walker.computePath();
		tryStep(target);
	}

	@Override
	public void update() {}

	@Override
	public void onMove(int x, int y) {}

	@Override
	public void onStop(int x, int y) {}

	@Override
	public void onEvent(byte eventType) {}
}
