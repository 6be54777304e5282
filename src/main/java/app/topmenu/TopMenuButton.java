/*
 * Base for top-menu tiles: it draws a shared block background, centres the subclass icon on it,
 * and places the subclass caption 12 pixels above its bottom. While onNormalClick() is true, the
 * background is shifted one pixel down and right.
 */
package app.topmenu;

import app.battle6.ImageLoader;
import app.sprite.ImageLayer;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class TopMenuButton extends ButtonBase implements PointerListener {
	
	private ImageLayer background;
	private ImageLayer icon;
	private ImageLayer wordImage;

	public TopMenuButton(){
		background = new ImageLayer(ImageLoader.acquireImage("block.png", 53));
		// Subclass overrides run here, before subclass fields are set, so they must not depend on
		// those fields.
		icon = new ImageLayer(getIconImage());
		wordImage = new ImageLayer(getWordImage());
		
		setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
	}
	
	public abstract Image getIconImage();
	
	public abstract Image getWordImage();

	@Override
	public void draw(Graphics g){
		if(onNormalClick()){
			background.place(getPosX() + 1, getPosY() + 1, 3);
		}else{
			background.place(getPosX(), getPosY(), 3);
		}
		background.draw(g);
		
		icon.place(background.getPosX(), background.getPosY(), 3);
		icon.draw(g);
		
		wordImage.place(background.getPosX(), background.getBottom() - 12, 33);
		wordImage.draw(g);
	}
}
