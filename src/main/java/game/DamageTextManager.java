/*
 * Queues floating combat numbers and coin particles, and draws them each frame. addNumber and
 * addStyledNumber append NumberEffect entries. draw moves, paints and ages each entry, drops it
 * once its age passes 10, and always ends by calling drawEffects for the Particle list that
 * addEffect fills. The active and hasEffects flags let each loop be skipped once its list empties,
 * and adding an entry sets the flag again.
 */
package game;

import app.battle6.ImageLoader;
import app.engine.GameCanvas;
import app.ImageFilter;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class DamageTextManager {

	private boolean active;

	int offset = 0;
	/**
	 * Pixels each number moves sideways per draw call: leftward when dir is 1, rightward
	 * otherwise.
	 */
	int speed = 2;

	Vector damageNumbers = new Vector();

	Image digitImage = ImageLoader.acquireImage("number.png", 22);
	Image digitGreenImage = ImageLoader.acquireImage("numbergreen.png", 22);
	Image digitBlueImage = ImageLoader.acquireImage("numberblue.png", 22);
	// recoloured copy of the plain digit strip
	Image digitNegativeImage = ImageFilter.adjustColor(digitImage, 0, -110, -170, 110);
	private Image critImage = ImageLoader.acquireImage("baoji.png", 22);
	private Image blockImage = ImageLoader.acquireImage("gedang.png", 22);
	private Image dodgeImage = ImageLoader.acquireImage("huibi.png", 22);
	private Image missImage = ImageLoader.acquireImage("shibai.png", 22);
	/**
	 * The plain strip is treated as ten equal digit cells, and the blue and recoloured strips are
	 * drawn with these same cell sizes.
	 */
	private int digitWidth = digitImage.getWidth() / 10;
	private int digitHeight = digitImage.getHeight();

	private String numberText;

	/**
	 * Centres the number on x and draws one digit at a time: it clips to one cell and shifts the
	 * whole strip left by the digit value times the cell width, so that digit's glyph lands in the
	 * clip. A negative value is shown as 0.
	 */
	private void drawNumber(Graphics g, Image image, int number, int x, int y, int digitWidth, int digitHeight) {
		// get the string representation of the number, clamped at zero
		numberText = String.valueOf(Math.max(0, number));

		// the x position is center, so we offset the start
		// by half the total width
		x -= (numberText.length() * digitWidth) / 2; // length * width / 2

		// now iterate through this numberText of digits
		for (int n = 0; n < numberText.length(); n++) {
			// set clip region
			// position is original x + width per image (n) for each digit
			g.clipRect(x + n * digitWidth, y, digitWidth, digitHeight);
			// With 10-pixel cells, 205 at x=100 starts at 85, and its '2' cell draws the strip at
			// 85-20=65.
			g.drawImageAligned(image, x + n * digitWidth - Integer.parseInt(String.valueOf(numberText.charAt(n))) * digitWidth, y, 20);
		}

		// restore clip region
		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public void clear() {
		damageNumbers.removeAllElements();
		active = false;
	}

	public void addNumber(int value, int x, int y, int direction, int style) {
		active = true;
		damageNumbers.addElement(new NumberEffect(value, x, y, direction, style));
	}

	public void addStyledNumber(int value, int x, int y, int direction, int style, int frame) {
		active = true;
		damageNumbers.addElement(new NumberEffect(value, x, y, direction, style, frame));
	}

	public void draw(Graphics g, int offsetX, int offsetY) {

		if ( active) {
			Enumeration enumeration = damageNumbers.elements();
			NumberEffect dn;
			int i = 0;
			while (enumeration.hasMoreElements()) {
				dn = (NumberEffect) enumeration.nextElement();

				// update number position based on direction
				if ( dn.dir == 1) {
					dn.x -= speed;
				} else {
					dn.x += speed;
				}

				// Each entry falls by its current age, and age only rises, so the descent speeds
				// up. If age starts at 0, a number is drawn 11 times before removal and drops
				// 0+1+…+10 = 55 pixels in all.
				dn.y += dn.age;
				// Styles 0, 4 and 7 show digits only, from the plain, blue or recoloured strip.
				// Styles 1, 5 and 8 also show critImage 10 pixels higher. Styles 2, 3 and 6 show
				// only the dodge, block or miss image. Any other style draws nothing but still
				// moves and ages.
				switch (dn.style) {
				case 0:
					drawNumber(g, digitImage, dn.value, dn.x - offsetX, dn.y - offsetY, digitWidth, digitHeight);
					break;
				case 1:
					g.drawImageAligned(critImage, dn.x - offsetX, dn.y - 10 - offsetY, 17);
					drawNumber(g, digitImage, dn.value, dn.x - offsetX, dn.y - offsetY, digitWidth, digitHeight);
					break;
				case 2:
					g.drawImageAligned(dodgeImage, dn.x - offsetX, dn.y - 10 - offsetY, 17);
					break;
				case 3:
					g.drawImageAligned(blockImage, dn.x - offsetX, dn.y - 10 - offsetY, 17);
					break;

				case 4:
					drawNumber(g, digitBlueImage, dn.value, dn.x - offsetX, dn.y - offsetY, digitWidth, digitHeight);
					break;
				case 5:
					g.drawImageAligned(critImage, dn.x - offsetX, dn.y - 10 - offsetY, 17);
					drawNumber(g, digitBlueImage, dn.value, dn.x - offsetX, dn.y - offsetY, digitWidth, digitHeight);
					break;
				case 6:
					g.drawImageAligned(missImage, dn.x - offsetX, dn.y - 10 - offsetY, 17);
					break;
				case 7:
					drawNumber(g, digitNegativeImage, dn.value, dn.x - offsetX, dn.y - offsetY, digitWidth,
							digitHeight);
					break;
				case 8:
					g.drawImageAligned(critImage, dn.x - offsetX, dn.y - 10 - offsetY, 17);
					drawNumber(g, digitNegativeImage, dn.value, dn.x - offsetX, dn.y - offsetY, digitWidth,
							digitHeight);
					break;
				}

				dn.age++;

				if ( dn.age > 10) {
					damageNumbers.removeElementAt(damageNumbers.indexOf(dn));
				}

				i++;
			}

			if ( damageNumbers.isEmpty()) {
				active = false;
			}
		}
		drawEffects(g, offsetX, offsetY);

	}

	int driftSpeed = 1;

	private Vector effects = new Vector();
	private boolean hasEffects;
	private Image coinImage = ImageLoader.acquireImage("coin.png",	22);
	
	public void clearEffects() {
		damageNumbers.removeAllElements();
	}

	/**
	 * speed becomes the particle's starting velocityY and addedSpeed becomes its kind; drawEffects
	 * only draws kind 9.
	 */
	public void addEffect(int x, int y, int direction, int speed, int addedSpeed) {

		hasEffects = true;
		effects.addElement(new Particle(x, y, direction, speed, addedSpeed, coinImage));

	}

	public void drawEffects(Graphics g, int offsetX, int offsetY) {

		if ( hasEffects) {

			Enumeration enumeration = effects.elements();
			Particle dn;
			int i = 0;
			while (enumeration.hasMoreElements()) {
				dn = (Particle) enumeration.nextElement();

				// Once a particle is finished it stops drifting and falling here, and only sway
				// and bounce move it after that.
				if ( !dn.finished) {

					// update number position based on direction
					if ( dn.dirX == 1) {
						dn.x -= driftSpeed; // left
					} else {
						dn.x += driftSpeed; // right
					}

					dn.y += dn.velocityY;

				}

				switch (dn.kind) {

				case 9:
					dn.draw(g, dn.x - offsetX, dn.y - 10 - offsetY);
					break;

				

				}

				// velocityY rises by one on every call, so a particle started at -5 rises, slows,
				// then falls, and it is marked finished once velocityY passes 10.
				dn.velocityY++;

				if ( dn.velocityY > 10) {
					dn.finished = true;
					dn.sway();
					dn.bounce();

					// The constructor sets bounces to 15, so a finished particle gets 15 more
					// calls and is removed on the 16th.
					if ( dn.bounces > 0) {
						dn.bounces--;
					} else {
						effects.removeElementAt(effects.indexOf(dn));
					}
				}

				i++;
			}

			if ( effects.isEmpty()) {
				hasEffects = false;
			}
		}

	}
}
