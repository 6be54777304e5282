/*
 * Fills the screen with a solid colour and animates sprites that drift rightward across it.
 * update() drives spawning on a tick counter, while draw() both moves and paints each sprite and
 * removes those past the right edge, so how fast they move follows the draw rate. setLevel swaps
 * the per-slot chance, range and offset arrays that spawning reads. Nothing is painted until
 * setVisible(true).
 */
package app.core;

import app.engine.GameCanvas;
import app.game2.Util;
import app.battle6.ImageLoader;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FallingSpriteLayer {
	private byte tickCounter;
	private byte dropCount = 2;
	private byte spawnInterval = 10;
	private byte[] dropChances;
	private byte spawnBatch;
	private int[] randomRange;
	private int[] offsetX;
	private int baseY;
	private Vector drops;
	private Image[] dropImages;
	private boolean visible;

	public FallingSpriteLayer() {
		dropChances = new byte[] { 90, 90, 90 };
		spawnBatch = 3;
		randomRange = new int[] { 10, 30, 50 };
		offsetX = new int[] { 0, 30, 50 };
		baseY = 40;
		drops = new Vector();
		dropImages = new Image[3];
		for (byte b = 0; b < dropImages.length; b++) {
			dropImages[b] = ImageLoader.acquireImage(b + ".png", 25);
		}
	}

	/**
	 * The post-increment compare first passes on the eleventh call (when the counter is 10), then
	 * the counter restarts from 0. New sprites are added only while at most 8 exist, so one batch
	 * can push the count past 8. Each slot spawns when Util.randomInt(100) exceeds its chance, at
	 * a y of baseY plus the slot's offset plus Util.randomInt of the slot's range.
	 */
	private void spawnDrops() {
		if (tickCounter++ >= spawnInterval) {
			tickCounter = 0;
			if (drops.size() <= 8) {
				for (byte b = 0; b < spawnBatch; b++) {
					if (Util.randomInt(100) > dropChances[b]) {
						drops.addElement(new FallingSprite(dropImages[Util.randomInt(3)], baseY
								+ offsetX[b] + Util.randomInt(randomRange[b])));
					}
				}
			}
		}
	}

	/**
	 * Adds three sprites at once, each at an x taken from a band built on thirds of the screen
	 * width and a y built the same way as in spawnDrops.
	 */
	public void spawnInitial() {
		int width = GameCanvas.screenWidth / 3;
		int[] xPositions = { Util.randomInt(width) + width,
				(width * 3) + Util.randomInt(width),
				Util.randomInt(width) + (width * 2) };
		for (byte b = 0; b < 3; b++) {
			drops.addElement(new FallingSprite(dropImages[Util.randomInt(3)],
					xPositions[b], baseY + offsetX[b] + Util.randomInt(randomRange[b])));
		}
	}

	public void setLevel(int level) {
		switch (level) {
		case 1:
			dropChances = new byte[] { 90, 90, 90, 90 };
			spawnBatch = 4;
			randomRange = new int[] { GameCanvas.screenHeight / 4, GameCanvas.screenHeight / 4,
					GameCanvas.screenHeight / 4, GameCanvas.screenHeight / 4 };
			// Level 1 uses four slots: the first starts at baseY, the other three a quarter screen
			// height lower, and each adds Util.randomInt of a quarter screen height.
			offsetX = new int[] { 0, randomRange[0], randomRange[0], randomRange[0] };
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void draw(Graphics g) {
		if (!visible) {
			return;
		}
		g.setRgb(11064319);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Walking backwards means removing index i leaves the lower indexes that are not yet
		// visited in place.
		for (int i = drops.size() - 1; i >= 0; i--) {
			((FallingSprite) drops.elementAt(i)).step();
			((FallingSprite) drops.elementAt(i)).draw(g);
			if (((FallingSprite) drops.elementAt(i)).x > GameCanvas.screenWidth) {
				drops.removeElementAt(i);
			}
		}
	}

	public void update() {
		spawnDrops();
	}

	public class FallingSprite {
		private int y;
		private Image image;
		private int x;
		private byte speed;

		/**
		 * Starts one image width off the left edge, with a speed of Util.randomInt(3) + 1 added to
		 * x per step.
		 */
		public FallingSprite(Image dropImage, int yOffset) {
			y = yOffset;
			image = dropImage;
			x = -dropImage.getWidth();
			speed = (byte) (Util.randomInt(3) + 1);
		}

		public FallingSprite(Image dropImage, int xPos, int yOffset) {
			y = yOffset;
			image = dropImage;
			x = xPos;
			speed = (byte) (Util.randomInt(3) + 1);
		}

		public void step() {
			x += speed;
		}

		public void draw(Graphics g) {
			g.drawImageAligned(image, x, y, 20);
		}
	}
}
