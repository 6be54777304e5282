/*
 * Moves an image-array sprite along a heading and cycles its frames. update adds the AngleMath
 * cosine and sine of angle, scaled by speed, to x and y. It then calls advanceFrame before
 * advanceTick, so the frame changes on the update where tick already equals ticksPerFrame, and
 * each frame lasts ticksPerFrame + 1 updates.
 */
package game.effect2;

import app.engine.GameCanvas;
import app.math.AngleMath;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnimatedSprite {
	
	Image[] frames;
	byte tick;
	byte ticksPerFrame;	
	byte mode;
	byte frameIndex;
	int x;
	int y;
	byte alpha = 20;
	int angle;
	int speed;
	
	public void update() {
		x += AngleMath.cosScaled(angle, speed);
		y += AngleMath.sinScaled(angle, speed);
		advanceFrame();
		advanceTick();
		
	}
	
	public void setX(int x){
		this.x = x;
	}
	
	public void draw(Graphics g, int w, int h) {
		if(mode == 0)
			g.drawImageAligned(frames[frameIndex], x - w, y - h, alpha);
		else
			// non-zero mode draws the frame with a transform
			GameCanvas.inputState.drawTransformed(g,frames[frameIndex], x - w, y - h,mode);
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * True only from the update that brings tick up to ticksPerFrame on the last frame until the
	 * next update, which wraps back to frame 0.
	 */
	public boolean isFinished() {
		return isLastFrame() && tick == ticksPerFrame;
	}
	
	public void advanceFrame() {
		if (tick == ticksPerFrame) {
			if (isLastFrame()) {
				this.frameIndex = 0;
			} else {
				this.frameIndex += 1;
			}
		}
	}
	
	public void setAngle(int angle) {
		this.angle = angle;
	}
	
	public void advanceTick() {
		if (tick < ticksPerFrame) {
			tick += 1;
		} else {
			tick = 0;
		}
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	public boolean isLastFrame() {
		return frameIndex == frames.length - 1;
	}
	
}
