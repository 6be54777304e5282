/*
 * Action that, when executed, adds a number through the renderer or passes a draw call to a target
 * creature. Which of these it does is fixed by the constructor that built it. Two modes place the
 * number at the given x and y. The other two centre it on the target's box, which is read at
 * execute time. Modes with a target also branch on frame: 0 and 1 call drawWithCombatants, while
 * 4, 5, 7 and 8 add a styled number for delay and add the negated delay to the target's move
 * steps.
 */
package game.effects2;

import game.DamageTextManager;
import game.MathUtil;
import game.battle2.Creature;

public class ArrowSprite implements Action {
	private DamageTextManager renderer;
	private Creature target;

	private int x;
	private int y;
	private int size;
	private int frame;
	private int delay;
	
	/**
	 * Set only by the constructor. Modes 1 and 2 add a plain number, and modes 0 and 3 branch on
	 * frame. Modes 1 and 0 use x and y, while 2 and 3 centre on target.
	 */
	private byte mode;

	public ArrowSprite(DamageTextManager renderer, int x, int y, int size,
			int frame) {
		this.renderer = renderer;
		this.x = x;
		this.y = y;
		this.size = size;
		this.frame = frame;

		mode = 1;
	}

	public ArrowSprite(DamageTextManager renderer, int delay, int x, int y, int size,
			int frame, Creature target) {
		this.renderer = renderer;
		this.delay = delay;
		this.x = x;
		this.y = y;
		this.size = size;
		this.frame = frame;
		this.target = target;
		
		mode = 0;
	}
	
	public ArrowSprite(DamageTextManager renderer, int delay, int size, int frame,
			Creature target) {
		this.renderer = renderer;
		this.delay = delay;
		this.size = size;
		this.frame = frame;
		this.target = target;

		mode = 3;
	}

	public ArrowSprite(DamageTextManager renderer, int size, int frame,
			Creature target) {
		this.renderer = renderer;
		this.size = size;
		this.frame = frame;
		this.target = target;
			
		mode = 2;
	}

	public void execute() {
		switch(mode) {
		case 0:
			// Any frame value other than 0, 1, 4, 5, 7 or 8 makes execute do nothing.
			switch (frame) {
				case 0:
				case 1:
					target.drawWithCombatants(renderer, delay, frame);
					break;

				case 4:
				case 5:
					renderer.addStyledNumber(delay, x, y, size, -MathUtil.randomRange(6, 8), frame);
					target.addMoveSteps(-delay);
					break;

				case 7:
				case 8:
					renderer.addStyledNumber(delay, x, y, size, -MathUtil.randomRange(6, 8), frame);
					target.addMoveSteps(-delay);
					break;
			}
			break;
		case 1:
			renderer.addNumber(x, y, size, -MathUtil.randomRange(6, 8), frame);
			break;
		case 2:
			// The shift halves the size to find the centre: x 40 with width3 30 gives 55.
			renderer.addNumber(target.getX() + (target.getWidth3() >> 1), target.getY() + (target.getHeight3() >> 1),
					size, -MathUtil.randomRange(6, 8), frame);
			break;
		case 3:
			switch (frame) {
				case 0:
				case 1:
					target.drawWithCombatants(renderer, delay, frame);
					break;

				case 4:
				case 5:
					renderer.addStyledNumber(delay, target.getX() + (target.getWidth3() >> 1), target.getY()
							+ (target.getHeight3() >> 1), size, -MathUtil.randomRange(6, 8), frame);
					target.addMoveSteps(-delay);
					break;

				case 7:
				case 8:
					renderer.addStyledNumber(delay, target.getX() + (target.getWidth3() >> 1), target.getY()
							+ (target.getHeight3() >> 1), size, -MathUtil.randomRange(6, 8), frame);
					target.addMoveSteps(-delay);
					break;
			}
			break;
		}
	}
}
