/*
 * Loops over a frame array, stepping on the first advance call and on every third one after it,
 * and wraps to frame 0 after the last frame.
 */
package app.splash;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class FrameCycler {

	private Image[] frames;

	private byte index;

	private byte ticks;

	private byte count;

	public void advance() {
		if (ticks++ % 3 == 0) {
			if (index < count - 1) {
				index++;
			} else
				index = 0;
		}
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		g.drawImageAligned(frames[index], x, y, anchor);
	}
}
