/*
 * A delayed sparkle that plays a 15-step sequence over 4 loaded frames, centered at its position.
 * start() stamps the time, and startTime acts as the number of milliseconds to wait after that
 * stamp. Once that time has passed, the sparkle becomes visible and each draw shows one step, so a
 * run lasts 15 draws. After the last step it rewinds, stops, hides and reports finished.
 */
package app.splash;

import app.sprite.Sprite;
import app.effects2.Playable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SparkleEffect extends Sprite implements Playable {

	private int delay;
	private byte[] sequence;
	private Image[] frames;
	private byte length;
	private int frame;
	private boolean running;
	private boolean finished;
	private long startTime;
	private long startedAt;
	private boolean visible;

	public SparkleEffect(long startTime) {
		// Each value indexes frames, so each must stay below 4.
		sequence = new byte[] { 0, 3, 0, 0, 3, 3, 2, 2, 2, 1, 1, 1, 1, 0, 0 };
		this.startTime = startTime;
		frames = new Image[4];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = loadImage("zhuanzhu" + i + ".png", 22);
		}
		this.length = (byte) sequence.length;
		setRect(posX, posY, 10, 10, alignment);
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public void draw(Graphics g) {
		// 检测动画启动时间
		if (running && System.currentTimeMillis() - startedAt > startTime) {
			visible = true;
		}

		if (visible) {
			g.drawImageAligned(frames[sequence[frame]], getPosX(), getPosY(), 3);
			if (running) {
				if (delay < 0)
					delay++;
				else {
					delay = 0;
					if (frame < length - 1)
						frame++;
					else {
						frame = 0;
						running = false;
						finished = true;
						visible = false;
					}
				}
			}
		}
	}

	@Override
	public void start() {
		running = true;
		startedAt = System.currentTimeMillis();
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Clears finished and restamps the clock but leaves running as it is; only start() sets
	 * running, and the sparkle needs it set to show again.
	 */
	public void reset() {
		finished = false;
		startedAt = System.currentTimeMillis();
	}
}
