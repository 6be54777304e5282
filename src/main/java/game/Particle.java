/*
 * Coin particle that DamageTextManager.drawEffects moves: it drifts and falls while velocityY
 * climbs, and once finished, sway and bounce nudge it each call. Drawing goes through a four-frame
 * FrameAnimation that advances on every draw.
 */
package game;

import javax.graphics.Graphics;
import javax.graphics.Image;

class Particle {

	byte wobble;
	byte wobbleDir;
	byte phase;
	byte state; // 0 = up, 1 = down, 2 = motionless
	int velocityY = -5;
	int x;
	int y;
	int dirX;
	int kind;
	private FrameAnimation frame;
	boolean finished;
	byte bounces;
	byte swayStep;
	byte bounceStep;

	public Particle(int x, int y, int dir, int velocityY, int kind, Image coinImage) {
		this.x = x;
		this.y = y;
		dirX = dir;
		this.velocityY = velocityY;
		this.kind = kind;
		frame = new FrameAnimation(coinImage);
		bounces = 15;
		swayStep = 1;
		bounceStep = 3;

	}

	public void sway() {
		if ( dirX == 1) {
			x -= swayStep;
		} else {
			x += swayStep;
		}

		// wobble swings between 4 and -4 in swayStep steps, while x keeps moving the same way.
		if ( wobbleDir == 0) {
			wobble += swayStep;

			if ( wobble >= 4) {
				wobbleDir = 1;
			}
		} else if ( wobbleDir == 1) {
			wobble -= swayStep;

			if ( wobble <= -4) {
				wobbleDir = 0;
			}
		}
	}

	public void draw(Graphics g, int x, int y) {
		frame.draw(g, x, y);
	}

	/**
	 * Moves up 3 pixels on two calls, then down 3 on two calls, then rests, ending at the starting
	 * height.
	 */
	public void bounce() {
		if ( state == 0) { // go up
			y -= bounceStep;

			phase++;
			if ( phase == 2) {
				state = 1;
				phase = 0;
			}
		} else if ( state == 1) { // go down
			y += bounceStep;
			phase++;
			if ( phase == 2) {
				// come to rest
				state = 2;
				phase = 0;
			}
		}
	}
}
