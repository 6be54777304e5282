/*
 * Draws one status row: an optional icon at the left, a word image above a bottom line, and a
 * value label right-aligned over the end of the line. setValue chooses the digit style from the
 * text and setImages swaps the icon and word, so a single row can show different states.
 */
package game.lottery;

import app.digits.NumberLabelBase;
import app.digits.NumberLabelC;
import app.digits.TimeDigits;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class StateItem extends Sprite {

	private int wordOffset;	
	private Image icon;
	private Image word;
	private NumberLabelBase value;
	private ImageLayer line;
	
	public StateItem(Image icon, Image word) {
		this.icon = icon;
		this.word = word;
		value = new NumberLabelC("0");
		line = new ImageLayer(loadImage("line3.png", 5));
		// The width adds 28 pixels to the line, leaving room for the icon centred 10 pixels in
		// from the left.
		setRect(posX, posY, line.getWidth() + 28, 28, alignment);
	}

	public void setWordOffset(int wordOffset) {
		this.wordOffset = wordOffset;
	}
	
	// Negative numbers use a different digit style; non-numeric text falls back to the default one.
	public void setValue(String s) {
		try {
			// For example, "-5" uses TimeDigits and "12" uses NumberLabelC, while "3/10" or
			// "--/--" fail to parse and fall back to NumberLabelC.
			if (Integer.parseInt(s) < 0) {
				value = new TimeDigits(s);
			} else {
				value = new NumberLabelC(s);
			}
		} catch (Exception e) {
			value = new NumberLabelC(s);
		}
	}
	
	@Override
	public void draw(Graphics g) {
		line.place(getRight(), getBottom(), Graphics.BOTTOM | Graphics.RIGHT);
		line.draw(g);
		if (icon != null) {
			g.drawImageAligned(icon, getLeft() + 10, getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		}
		// wordOffset shifts the word right from the line's left end and stays 0 until
		// setWordOffset is called.
		g.drawImageAligned(word, line.getLeft() + wordOffset, line.getTop() - 2, Graphics.BOTTOM | Graphics.LEFT);
		value.place(line.getRight(), line.getTop() - 4, Graphics.BOTTOM | Graphics.RIGHT);
		value.draw(g);
	}
	
	public void setImages(Image icon, Image word) {
		this.icon = icon;
		this.word = word;
	}
	
	@Override
	public void onDetach() {
		line.dispose();
		value.dispose();
	}

}
