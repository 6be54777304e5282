/*
 * Draws a string as a row of Letters along the effect's bottom edge, each placed right after the
 * previous one's width. Once start is called, draw wakes one more letter every third call, and
 * each woken letter then bobs on its own. Letters keep bouncing after all of them have been woken;
 * setText rebuilds the whole row.
 */
package app.effects2;

import app.battle6.Interpolator;
import app.sprite.Sprite;
import javax.graphics.Font;
import javax.graphics.Graphics;

/**
 * TextEffect class renders a text message with a letter by letter bouncing effect.
 */
public class TextEffect extends Sprite implements Playable {
	private Font font;

	private Letter[] letters;

	private int color, shadowColor;

	private boolean running;

	private boolean finished;

	private int currentLetter;

	private int tickCount;

	private boolean styled;

	public TextEffect(Font font, String text, int color) {
		this.font = font;
		this.color = color;
		setText(text);
	}

	public void setText(String text) {
		char[] chars = text.toCharArray();
		letters = new Letter[chars.length];
		for (int i = 0; i < chars.length; i++) {
			letters[i] = new Letter(chars[i]);
		}
		// The width comes from the whole string's measured width and the height from the font
		// baseline. Each Letter uses its own charWidth, so the drawn spacing follows the
		// per-character widths.
		setRect(posX, posY, font.stringWidth(text), font.getBaseline(), alignment);
	}

	public void draw(Graphics g) {
		int x = 0;
		g.setColor(color);
		for (int i = 0; i < letters.length; i++) {
			letters[i].place(getLeft() + x, getBottom(), 36);
			letters[i].draw(g);
			x += letters[i].getWidth();
		}
		// every third frame the next letter starts bouncing
		if (running) {
			if (tickCount < 2)
				tickCount++;
			else {
				tickCount = 0;
				if (currentLetter < letters.length) {
					letters[currentLetter].bounce();
					currentLetter++;
				}
			}
		}
	}

	/**
	 * Starts letter bouncing effect
	 */
	public void start() {
		running = true;
	}

	/**
	 * Returns true if effect is done drawing.
	 */
	public boolean isFinished() {
		return finished;
	}

	private class Letter extends Sprite {
		private int bounceOffset;

		private int frameCounter;

		private boolean bouncing;

		private boolean rising;

		private char character;

		public Letter(char c) {
			this.character = c;
			setRect(posX, posY, font.charWidth(c), font.getBaseline(), alignment);
		}

		public void draw(Graphics g) {
			if (styled)
				Interpolator.drawBorder(g, font, String.valueOf(character), getPosX(),
						getBottom() - bounceOffset, 33, color, shadowColor);
			else
				g.drawChar(character, getPosX(), getBottom() - bounceOffset, 33);
			// The offset moves one step every second draw call. It climbs from 0 to 2, then falls
			// back to 0, flipping direction at each end, so a woken letter keeps bobbing between 0
			// and 2 above the bottom.
			if (bouncing) {
				if (frameCounter < 1)
					frameCounter++;
				else {
					frameCounter = 0;
					if (rising) {
						if (bounceOffset < 2)
							bounceOffset++;
						else {
							rising = false;
						}
					} else {
						if (bounceOffset > 0)
							bounceOffset--;
						else {
							rising = true;
						}
					}
				}
			}
		}

		public void bounce() {
			bouncing = true;
		}
	}

}
