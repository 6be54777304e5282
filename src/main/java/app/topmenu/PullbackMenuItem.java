/*
 * Button that collapses or expands its TopMenu: each claim plays a sound, flips expanded and
 * passes the new state to owner.setExpanded. Its hit area is sized from the collapsed icon.
 */
package app.topmenu;

import app.audio.SoundEffects;
import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import app.battle6.ImageLoader;

import javax.graphics.Graphics;

/**
 * 收纳打开按钮
 *
 */
public class PullbackMenuItem extends ButtonBase {
	
	private TopMenu owner;
	
	private boolean expanded;
	private ImageLayer collapsedIcon;
	private ImageLayer expandedIcon;

	public PullbackMenuItem(TopMenu owner) {
		this.owner = owner;
		collapsedIcon = new ImageLayer(ImageLoader.acquireImage("topmenu_icon_pullback_on.png",53));
		expandedIcon = new ImageLayer(ImageLoader.acquireImage("topmenu_icon_pullback_off.png",53));

		setRect(posX, posY, collapsedIcon.getWidth(), collapsedIcon.getHeight(), alignment);
	}

	@Override
	public void draw(Graphics g) {
		if(!expanded){
			if(onNormalClick()){
				collapsedIcon.place(getPosX() + 1, getPosY() + 1, 3);
			}else{
				collapsedIcon.place(getPosX(), getPosY(), 3);
			}
			collapsedIcon.draw(g);
		}else{
			// The expanded icon sits 3 pixels down and right, 4 when pressed; the collapsed icon
			// uses 0 and 1.
			if(onNormalClick()){
				expandedIcon.place(getPosX() + 4, getPosY() + 4, 3);
			}else{
				expandedIcon.place(getPosX() + 3, getPosY() + 3, 3);
			}
			expandedIcon.draw(g);
		}
	}

	@Override
	public void onClaim() {
		SoundEffects.playSound((byte) 4, 1);
		expanded = !expanded;
		owner.setExpanded(expanded);
	}

}
