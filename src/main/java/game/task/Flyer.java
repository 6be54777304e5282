/*
 * Draws a looping frame animation that bobs up and down. Each draw places the inner FrameAnimation
 * at the sprite position shifted by offset, draws it, and then advances both the frame and the
 * bob. This makes the motion depend on how often draw is called.
 */
package game.task;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Flyer extends Sprite {

	private byte tick;

	private byte offset;

	private boolean reversed;

	private byte period;

	private byte range;

	private FrameAnimation frames;

	public Flyer(Image[] frs, int period, int range, int speed) {
		this.period = (byte) period;
		this.range = (byte) range;
		frames = new FrameAnimation(frs, speed);
		// The bounds come from the second frame, so the array needs at least two images.
		setRect(0, 0, frs[1].getWidth(), frs[1].getHeight(), 20);
	}

	@Override
	public void draw(Graphics g) {
		frames.place(getPosX(), getPosY() + offset, 3);
		frames.draw(g);
		advance();
	}

	public void advance() {
		// step the frames and bob up and down, turning around at -range and range
		frames.advance();
		// Offset moves one pixel every period+1 calls. With period 3 and range 2, it steps 0, -1,
		// -2 every fourth call, spends one call turning, then climbs to 2.
		if (reversed) {
			if (offset < range) {
				if (tick < period) {
					tick++;
				} else {
					tick = 0;
					offset++;
				}
			} else {
				reversed = (reversed ? false : true);
				tick = 0;
			}
		} else {
			if (offset > -range) {
				if (tick < period) {
					tick++;
				} else {
					tick = 0;
					offset--;
				}
			} else {
				reversed = (reversed ? false : true);
				tick = 0;
			}
		}
	}

	/**
	 * Cycles through the images, moving to the next frame every period+1 calls and wrapping back
	 * to index 0 after the last.
	 */
	private class FrameAnimation extends Sprite {

		private byte tick;

		private byte frameIndex;

		private Image[] images;

		private byte period;

		private byte frameCount;

		public FrameAnimation(Image[] images, int period) {
			this.images = images;
			this.period = (byte) period;
			frameCount = (byte) images.length;
			setRect(0, 0, images[0].getWidth(), images[0].getHeight(), 3);
		}

		@Override
		public void draw(Graphics g) {
			// Drawn from the sprite's bottom edge, which place sets up before each draw.
			g.drawImageAligned(images[frameIndex], getPosX(), getBottom(), 0x20 | 1);
		}

		public void advance() {
			if (tick < period) {
				tick++;
			} else {
				tick = 0;
				frameIndex++;
				if (frameIndex >= frameCount) {
					frameIndex = 0;
				}
			}
		}
	}
}
