/*
 * A button drawn from an image pair, with an optional content sprite placed at its position on
 * every draw. While pressed it shows the off image, and otherwise the on image. Hit testing
 * reaches 8 pixels beyond the top and bottom.
 */
package app.ui.widget.button.themed;

import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class ChoiceButton extends ButtonBase {

	private Image onImage;

	private Image offImage;

	private Sprite content;

	public ChoiceButton() {
		this(0, 0, 20);
	}

	public ChoiceButton(int posx, int posy, int align) {
		onImage = loadImage("black_button_on.png", 5);
		offImage = loadImage("black_button_off.png", 5);
		// The size comes from the on image only.
		setRect(posx, posy, onImage.getWidth(), onImage.getHeight(), align);
	}

	public void setContent(Sprite sprite) {
		content = sprite;
	}

	@Override
	public void draw(Graphics g) {
		if (onNormalClick()) {
			g.drawImageAligned(offImage, getPosX(), getPosY(), 3);
		} else {
			g.drawImageAligned(onImage, getPosX(), getPosY(), 3);
		}
		if (content != null) {
			content.place(getPosX(), getPosY(), 3);
			content.draw(g);
		}
	}

	@Override
	public boolean isInside(int x, int y) {
		return x > getLeft() && x < getRight() && y > getTop() - 8
				&& y < getBottom() + 8;
	}
}
