/*
 * Shows a character either as a plain shadow image or as a layered animated figure built from
 * cloth, hair and face ids. Both constructors and setAppearance choose the mode from the low bytes
 * of the cloth and hair ids, then size the sprite to the chosen image while keeping its position.
 * draw and refresh branch on whether shadowImage is null.
 */
package app.proto;

import sprite.AnimatedSprite;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.battle6.Fonts;
import app.sprite.Sprite;
import ysj.main.GameActivity;

public class RoleShadowSprite extends Sprite {

	private int clothId;
	private int hairId;
	private int faceId;
	private int styleId;
	private Image shadowImage;	
	private AnimatedSprite layers;
	
	public RoleShadowSprite( int clothId, int hairId, int faceId ){
		
		this.clothId = clothId;
		this.hairId = hairId;
		this.faceId = faceId;
		
		// Both low bytes zero selects the shadow; for example clothId 0x100 with hairId 0 gives
		// the shadow, while clothId 0x101 gives the layered figure.
		if ((clothId & 0xff) == 0 && (hairId & 0xff) == 0) {
			//检查是否没穿道具
			shadowImage = loadImage("role_shadow.png", 6);
			setRect(posX, posY, this.shadowImage.getWidth(), this.shadowImage.getHeight(), alignment);             
		} else{
			
			GameActivity.log(">>>>>>>>>>>>>>>>>>>>cloth:" + this.clothId);
			GameActivity.log(">>>>>>>>>>>>>>>>>>>>hair:" + this.hairId);
			// This constructor always uses style 2 and action code 9 for the layered figure.
			int[] players = { 2,
					Fonts.mapClothId0(clothId), 
					Fonts.mapHairId0(hairId), 
					faceId, 
					0, 
					0 };
			
			layers = new AnimatedSprite(players, 9);			
			setRect(posX, posY, layers.getWidth(), layers.getHeight(), alignment);
		}
	}
	
	public RoleShadowSprite( int clothId, int hairId, int faceId, int styleId, int actionCode ){
		setAppearance(clothId, hairId, faceId, styleId, actionCode);
	}
	
	/**
	 * May be called again to restyle; the layered path clears any shadowImage left from an earlier
	 * call.
	 */
	public void setAppearance( int clothId, int hairId, int faceId, int styleId, int actionCode)
	{
		this.clothId = clothId;
		this.hairId = hairId;
		this.faceId = faceId;
		this.styleId = styleId;
		
		if ((clothId & 0xff) == 0 && (hairId & 0xff) == 0) {
			// This path leaves any layers from an earlier call in place, so getLayers may still
			// return it.
			shadowImage = loadImage("role_shadow.png", 6);
			setRect(posX, posY, this.shadowImage.getWidth(), this.shadowImage.getHeight(), alignment);             
		} else{
			int[] players = { styleId,
					Fonts.mapClothId0(clothId), 
					Fonts.mapHairId0(hairId), 
					faceId, 
					0, 
					0 };
			shadowImage = null;
			layers = new AnimatedSprite(players, actionCode);			
			setRect(posX, posY, layers.getWidth(), layers.getHeight(), alignment);
		}
	}
	
	@Override
	public void draw(Graphics g) {

		if ( shadowImage == null ){
			
			layers.setOffsetX(getLeft());
			layers.setOffsetY(getTop());
			layers.draw(g);
		} else{
			
			g.drawImageAligned(shadowImage, getLeft(), getTop(), 20);
		}
    }
	
	public AnimatedSprite getLayers(){
		return layers;
	}

	@Override
	public void refresh() {
		// Only the layered figure animates; the shadow image is static.
		if ( shadowImage == null ){
			layers.advance();
		}
	}
}
