/*
 * Base tile for the settings screen. It lays out and draws a frame, an optional badge icon, a
 * two-state switch and a title image. Subclasses fill those fields in their constructors and
 * override activate to handle a press.
 */
package app.ui.setting;

import game.battle.ui.BattleSkillSlot;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SettingToggle extends BattleSkillSlot {
	protected Image titleImage;
	protected TwoStateButton switchButton;
	
	public SettingToggle(int x, int y, int alignment){
		super(x, y, alignment);
	}
	
	@Override
	public void draw(Graphics g) {
		// While the frame reports a normal click, everything is shifted 2 pixels right and down to
		// give a pressed look.
		if(frame.onNormalClick()) frame.place(getPosX() + 2, getPosY() + 2, 3);
		else frame.place(getPosX(), getPosY(), 3);
		// The badge is drawn between the frame's top and body layers, so the frame body paints
		// over it.
		frame.drawTop(g);
		if(badge != null){
			badge.place(frame.getPosX() - 2, frame.getPosY() - 1, 3);
			badge.draw(g);
		}
		frame.drawFrame(g);
		if(switchButton != null){
			// The switch is placed 32 pixels below the frame anchor, and the title is aligned
			// relative to the frame's right and top edges.
			switchButton.place(frame.getPosX(), frame.getPosY() + 32, 3);
			switchButton.draw(g);
		}
		if(titleImage != null){
			g.drawImageAligned(titleImage, frame.getRight() - 25, frame.getTop() + 25, 24);
		}
	}

	@Override
	protected void drawOverlay(Graphics g) {}

	@Override
	public void setEnabled(boolean select) {
		// Enabling is mapped onto the frame's selected state only.
		frame.setSelected(select);
	}
	
	@Override
	public void activate() {}
}
