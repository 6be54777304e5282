package app.ui.setting;

import game.gui.menu.item.MenuItem;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * Base for the setting tiles: a button with an optional icon, an on/off switch and a title image,
 * drawn in that order.
 */
public class SettingToggle extends MenuItem {
	protected Image titleImage;
	protected TwoStateButton switchButton;
	
	public SettingToggle(int x, int y, int alignment){
		super(x, y, alignment);
	}
	
	@Override
	public void draw(Graphics g) {
		// A pressed button is drawn offset by 2 pixels on both axes so it looks pushed in; the
		// icon, switch and title all follow that offset.
		if(button.isPressed()) button.place(getPosX() + 2, getPosY() + 2, 3);
		else button.place(getPosX(), getPosY(), 3);
		button.drawBackground(g);
		if(icon != null){
			icon.place(button.getPosX() - 2, button.getPosY() - 1, 3);
			icon.draw(g);
		}
		button.drawForeground(g);
		if(switchButton != null){
			// The switch sits 32 pixels below the button's anchor, so it moves with the pressed
			// offset too.
			switchButton.place(button.getPosX(), button.getPosY() + 32, 3);
			switchButton.draw(g);
		}
		if(titleImage != null){
			g.drawImageAligned(titleImage, button.getRight() - 25, button.getTop() + 25, 24);
		}
	}

	@Override
	protected void drawContent(Graphics g) {}

	@Override
	public void setSelected(boolean select) {
		button.setPressed(select);
	}
	
	@Override
	public void onClick() {}
}
