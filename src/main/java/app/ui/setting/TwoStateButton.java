/*
 * A sprite that draws one of two images depending on a boolean that callers set, and that starts
 * off.
 */
package app.ui.setting;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class TwoStateButton extends Sprite {
	private Image onImage;
	private Image offImage;
	private boolean on;
	
	public TwoStateButton(Image on, Image off){
		onImage = on;
		offImage = off;
		// The sprite's size comes from the on image alone, and the off image is drawn at the same
		// anchor.
		setRect(posX, posY, onImage.getWidth(), onImage.getHeight(), alignment);
	}
	
	@Override
	public void draw(Graphics g) {
		if(on){
			// Both images are drawn with alignment 3 at the sprite's position, whichever state is
			// active.
			g.drawImageAligned(onImage, getPosX(), getPosY(), 3);
		}else{
			g.drawImageAligned(offImage, getPosX(), getPosY(), 3);
		}
	}
	
	public void setOn(boolean on){
		this.on = on;
	}
	
	public boolean isOn(){
		return this.on;
	}
}
