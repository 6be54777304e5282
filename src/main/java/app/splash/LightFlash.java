/*
 * Plays a 12-frame flash anchored at its x position and bottom, stepping one frame every second
 * draw. The last frame shows from draw 23, isDone turns true on draw 24, and that frame keeps
 * being drawn afterwards.
 */
package app.splash;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LightFlash extends Sprite {
	private byte tick;
	private boolean finished;
	private Image frames[];
	private byte frame;

	public LightFlash() {
		frames = new Image[12];
		for (int i = 0; i < frames.length; i++)
			frames[i] = loadImage("mislight" + (i + 1) + ".png", 40);
		setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
	}

	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(frames[frame], getPosX(), getBottom()
				, 33);
		advance();
	}

	public void advance() {
		if (tick < 1)
			tick++;
		else {
			tick = 0;
			if (frame < frames.length - 1)
				frame++;
			else if (frame >= frames.length - 1)
				finished = true;
		}
	}

	public boolean isDone() {
		return finished;
	}
}
