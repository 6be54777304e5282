/*
 * Number picker with minus and plus buttons on either side of a track, plus a wheel that can be
 * dragged along the track. Buttons respond on release; a tap or drag on the track converts the
 * wheel's pixel offset into a value clamped to minValue..maxValue. Subclasses override the empty
 * hooks. Minus calls onValueChanged, plus calls onDragEnd, a tap on the track calls onSliderMoved
 * and a drag step calls onDragUpdate.
 */
package app.ui;

import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.widget.button.ButtonBase;
import app.ui3.ListItem;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Pager extends Sprite {
	private int value;

	private int minValue = 1;

	private int maxValue = 99;

	private int dragStartX;

	private ButtonBase minusButton;

	private ButtonBase plusButton;

	private ImageLayer track;

	private WheelButton wheelButton;

	/**
	 * Limits are set before value, and both limits are raised to at least 1.
	 */
	public Pager(int min, int max) {
		this.setMinValue(min);
		this.setMaxValue(max);

		this.minusButton = new MinusButton();
		this.plusButton = new PlusButton();
		Image image = this.loadImage("amount_bg.png", 5);
		// The track is drawn from the background image but made 36 pixels narrower.
		this.track = new ImageLayer(image , image.getWidth() - 36, image
				.getHeight());
		this.wheelButton = new WheelButton();

		this.value = min;
		// Width is the two buttons plus the track with 40 pixels of spacing on each side.
		this.setRect(this.posX, this.posY, this.minusButton.getWidth() + 40
				+ this.track.getWidth() + 40 + this.plusButton.getWidth(),
				this.minusButton.getHeight(), this.alignment);
	}

	public void setMaxValue(int max) {
		this.maxValue = Math.max(1, max);
	}

	@Override
	public void press(int x, int y) {
		// Checked in order: plus, minus, wheel, track. A press that falls in more than one only
		// affects the first match.
		if (this.plusButton.isInside(x, y)) {
			this.plusButton.setSelected(true);
		} else if (this.minusButton.isInside(x, y)) {
			this.minusButton.setSelected(true);
		} else if (this.wheelButton.isInside(x, y)) {
			this.wheelButton.setHighlighted(true);
			this.dragStartX = x;
		} else if (this.track.isInside(x, y)) {
			int max = this.maxValue;
			if (max > 0) {
				// Jump the wheel to the touched point and derive the value from its offset.
				this.wheelButton.setHorizontalAnchor(x);
				// Pixels per step, which is the track width divided by max. With width 200 and max
				// 10, seg is 20, and a tap 75 pixels in gives value 3.
				int seg = this.track.getWidth() * 100 / max / 100;
				int offset = this.wheelButton.getPosX() - this.track.getLeft();
				this.value = seg > 0 ? offset / seg
						: offset * max / this.track.getWidth();
				if (this.value < this.minValue) {
					this.value = this.minValue;
				} else if (this.value > max) {
					this.value = max;
				}
				// Marking the wheel highlighted stops draw from repositioning it, so it stays
				// under the finger.
				this.wheelButton.setHighlighted(true);
				this.dragStartX = x;
				this.onSliderMoved();
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		this.minusButton.place(this.getLeft(), this.getPosY(), 6);
		this.minusButton.draw(g);
		this.plusButton.place(this.getRight(), this.getPosY(), 10);
		this.plusButton.draw(g);
		this.track.place(this.getPosX(), this.getPosY(), 3);
		this.track.draw(g);
		
		if (!this.wheelButton.isHighlighted()){
			// Maps value to a position over value-1 of max-1 steps. Width 200, max 10 and value 3
			// give 44 pixels. After release the wheel is redrawn at this position, which need not
			// match the dragged position.
			this.wheelButton.place(
					this.track.getLeft() + this.track.getWidth() * 100
							* (this.value - 1)
							/ Math.max(1, this.maxValue - 1) / 100,
					this.track.getPosY() + 1, 3);
		}

		this.wheelButton.draw(g);
	}

	public void setMinValue(int min) {
		this.minValue = Math.max(1, min);
	}

	@Override
	public void release(int x, int y) {
		if (this.plusButton.onNormalClick() && this.plusButton.isInside(x, y)) {
			this.plusButton.onClaim();
		} else if (this.minusButton.onNormalClick()
				&& this.minusButton.isInside(x, y)) {
			this.minusButton.onClaim();
		}
		// All three parts are reset on every release, whether or not a button fired.
		this.plusButton.setSelected(false);
		this.minusButton.setSelected(false);
		this.wheelButton.setHighlighted(false);
	}

	public void onValueChanged() {
	}

	public void setValue(int value) {
		if (value < this.minValue) {
			this.value = this.minValue;
		} else if (value > this.maxValue) {
			this.value = this.maxValue;
		} else {
			this.value = value;
		}
	}

	@Override
	public void onReleased(int x, int y) {
		if (this.wheelButton.isHighlighted()) {
			// Moves the wheel by the finger's motion since the last event, clamped to the track's
			// edges, and then resets the reference x.
			int startX = this.wheelButton.getPosX() + x - this.dragStartX;
			if (startX < this.track.getLeft()) {
				startX = this.track.getLeft();
			} else if (startX > this.track.getRight()) {
				startX = this.track.getRight();
			}
			this.wheelButton.place(startX, this.wheelButton.getPosY(), 3);
			this.dragStartX = x;
			int max = this.maxValue;
			if (max > 0) {
				int seg = this.track.getWidth() * 100 / max / 100;
				int offset = this.wheelButton.getPosX() - this.track.getLeft();
				this.value = seg > 0 ? offset / seg
						: offset * max / this.track.getWidth();
				if (this.value < this.minValue) {
					this.value = this.minValue;
				} else if (this.value > max) {
					this.value = max;
				}
				this.onDragUpdate();
			}
		}
	}

	public void onDragEnd() {
	}

	public void addValue(int delta) {
		// Caps the result at maxValue only, and calls no hook.
		this.value = Math.min(this.maxValue, this.value + delta);
	}

	@Override
	protected void onDetach() {
		if (this.minusButton != null) {
			this.minusButton.dispose();
		}
		if (this.plusButton != null) {
			this.plusButton.dispose();
		}
		if (this.track != null) {
			this.track.dispose();
		}
		if (this.wheelButton != null) {
			this.wheelButton.dispose();
		}
	}

	public int getValue() {
		return value;
	}

	public void onDragUpdate() {
	}

	public void onSliderMoved() {
	}

	private class PlusButton extends ButtonBase {
		private Image image;

		public PlusButton() {
			this.image = this.loadImage("amount_plus.png", 5);
			this.setRect(this.posX, this.posY, this.image.getWidth(), this.image
					.getHeight(), this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			// A pressed button is drawn one pixel down and right.
			if (super.onNormalClick()) {
				g.drawImageAligned(this.image, this.getPosX() + 1, this
						.getPosY() + 1, 3);
			} else {
				g.drawImageAligned(this.image, this.getPosX(), this.getPosY(),
						3);
			}
		}

		@Override
		public void onClaim() {
			if (value < maxValue) {
				value++;
			} else {
				value = maxValue;
			}
			onDragEnd();
		}
	}

	private class MinusButton extends ButtonBase {
		private Image image;

		public MinusButton() {
			this.image = this.loadImage("amount_minus.png", 5);
			this.setRect(this.posX, this.posY, this.image.getWidth(), this.image
					.getHeight(), this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			if (super.onNormalClick()) {
				g.drawImageAligned(this.image, this.getPosX() + 1, this
						.getPosY() + 1, 3);
			} else {
				g.drawImageAligned(this.image, this.getPosX(), this.getPosY(),
						3);
			}
		}

		@Override
		public void onClaim() {
			if (value > minValue) {
				value--;
			} else {
				value = minValue;
			}
			onValueChanged();
		}
	}

	private class WheelButton extends ListItem {
		private Image image;

		public WheelButton() {
			this.image = this.loadImage("amount_wheel.png", 5);
			this.setRect(this.posX, this.posY, this.image.getWidth(), this.image
					.getHeight(), this.alignment);
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(this.image, this.getPosX(), this.getPosY(), 3);
		}
	}
}
