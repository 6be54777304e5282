/*
 * An image-backed button with a white text label, shown with the off image while pressed or
 * hovered. startFlash makes the label bold for two draw calls. The third call restores the normal
 * font and ends the flash.
 */
package app.ui.widget.button.themed;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class TextButton extends ButtonBase {

	private Image onImage;

	private Image offImage;

	private TextLabel label;

	private boolean flashing;

	private int flashCounter;

	private boolean hovered;

	public TextButton() {
		this(0, 0, 20);
	}

	public TextButton(int posx, int posy, int align) {
		onImage = loadImage("black_button_on.png", 5);
		offImage = loadImage("black_button_off.png", 5);
		// The label starts empty; setText and getText pass straight through to it.
		label = new TextLabel(Fonts.fontSize20, "");
		label.setBaseColor(0xffffff);
		setRect(posx, posy, onImage.getWidth(), onImage.getHeight(), align);
	}

	public void setText(String text) {
		label.setText(text);
	}

	@Override
	public void draw(Graphics g) {
		if (onNormalClick() || hovered) {
			g.drawImageAligned(offImage, getPosX(), getPosY(), 3);
		} else {
			g.drawImageAligned(onImage, getPosX(), getPosY(), 3);
		}
		if (label != null) {
			if (flashing) {
				if (flashCounter < 2) {
					label.setFont(Fonts.fontSize20Bold);
					flashCounter++;
				} else {
					label.setFont(Fonts.fontSize20);
					flashCounter = 0;
					flashing = false;
				}
			}
			label.place(getPosX(), getPosY(), 3);
			label.draw(g);
		}
	}

	@Override
	public boolean isInside(int x, int y) {
		// The hit area reaches 8 pixels beyond the top and bottom but not sideways, and the edges
		// themselves are excluded.
		return x > getLeft() && x < getRight() && y > getTop() - 8
				&& y < getBottom() + 8;
	}

	public String getText() {
		return label.getText();
	}

	public void startFlash() {
		flashing = true;
	}
}
