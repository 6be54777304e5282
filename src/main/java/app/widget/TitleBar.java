/*
 * Bakes a frame image and a white Fonts.fontSize24 title label into one offscreen image when
 * built, so each draw just blits that image at the set alpha.
 */
package app.widget;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.game4.GameMain;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class TitleBar extends Sprite {
	private int alpha = 255;
	private Image icon;

	public TitleBar(String title) {
		ImageLayer frame = new ImageLayer(loadImage("frame2.png", 36));
		TextLabel label = new TextLabel(Fonts.fontSize24, title);
		label.setBaseColor(0xFFFFFF);
		this.icon = GameMain.createImage(frame.getWidth(), frame.getHeight());

		Graphics g = this.icon.getGraphics();
		frame.place(0, 0, 20);
		frame.draw(g);
		label.place(frame.getPosX(), frame.getPosY(), 3);
		label.draw(g);
		// The sprite takes the frame's size so its placement matches the baked image.
		this.setRect(this.posX, this.posY, frame.getWidth(), frame.getHeight(),
				this.alignment);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void draw(Graphics g) {
		g.setAlpha(this.alpha);
		g.drawImageAligned(this.icon, this.getPosX(), this.getPosY(), 3);
		// Resetting to 255 keeps later drawing on this Graphics opaque.
		g.setAlpha(255);
	}
}
