/*
 * Full-screen fade overlay that tiles a half-width strip, one sixteenth of the screen tall, in two
 * columns down the screen. draw raises the fade value by 80 each call until 255, then runs a
 * one-shot listener. drawRetreat lowers it by 60 each call toward 1. Each pass draws the HealthBar
 * overlay on top. A LoadingAnimation child is refreshed and drawn after every draw call until
 * release disposes it.
 */
package app.map;

import app.ImageFilter;
import app.engine.Component;
import app.engine.GameCanvas;
import app.loading.LoadingAnimation;
import game.menu.button.MenuAction;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ui.HealthBar;

public class TransitionState extends Component {
	private Image image;
	private boolean overlayEnabled;
	private boolean paused;
	private short fade;
	private byte mode;
	private MenuAction listener;
	private byte tileColumns;
	private LoadingAnimation child;

	public TransitionState() {
		this(1);
	}
	
	

	public TransitionState(int type) {
		this.image = Image.createEmpty(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 4);
		this.overlayEnabled = true;
		if (type == 1) {
			final Graphics graphics = this.image.getGraphics();
			graphics.setRgb(0);
			graphics.fillRect(0, 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 4);
			// Only type 1 starts from a black strip passed through ImageFilter.adjustColor at
			// level 1; other types keep the empty strip.
			this.image = ImageFilter.adjustColor(this.image, 1, 0, 0, 0);
		}
		this.mode = (byte) type;
		// Rounds up the strip count so the screen height is covered; for a height of 500, strips
		// are 31 tall and 500/31 = 16 with remainder 4, giving 17.
		this.tileColumns = (byte) (GameCanvas.screenHeight / (GameCanvas.screenHeight >> 4));
		if (GameCanvas.screenHeight % (GameCanvas.screenHeight >> 4) > 0) {
			this.tileColumns += 1;
		}
		this.child = new LoadingAnimation();
	}
	
	
	public TransitionState(final MenuAction listener) {
		this(1);
		this.listener = listener;
	}
	
	
	@Override
	public void onRemoved() {
		if (this.mode == 1) {
			this.fade = (short) 255;
			// Replaces the stored strip with its fully adjusted version, so later fades start from
			// that image.
			this.image = ImageFilter.adjustColor(this.image, this.fade, 0, 0, 0);
		}
	}
	
	
	
	@Override
	public void prepare() {
	}
	
	
	
	@Override
	public void draw(final Graphics graphics) {
		if (this.image != null) {
			// From 0 the fade runs 80, 160, 240, then clamps to 255 on the fourth call.
			this.fade += 80;
			final Image image;
			if (this.fade >= 255) {
				this.fade = 255;
				image = ImageFilter.adjustColor(this.image, this.fade, 0, 0, 0);
			}
			else {
				image = ImageFilter.adjustColor(this.image, this.fade, 0, 0, 0);
			}
			final int rowHeight = GameCanvas.screenHeight >> 4;
			for (int i = 0; i < this.tileColumns; ++i) {
				graphics.drawImageAligned(image, 0, i * rowHeight, 20);
				graphics.drawImageAligned(image, GameCanvas.screenWidth >> 1, i * rowHeight, 20);
			}
			if (this.fade == 255 && !this.paused) {
			}
			if (this.overlayEnabled) {
				HealthBar.draw(graphics);
			}
			// The listener is cleared after running, so it fires only once even though draw keeps
			// being called at 255.
			if (this.fade == 255 && this.listener != null) {
				this.listener.run();
				this.listener = null;
			}
		}
		this.child.refresh();
		this.child.draw(graphics);
	}
	
	
	public void setPaused(final boolean paused) {
		this.paused = paused;
	}
	
	
	public void drawRetreat(final Graphics graphics) {
		// From 255 the fade runs 195, 135, 75, then 15 falls below 20 and is clamped to 1.
		this.fade -= 60;
		final Image image;
		if (this.fade < 20) {
			this.fade = 1;
			image = ImageFilter.adjustColor(this.image, this.fade, 0, 0, 0);
		}
		else {
			image = ImageFilter.adjustColor(this.image, this.fade, 0, 0, 0);
		}
		final int rowHeight = GameCanvas.screenHeight >> 4;
		for (int i = 0; i < this.tileColumns; ++i) {
			graphics.drawImageAligned(image, 0, i * rowHeight, 20);
			graphics.drawImageAligned(image, GameCanvas.screenWidth >> 1, i * rowHeight, 20);
		}
		if (this.overlayEnabled) {
			HealthBar.draw(graphics);
		}
	}
	
	
	
	public short getFade() {
		return this.fade;
	}
	
	/**
	 * After this, draw dereferences the null child, so it must not be called again.
	 */
	public void release() {
		this.child.dispose();
		this.image = null;
		this.child = null;
	}
}
