package game;

import app.battle6.ImageLoader;
import app.effect.anim.Effect;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BossEffect implements Effect {
	private byte currentFrame;
	private byte frameTimer;
	private Image[] images = new Image[8];

	public BossEffect() {
		// for each image, load it
		for (byte i = 0; i < images.length; i++) {
			images[i] = ImageLoader.acquireImage("bosseffect" + i + ".png", 38);
		}
	}

	public void paintAt(Graphics g, int x, int y) {
		// Uses anchor 33 where draw uses 3, so paintAt positions the frame by a different anchor
		// point.
		g.drawImageAligned(images[currentFrame], x, y, 33);
	}

	@Override
	public void draw(Graphics g, BattleUnit unit) {
		// Drawn at the unit's centre X, 15 pixels above the bottom of its third height.
		g.drawImageAligned(images[currentFrame], unit.getCenterX(), unit.getTileY() + unit.getHeight3() - 15, 3);
	}

	@Override
	public boolean isFinished() {
		// Loops forever; the owner must remove it itself.
		return false;
	}

	@Override
	public void update() {
		// At 2 updates per frame plus one reset, each of the 8 frames lasts 3 updates, so a full
		// cycle is 24 updates.
		if (frameTimer < 2) { // advance a frame every third update
			frameTimer++;
		} else { // reset the timer and advance the frame, wrapping to the
			// first one after the last
			frameTimer = 0;
			if (currentFrame < images.length - 1) {
				currentFrame++;
			} else if (currentFrame >= images.length - 1) {
				currentFrame = 0;
			}
		}
	}
}
