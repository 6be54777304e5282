/*
 * Plays the actor's throw animation and queues ops on the shared arrow effect. The arrow is placed
 * at a point beside the actor and then given an end point and a duration, while a separate ball
 * sprite is posted to the trail list. The constructor loads sprite 32 or 33 by facing, and build
 * reads the facing again and plays the matching animation.
 */
package game.battle2;

import java.util.Vector;

import app.FrameCache;
import game.battle2.Creature;
import game.Camera;
import game.Sprite;
import game.effect2.AnimatedSprite2;
import game.effect2.Effect;

public class BallEffect extends AbstractPainter {
	private Vector frames;
	private Vector trail;
	private Camera stage;
	private Creature actor;
	private Effect painter;
	private Effect ballSprite;
	private int startX;
	private int startY;
	private int duration;
	private byte flagA;
	private byte flagB;
	private boolean showBall;

	public BallEffect(Vector queue, Vector frames, Vector trail, Camera stage, FrameCache cache, Creature actor, Effect painter, int startX, int startY, int duration, boolean showBall) {
		super(queue);
		this.frames = frames;
		this.trail = trail;
		this.stage = stage;
		this.actor = actor;
		this.painter = painter;
		this.startX = startX;
		this.startY = startY;
		// Despite their names, startX and startY are the end point of the arrow's second op.
		// BallComposite passes its aim point here.
		this.duration = duration;
		this.flagA = flagA;
		this.flagB = flagB;
		this.showBall = showBall;
		// The ball sprite is built from the cache with 3 and 1 and given alpha 3. build queues it
		// on trail, not on frames.
		this.ballSprite = new AnimatedSprite2(cache, "ball", 3, 1);
		this.ballSprite.setAlpha(3);
		if(actor.getFacing() == 0) {
			actor.loadSprite(32);
		} else if(actor.getFacing() == 1) {
			actor.loadSprite(33);
		}

	}

	@Override
	void build() {
		// With showBall false the arrow is not queued on stage with 10, but the throw ops below
		// still run.
		if(this.showBall) {
			this.addOp(this.items, this.stage, (Sprite)this.painter, 10);
		}

		if(this.actor.getFacing() == 0) {
			byte firstOp = 3;
			byte secondOp = 9;
			byte ballFirstOp = 3;
			byte ballSecondOp = 9;
			// Facing 0 example: an actor at (40, 60) gives an arrow start of (47, 74), a ball at
			// (60, 81) and depth 360. Facing 1 gives (25, 64), (31, 68) and depth 98.
			int throwX = this.actor.getX() + 7;
			int throwY = this.actor.getY() + 14;
			int ballX = this.actor.getX() + 20;
			int ballY = this.actor.getY() + 21;
			this.actor.playAnimation(32);
			this.painter.setDepth(this.actor.getY() + 300);
			this.addOp(this.items, this.frames, this.painter, firstOp, throwX, throwY);
			this.addOp(this.items, this.painter, secondOp, this.startX, this.startY, this.duration, false);
			this.addPart(this.items, this.trail, this.ballSprite, ballFirstOp, ballX, ballY);
			this.addExtra(this.items, this.trail, this.ballSprite, ballSecondOp);
		} else if(this.actor.getFacing() == 1) {
			byte firstOp = 3;
			byte secondOp = 9;
			byte ballFirstOp = 3;
			byte ballSecondOp = 9;
			int throwX = this.actor.getX() - 15;
			int throwY = this.actor.getY() + 4;
			int ballX = this.actor.getX() - 9;
			int ballY = this.actor.getY() + 8;
			this.actor.playAnimation(33);
			this.painter.setDepth(this.actor.getY() + 38);
			this.addOp(this.items, this.frames, this.painter, firstOp, throwX, throwY);
			this.addOp(this.items, this.painter, secondOp, this.startX, this.startY, this.duration, false);
			this.addPart(this.items, this.trail, this.ballSprite, ballFirstOp, ballX, ballY);
			this.addExtra(this.items, this.trail, this.ballSprite, ballSecondOp);
		}

	}
}
