/*
 * Builds a banner into an offscreen image once, at construction: a left cap, a middle strip
 * stretched to fit the icon and text plus 4 pixels, a right cap, an optional icon and a white
 * label. draw only blits that buffer. After setFadingIn(true), each draw lowers alpha by 10 until
 * it drops below 10, then pins it at 0 and sets hasFinished, which the badges poll to end. The
 * first constructor loads its icon by number and scales it to three quarters; the others use a
 * named image at full size.
 */
package app.splash;

import android.graphics.Matrix;
import android.graphics.Paint;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.sprite.StripSprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Ribbon extends Sprite {
	private ImageLayer leftCap;
	private ImageLayer midCap;
	private Image rightCap;
	private StripSprite strip;
	private short alpha;
	private boolean fadingIn;
	private boolean hasFinished;
	private String imageName;
	private TextLabel textLabel;
	private Image icon;
	private int iconWidth;
	private int iconHeight;
	private int textX;
	private Matrix scaleMatrix;
	private Image bufferImage;
	private byte offset;

	public Ribbon(String text, int iconIndex) {
		super();
		alpha = 255;
		imageName = "1.png";
		imageName = iconIndex + ".png";
		leftCap = new ImageLayer(loadImage("caileft.png", 29));
		midCap = new ImageLayer(loadImage("caimid.png", 29));
		rightCap = loadImage("cairight.png", 29);
		textLabel = new TextLabel(Fonts.fontSize18, text);
		textLabel.setBaseColor(0xFFFFFF);
		icon = loadImage(iconIndex + ".png", 2);
		// With no icon, iconWidth and iconHeight stay 0 and the ribbon is sized for the text
		// alone.
		if (icon != null) {
			iconWidth = (int) (icon.getWidth() * 0.75F);
			iconHeight = (int) (icon.getHeight() * 0.75F);
		}
		// Example: caps of 10 and 10, text of 60 and an icon of 24 give width 108, a strip of 88
		// and textX (108-84)/2 = 12.
		int width = leftCap.getWidth() + rightCap.getWidth() + textLabel.getWidth()
				+ iconWidth + 4;
		strip = new StripSprite(midCap.getImage(), textLabel.getWidth()
				+ iconWidth + 4);
		textX = (width - (textLabel.getWidth() + iconWidth)) / 2;
		int midCapHeight = midCap.getHeight();
		
		// The height is the taller of the middle cap and the icon.
		if (iconHeight > midCapHeight)
			midCapHeight = iconHeight;
		
		setRect(posX, posY, width, midCapHeight, 20);
		scaleMatrix = new Matrix();
		scaleMatrix.postScale(0.75F, 0.75F);
		// The buffer takes the size of the bounds just set, and the ribbon is drawn into it once.
		bufferImage = GameMain.createImage(getWidth(), getHeight());
		drawRibbon(bufferImage.getGraphics());
	}

	public Ribbon(String text, String imageName, int iconIndex) {
		super();
		alpha = 255;
		this.imageName = "1.png";
		this.imageName = imageName;
		leftCap = new ImageLayer(loadImage("caileft.png", 29));
		midCap = new ImageLayer(loadImage("caimid.png", 29));
		rightCap = loadImage("cairight.png", 29);
		textLabel = new TextLabel(Fonts.fontSize18, text);
		textLabel.setBaseColor(0xFFFFFF);
		icon = loadImage(imageName, iconIndex);
		if (icon != null) {
			iconWidth = icon.getWidth();
			iconHeight = icon.getHeight();
		}
		int width = leftCap.getWidth() + rightCap.getWidth() + textLabel.getWidth()
				+ iconWidth + 4;
		strip = new StripSprite(midCap.getImage(), textLabel.getWidth()
				+ iconWidth + 4);
		textX = (width - (textLabel.getWidth() + iconWidth)) / 2;
		int midCapHeight = midCap.getHeight();
		
		if (iconHeight > midCapHeight)
			midCapHeight = iconHeight;
		
		setRect(posX, posY, width, midCapHeight, 20);
		bufferImage = GameMain.createImage(getWidth(), getHeight());
		drawRibbonAt(bufferImage.getGraphics());
	}

	/**
	 * Same as the named-image constructor, except that offset moves the caps, strip and label when
	 * the buffer is drawn.
	 */
	public Ribbon(String text, String imageName, int iconIndex, int offset) {
		super();
		alpha = 255;
		this.imageName = "1.png";
		this.imageName = imageName;
		this.offset = (byte) offset;
		leftCap = new ImageLayer(loadImage("caileft.png", 29));
		midCap = new ImageLayer(loadImage("caimid.png", 29));
		rightCap = loadImage("cairight.png", 29);
		textLabel = new TextLabel(Fonts.fontSize18, text);
		textLabel.setBaseColor(0xFFFFFF);
		icon = loadImage(imageName, iconIndex);
		if (icon != null) {
			iconWidth = icon.getWidth();
			iconHeight = icon.getHeight();
		}
		int width = leftCap.getWidth() + rightCap.getWidth() + textLabel.getWidth()
				+ iconWidth + 4;
		strip = new StripSprite(midCap.getImage(), textLabel.getWidth()
				+ iconWidth + 4);
		textX = (width - (textLabel.getWidth() + iconWidth)) / 2;
		int midCapHeight = midCap.getHeight();
		
		if (iconHeight > midCapHeight)
			midCapHeight = iconHeight;
		
		setRect(posX, posY, width, midCapHeight, 20);
		bufferImage = GameMain.createImage(getWidth(), getHeight());
		drawRibbonAt(bufferImage.getGraphics());
	}

	/**
	 * Draws the left cap, the stretched strip and the right cap in a row. With no icon the label
	 * is centered; with one, the scaled icon sits at the strip's start and the label follows 2
	 * pixels after it.
	 */
	private void drawRibbon(Graphics g) {
		leftCap.place(getLeft(), getPosY(), 6);
		leftCap.draw(g);
		strip.place(leftCap.getRight(), getPosY(), 6);
		strip.draw(g);
		g.drawImageAligned(rightCap, getRight(), getPosY(), 10);
		if (icon == null) {
			textLabel.place(getPosX(), getPosY(), 3);
		} else {
			// The translate is added after the scale, so the icon is shrunk first and then moved;
			// this runs only once, from the first constructor.
			scaleMatrix.postTranslate(strip.getLeft(), getTop());
			g.drawImageMatrix(icon, scaleMatrix);
			textLabel.place(strip.getLeft() + iconWidth + 2, getPosY(), 6);
		}
		textLabel.draw(g);
	}

	private void drawRibbonAt(Graphics g) {
		
		leftCap.place(getLeft(), getPosY() + offset, 6);
		leftCap.draw(g);
		strip.place(leftCap.getRight(), getPosY() + offset, 6);
		strip.draw(g);
		g.drawImageAligned(rightCap, getRight(), getPosY() + offset, 10);
		// Without an icon, the label is centered at posY with no offset; with an icon, the icon is
		// drawn without the offset while the label gets it.
		if (icon == null) {
			textLabel.place(getPosX(), getPosY(), 3);
		} else {
			g.drawImageAligned(icon, strip.getLeft(), getPosY(), 6);
			textLabel.place(strip.getLeft() + iconWidth + 2, getPosY() + offset, 6);
		}
		textLabel.draw(g);
	}

	@Override
	public void draw(Graphics g) {
		if (fadingIn) {
			// Follows the same schedule as FadingImage: from 255, alpha reaches 5 after 25 faded
			// draws and is then clamped to 0.
			if (alpha > 11)
				alpha = (short) (alpha - 10);
			if (alpha < 10) {
				alpha = 0;
				hasFinished = true;
			}
			Paint paint = g.getPaint();
			paint.setAlpha(alpha);
			g.drawImageAligned(bufferImage, getLeft(), getTop(), 20);
			// Restores full alpha so that later drawing with this Graphics is not faded.
			paint.setAlpha(255);
		} else {
			g.drawImageAligned(bufferImage, getLeft(), getTop(), 20);
		}
	}

	public void setFadingIn(boolean fadingIn) {
		this.fadingIn = fadingIn;
	}

	public boolean hasFinished() {
		return hasFinished;
	}
}
