/*
 * A titled panel: a stretched frame image, a yellow label near its left side and one button near
 * its right side, all placed again on every draw. press selects the button when the point hits it.
 * release calls onClaim only if the button is still selected and the release lands inside it, and
 * then always clears the selection.
 */
package app.ui.widget;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.FrameSprite;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;

public class LabeledFrame extends Sprite {

	private FrameSprite frame;

	private TextLabel label;

	private ButtonBase button;

	public LabeledFrame(int width, int height, String text, ButtonBase button2) {
		button = button2;
		frame = new FrameSprite(loadImage("frame.png", 47), width, height);
		label = new TextLabel(Fonts.fontSize20, text, 240, 2);
		label.setBaseColor(0xffff00);
		// The sprite's own rectangle comes from the frame's size.
		setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
	}

	@Override
	public void press(int x, int y) {
		if (button.isInside(x, y))
			button.setSelected(true);
	}

	public void setText(String text) {
		label.setText(text);
	}

	@Override
	public void draw(Graphics g) {
		frame.place(getPosX(), getPosY(), 3);
		frame.draw(g);
		label.place(frame.getLeft() + 32, frame.getPosY(), 6);
		label.draw(g);
		button.place(getRight() - 32, getPosY(), 10);
		button.draw(g);
	}

	@Override
	public void release(int x, int y) {
		if (button.onNormalClick() && button.isInside(x, y)) {
			button.onClaim();
		}
		button.setSelected(false);
	}
}
