/*
 * Draws a blinking face with an overlay image, placed at an offset that depends on the face index.
 * The constructor folds the raw index with mapFaceIndex, loads the plain or gray image set and
 * sizes the sprite from the open-eyes image. Each call to draw or paintWithMode advances one
 * shared blink state. The eyes stay open until a random delay since lastBlinkTime has passed, and
 * then the closed image shows for three calls.
 */
package app.ui.widget;

import app.engine.GameCanvas;
import app.battle6.Interpolator;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnimatedFace extends Sprite {

	private final byte OPEN_STATE;

	private final byte CLOSED_STATE;

	private int faceIndex;

	private Image normalFace;

	private Image blinkFace;

	private Image indexImage;

	/**
	 * Blink state; it starts at 0, so every face starts with its eyes open.
	 */
	private byte frameState;

	/**
	 * Counts calls spent in the closed state, from 0 to 2; it is reset when the eyes reopen.
	 */
	private byte frameCounter;

	/**
	 * Milliseconds after lastBlinkTime before the next blink.
	 */
	private long blinkDelay;

	private long lastBlinkTime;

	private boolean gray;

	public AnimatedFace(int i) {
		OPEN_STATE = 0;
		CLOSED_STATE = 1;
		// Masks the index to its low 8 bits before folding, so -1 becomes 255.
		faceIndex = mapFaceIndex(i & 0xff);
		normalFace = loadImage("face0.png", 17);
		blinkFace = loadImage("face1.png", 17);
		indexImage = loadImage(faceIndex + ".png", 17);
		blinkDelay = randomBlinkDelay();
		lastBlinkTime = System.currentTimeMillis();
		setRect(posX, posY, normalFace.getWidth(), normalFace.getHeight(), alignment);
	}

	public AnimatedFace(int carIndex, boolean gray) {
		OPEN_STATE = 0;
		CLOSED_STATE = 1;
		faceIndex = mapFaceIndex(carIndex & 0xff);
		this.gray = gray;
		normalFace = loadImage("gray_face0.png", 17);
		blinkFace = loadImage("gray_face1.png", 17);
		indexImage = loadImage("gray_" + faceIndex + ".png", 17);
		blinkDelay = randomBlinkDelay();
		lastBlinkTime = System.currentTimeMillis();
		setRect(posX, posY, normalFace.getWidth(), normalFace.getHeight(), alignment);
	}

	/**
	 * Picks a value from 1000 to 10000 via Interpolator.randomBetween, used as milliseconds.
	 */
	private int randomBlinkDelay() {
		return Interpolator.randomBetween(1000, 10000);
	}

	/**
	 * Folds pairs of indices onto one index, for example 9 and 10 both give 5, and 32 and 33 give
	 * 31; an index not listed, such as 34, passes through unchanged.
	 */
	private int mapFaceIndex(int index) {
		switch (index) {
		case 9:
		case 10:
			index = 5;
			break;

		case 11:
		case 12:
			index = 1;
			break;

		case 13:
		case 14:
			index = 2;
			break;

		case 15:
		case 16:
			index = 3;
			break;

		case 17:
		case 18:
			index = 4;
			break;

		case 19:
		case 20:
			index = 6;
			break;

		case 21:
		case 22:
			index = 7;
			break;

		case 23:
		case 24:
			index = 8;
			break;

		case 32:
		case 33:
			index = 31;
			break;

		case 35:
		case 36:
			index = 34;
			break;
		default:
			break;
		}
		return index;
	}

	/**
	 * Horizontal overlay offset: 1 and 2 keep -16, each listed index has its own value (31 gives
	 * -29), and any other index gives 0.
	 */
	private int imageOffsetX(int faceIndex) {
		int offset = -16;
		switch (faceIndex) {
		case 1:
		case 2:
			break;
		case 3:
			offset = -15;
			break;
		case 4:
			offset = -20;
			break;
		case 5:
			offset = -17;
			break;
		case 6:
			offset = -17;
			break;
		case 7:
			offset = -14;
			break;
		case 8:
			offset = -17;
			break;
		case 31:
			offset = -29;
			break;
		case 34:
			offset = -29;
			break;
		default:
			offset = 0;
			break;
		}
		return offset;
	}

	/**
	 * Vertical overlay offset: 31 and 34 keep -22, 1 to 8 have their own values, and any other
	 * index gives 0.
	 */
	private int imageOffsetY(int faceIndex) {
		int offset = -22;
		switch (faceIndex) {
		case 1:
			offset = -18;
			break;
		case 2:
			offset = -21;
			break;
		case 3:
			offset = -10;
			break;
		case 4:
			offset = -13;
			break;
		case 5:
			offset = -4;
			break;
		case 6:
			offset = -8;
			break;
		case 7:
			offset = -27;
			break;
		case 8:
			offset = -7;
			break;
		case 31:
		case 34:
			break;
		default:
			offset = 0;
			break;
		}
		return offset;
	}

	@Override
	public void draw(Graphics g) {
		switch (frameState) {
		case 0:
			g.drawImageAligned(normalFace, getPosX(), getBottom() - 6, 33);
			if (System.currentTimeMillis() - lastBlinkTime > blinkDelay)
				frameState = CLOSED_STATE;
			break;

		case 1:
			g.drawImageAligned(blinkFace, getPosX(), getBottom() - 6, 33);
			// The closed image lasts three calls: the counter goes from 0 to 1, then 1 to 2, and
			// at 2 it resets, the timer restarts and a new delay is drawn.
			if (frameCounter < 2) {
				frameCounter++;
				break;
			}
			frameCounter = 0;
			lastBlinkTime = System.currentTimeMillis();
			blinkDelay = randomBlinkDelay();
			frameState = OPEN_STATE;
			break;
		default:
			break;
		}
		if (indexImage != null)
			g.drawImageAligned(indexImage, getLeft() + imageOffsetX(faceIndex), getTop() + imageOffsetY(faceIndex) - 6, 20);
	}

	/**
	 * refresh runs only when the flag changes, but the images are reloaded on every call.
	 */
	public void setGray(boolean gray) {
		if (this.gray != gray) {
			this.gray = gray;
			super.refresh();
		}

		if (this.gray) {
			normalFace = loadImage("gray_face0.png", 17);
			blinkFace = loadImage("gray_face1.png", 17);
			indexImage = loadImage("gray_" + faceIndex + ".png", 17);
		} else{
			normalFace = loadImage("face0.png", 17);
			blinkFace = loadImage("face1.png", 17);
			indexImage = loadImage(faceIndex + ".png", 17);
		}
	}

	/**
	 * Unlike draw, nothing at all is drawn when the overlay image is null.
	 */
	public void paintWithMode(Graphics g, int mode) {
		if (indexImage != null)
			if (mode == 1) {
				switch (frameState) {
				case 0:
					GameCanvas.inputState.drawTransformed(g, normalFace, getPosX()
							- (normalFace.getWidth() >> 1), getBottom() - 6
							- normalFace.getHeight(), 1);
					if (System.currentTimeMillis() - lastBlinkTime > blinkDelay)
						frameState = CLOSED_STATE;
					break;

				case 1:
					GameCanvas.inputState.drawTransformed(g, blinkFace, getPosX()
							- (normalFace.getWidth() >> 1), getBottom() - 6
							- normalFace.getHeight(), 1);
					if (frameCounter < 2) {
						frameCounter++;
						break;
					}
					frameCounter = 0;
					lastBlinkTime = System.currentTimeMillis();
					blinkDelay = randomBlinkDelay();
					frameState = OPEN_STATE;
					break;
				default:
					break;
				}
				GameCanvas.inputState.drawTransformed(g, indexImage, getRight()
						- imageOffsetX(faceIndex) - indexImage.getWidth(), getTop()
						+ imageOffsetY(faceIndex) - 6, 1);
			} else {
				switch (frameState) {
				case 0:
					g.drawImageAligned(normalFace, getPosX(), getBottom() - 6, 33);
					if (System.currentTimeMillis() - lastBlinkTime > blinkDelay)
						frameState = CLOSED_STATE;
					break;
				case 1:
					g.drawImageAligned(blinkFace, getPosX(), getBottom() - 6, 33);
					if (frameCounter < 2) {
						frameCounter++;
						break;
					}
					frameCounter = 0;
					lastBlinkTime = System.currentTimeMillis();
					blinkDelay = randomBlinkDelay();
					frameState = OPEN_STATE;
					break;
				default:
					break;
				}
				g.drawImageAligned(indexImage, getLeft() + imageOffsetX(faceIndex), getTop()
						+ imageOffsetY(faceIndex) - 6, 20);
			}
	}
}
