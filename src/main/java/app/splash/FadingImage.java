/*
 * Renders an image layer once, at construction, into an offscreen image and blits that image on
 * every draw. After setVisible(true), each draw lowers alpha by fadeStep before blitting. Once
 * alpha falls below 10 it is pinned at 0 and isDone turns true.
 */
package app.splash;

import android.graphics.Paint;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FadingImage extends Sprite {
	private ImageLayer layer;
	private Image image;
	private boolean visible;
	private boolean done;
	private short alpha;
	private short fadeStep;

	public FadingImage(String imageName, int imageIndex) {
		alpha = 255;
		fadeStep = 10;
		layer = new ImageLayer(loadImage(imageName, imageIndex));
		int width = layer.getWidth();
		int height = layer.getHeight();
		setRect(posX, posY, width, height, 20);
		image = GameMain.createImage(getWidth(), getHeight());
		drawLayer(image.getGraphics());
	}

	private void drawLayer(Graphics g) {
		layer.place(getLeft(), getPosY(), 6);
		layer.draw(g);
	}

	@Override
	public void draw(Graphics g) {
		if (visible) {
			// Starting at 255 and stepping by 10, alpha reaches 5 after 25 faded draws, and the
			// check below then clamps it to 0.
			if (alpha > 11)
				alpha = (short) (alpha - fadeStep);
			if (alpha < 10) {
				alpha = 0;
				done = true;
			}
			Paint paint = g.getPaint();
			paint.setAlpha(alpha);
			g.drawImageAligned(image, getLeft(), getTop(), 20);
			paint.setAlpha(255);
		} else {
			g.drawImageAligned(image, getLeft(), getTop(), 20);
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDone() {
		return done;
	}
}
