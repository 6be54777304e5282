package app.ui.setting;

import app.sprite.Sprite;
import javax.a.b.e_2;
import javax.a.b.f_2;

public class TwoStateButton extends Sprite {
	private f_2 onImage;
	private f_2 offImage;
	private boolean on;
	
	public TwoStateButton(f_2 on, f_2 off){
		onImage = on;
		offImage = off;
		// The size comes from the on image only, so the off image is expected to have the same
		// size.
		setRect(posX, posY, onImage.d(), onImage.e(), alignment);
	}
	
	@Override
	public void draw(e_2 g) {
		// Draws the image for the current state, anchored at the sprite's position.
		if(on){
			g.a(onImage, getPosX(), getPosY(), 3);
		}else{
			g.a(offImage, getPosX(), getPosY(), 3);
		}
	}
	
	public void setOn(boolean on){
		this.on = on;
	}
	
	public boolean isOn(){
		return this.on;
	}
}
