/*
 * Plays a nine-frame star flash once. After start, the star stays hidden until more than duration
 * milliseconds have passed, unless duration is -1, which makes it visible from construction. Once
 * visible, it moves one frame per draw, then stops on the last frame, reports finished and keeps
 * showing that frame.
 */
package app.effects2;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * StarFlash class animates a star flash effect.
 */
public class StarFlash extends Sprite implements Playable {
	private int frameIndex;

	private int frameDelay;

	private boolean playing;

	private boolean visible;

	private boolean finished;

	private long duration;

	private long startTime;

	private Image[] frames;

	/**
	 * Constructor for StarFlash.
	 */
	public StarFlash(long duration) {
		this.duration = duration;
		frames = new Image[9];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = loadImage("starflash_" + (i + 1) + ".png", 4);
		}
		visible = duration == -1;
		setRect(posX, posY, 24, 24, alignment);
	}

	public void draw(Graphics g) {
		if (duration != -1) {
			if ((playing) && (System.currentTimeMillis() - startTime > duration))
				visible = true;
		}
		if (visible) {
			g.drawImageAligned(frames[frameIndex], getPosX(), getPosY(), 3);
			if (playing) {
				// frameDelay starts at 0 and nothing here makes it negative, so the frame advances
				// on every draw call.
				if (frameDelay < 0)
					frameDelay++;
				else {
					frameDelay = 0;
					if (frameIndex < frames.length - 1) {
						frameIndex++;
					} else {
						playing = false;
						finished = true;
					}

				}
			}
		}
	}

	public void start() {
		playing = true;
		startTime = System.currentTimeMillis();
	}

	public boolean isFinished() {
		return finished;
	}
}
