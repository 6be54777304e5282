package app.splash;

import javax.a.b.Graphics;
import javax.a.b.Image;

public class FrameCycler {

	private Image[] frames;

	private byte index;

	private byte ticks;

	private byte count;

	public void advance() {
		// Moves to the next frame every third call and wraps to the first frame.
		if (ticks++ % 3 == 0) {
			if (index < count - 1) {
				index++;
			} else
				index = 0;
		}
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		g.drawImage(frames[index], x, y, anchor);
	}
}
