/*
 * Draws a pager control with a decrement arrow on the left, an increment arrow on the right and a
 * "current/total" label in the middle. Subclasses supply onDecrement, onIncrement, getCurrentIndex
 * and getTotal. Without setScale, each part is drawn straight onto the screen. After setScale, the
 * parts are drawn into an offscreen buffer and blitted through a scaling Matrix. For that reason
 * press and release first map screen points back into buffer coordinates using the offset saved by
 * the last draw. A button fires only when a release lands inside the button that press selected.
 */
package app.ui.menu2;

import android.graphics.Matrix;

import app.ui.widget.button.ButtonBase;
import app.digits.NumberLabelF;
import app.audio.SoundEffects;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class Stepper extends Sprite
{
	private Image image;
	private Graphics canvasBuffer;
	private Matrix transform;
	/**
	 * Scale factors and the screen offset of the last scaled draw; used only once transform is
	 * set.
	 */
	private float scaleX, scaleY;
	private int offsetX, offsetY;
	private ButtonBase decrementButton, incrementButton;
	private NumberLabelF label;

	public Stepper(int width)
	{
		this.decrementButton = new DecrementButton();
		this.incrementButton = new IncrementButton();
		this.label = new NumberLabelF();

		// The control's height is the arrow button's height.
		setRect(posX, posY, width, decrementButton.getHeight(), alignment);
	}

	private void setRightPanel(Graphics g)
	{
		decrementButton.place(getLeft(), getPosY(), 6);
		decrementButton.draw(g);

		incrementButton.place(getRight(), getPosY(), 10);
		incrementButton.draw(g);

		// The label shows the index plus 1 over a total of at least 1; with the default values it
		// reads "1/1".
		label.setText(String.valueOf((getCurrentIndex() + 1))
				+ "/" + String.valueOf(Math.max(1, getTotal())));

		label.place(getPosX(), getPosY(), 3);
		label.draw(g);
	}

	public void setScale(float sx, float sy)
	{
		scaleX = sx;
		scaleY = sy;
		// Example: a 100x20 stepper with a scale of 1.5 gets a 104x20 buffer, and its rectangle
		// becomes 156x30.
		image = GameMain.createImage(
				this.getWidth() + 4,
				getHeight());
		canvasBuffer = image.getGraphics();
		transform = new Matrix();
		transform.setScale(scaleX, scaleY);
		setRect(posX, posY, (int) (image.getWidth() * sx),
				(int) (image.getHeight() * sy), alignment);
	}

	@Override
	public void press(int x, int y)
	{
		// Map screen coordinates back into the unscaled buffer.
		if (transform != null)
		{
			// Example: with offsetX 40 and scaleX 1.5, a touch at x 118 maps to 52. Before the
			// first scaled draw the offsets are still 0.
			x = (int) ((x - offsetX) / scaleX);
			y = (int) ((y - offsetY) / scaleY);
		}

		if (decrementButton.isInside(x, y))
			decrementButton.setSelected(true);
		else if (incrementButton.isInside(x, y))
			incrementButton.setSelected(true);
	}

	@Override
	public void draw(Graphics g)
	{
		if (image == null)
		{
			setRightPanel(g);
		}
		else
		{
			// Buttons are placed in buffer coordinates: 2 pixels inside each end, at half the
			// buffer height.
			decrementButton.place(2, image.getHeight() >> 1, 6);
			decrementButton.draw(canvasBuffer);
			incrementButton.place(image.getWidth() - 2, image.getHeight() >> 1, 10);
			incrementButton.draw(canvasBuffer);

			label.setText(String.valueOf((getCurrentIndex() + 1))
					+ "/" + String.valueOf(Math.max(1, getTotal())));

			label.place(image.getWidth() >> 1, image.getHeight() >> 1, 3);
			label.draw(canvasBuffer);
			offsetX = getLeft();
			offsetY = getTop();
			// Translating by the left/top corner lets the matrix scale the buffer from that
			// corner, and the translation is undone afterwards.
			g.translate(offsetX, offsetY);
			g.drawImageMatrix(image, transform);
			g.translate(-offsetX, -offsetY);
			// The buffer is cleared after each blit so the next frame draws onto an empty buffer.
			canvasBuffer.clear();
		}
	}

	@Override
	public void release(int x, int y)
	{
		// Map screen coordinates back into the unscaled buffer.
		if (transform != null)
		{
			x = (int) ((x - offsetX) / scaleX);
			y = (int) ((y - offsetY) / scaleY);
		}

		// The action runs only if this button reports onNormalClick and the release is still
		// inside it; both selections are then cleared whatever happened.
		if (decrementButton.onNormalClick() && decrementButton.isInside(x, y))
			decrementButton.onClaim();
		else if (incrementButton.onNormalClick() && incrementButton.isInside(x, y))
			incrementButton.onClaim();

		decrementButton.setSelected(false);
		incrementButton.setSelected(false);
	}

	protected abstract void onDecrement();

	protected abstract void onIncrement();

	/**
	 * Default index 0 and total 1; subclasses override these to drive the label.
	 */
	protected int getCurrentIndex()
	{
		return 0;
	}

	protected int getTotal()
	{
		return 1;
	}

	private class DecrementButton extends ButtonBase
	{
		private ImageLayer icon;

		public DecrementButton()
		{
			icon = new ImageLayer(loadImage("arrowbtn.png", 5));
			setRect(posX, posY, icon.getWidth(),
					icon.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			// While onNormalClick is true, the left arrow moves 2 pixels further left.
			if (onNormalClick())
				icon.place(getPosX() - 2, getPosY(), 3);
			else
				icon.place(getPosX(), getPosY(), 3);

			icon.draw(g);
		}

		@Override
		public void onClaim()
		{
			// Plays sound 4 before the subclass handles the step.
			SoundEffects.playSound((byte) 4, 1);
			onDecrement();
		}
	}

	private class IncrementButton extends ButtonBase
	{
		private ImageLayer icon;

		public IncrementButton()
		{
			// Draws the same arrow image into a new buffer through drawTransformed with transform
			// 1 and uses that buffer as this button's icon.
			Image tmpImage = loadImage("arrowbtn.png", 5);
			Image reverseImage = GameMain.createImage(
					tmpImage.getWidth(), tmpImage.getHeight());
			GameCanvas.inputState.drawTransformed(reverseImage.getGraphics(),
					tmpImage, 0, 0, 1);
			icon = new ImageLayer(reverseImage);
			setRect(posX, posY, icon.getWidth(),
					icon.getHeight(), alignment);
		}

		@Override
		public void draw(Graphics g)
		{
			// While onNormalClick is true, the right arrow moves 2 pixels further right.
			if (onNormalClick())
				icon.place(getPosX() + 2, getPosY(), 3);
			else
				icon.place(getPosX(), getPosY(), 3);

			icon.draw(g);
		}

		@Override
		public void onClaim()
		{
			SoundEffects.playSound((byte) 4, 1);
			onIncrement();
		}
	}
}
