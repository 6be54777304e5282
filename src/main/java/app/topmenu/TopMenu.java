/*
 * Lays out the top-menu buttons in a grid of 64-pixel cells, eight per row, filled from the right
 * edge leftwards, and routes pointer presses and releases to them. When expanded is true, only the
 * first button, the pull-back item, is drawn and hit-tested. The guide and boss buttons are
 * appended after the fixed fifteen, and their fields guard against adding them twice.
 */
package app.topmenu;

import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;

import javax.graphics.Graphics;

import java.util.Vector;

public class TopMenu extends Sprite implements PointerListener {

	private GuideButton guideButton;
	private BossTransferButton bossButton;
	private boolean expanded;
	private final byte columns = 8;
	private final byte cellWidth = 64;
	private final byte cellHeight = 64;
	private Vector<ButtonBase> buttons;
	
	public TopMenu(int x, int y, int alignment) {
		// The bounds are 8 cells wide and 1.75 cells high, which gives 512 by 112 pixels.
		setRect(x, y, cellWidth * columns, cellHeight * 7/4, alignment);
		buttons = new Vector<ButtonBase>();
		buttons.add(new PullbackMenuItem(this));
		buttons.add(new RechargeMenuItem());
		buttons.add(new CumulationRewardButton());
		buttons.add(new ShopCityMenuItem());
		buttons.add(new HonorShopButton());
		buttons.add(new WorldBossMenuItem());
		buttons.add(new VipFunctionMenuItem());
		buttons.add(new AcceptMissionMenuItem());
		buttons.add(new OnlineRewardMenuItem(this));
		buttons.add(new FusionShopButton());
		buttons.add(new FormationButton());
		buttons.add(new MineButton());
		buttons.add(new ExpeditionButton());
		buttons.add(new MysteryShopMenuItem());
		buttons.add(new ExchangeShopButton());
	}
	
	@Override
	public void press(int x, int y){
		// A press selects only the first button under the point.
		for(int i = 0; i < buttons.size(); i++){
			ButtonBase button = buttons.elementAt(i);
			
			if(button.isInside(x, y)){
				button.setSelected(true);
				break;
			}
		}
	}
	
	public void removeButton(ButtonBase button){
		buttons.remove(button);
	}
	
	public void setExpanded(boolean e){
		expanded = e;
	}

	@Override
	public void release(int x, int y){
		// A release claims each button that is still in its pressed state and under the point,
		// then clears the selection on all of them, so sliding off a button cancels it.
		for(int i = 0; i < buttons.size(); i++){
			ButtonBase button = buttons.elementAt(i);
			
			if(button.onNormalClick() && button.isInside(x, y)){
				button.onClaim();
			}
			button.setSelected(false);
		}
	}
	
	@Override
	public boolean isInside(int tx, int ty) {
		boolean flag = false;
		if (!expanded){
			for(int i = 0; i < buttons.size(); i++){
				ButtonBase button = buttons.elementAt(i);
				
				if(button.isInside(tx, ty)){
					flag = true;
					break;
				}
			}
		} else {
			ButtonBase button = buttons.firstElement();
			flag = button.isInside(tx, ty);
		}
		return flag;
	}
	
	@Override
	public void draw(Graphics g) {
		if (this.expanded) {
			ButtonBase button = buttons.firstElement();
			
			button.place(getRight() - 32, getTop() + 32, 3);
			button.draw(g);
		} else {
			for(int i = 0; i < buttons.size(); i++){
				ButtonBase button = buttons.elementAt(i);
				
				// Index i goes to column i % 8, counted from the right, and row i / 8. For
				// example, i = 9 is centred at right - 96, top + 96.
				button.place(getRight() - 32 - (i % 8) * 64, getTop() + 32 +  (i / 8) * 64, 3);
				button.draw(g);
			}
		}
	}
	
	public void addGuideButton(){
		if(guideButton == null) {
			guideButton = new GuideButton();
			buttons.add(guideButton);
		}
	}
	
	public void addBossButton(){
		if(bossButton == null){
			bossButton = new BossTransferButton();
			buttons.add(bossButton);
		}
	}
	
	public void removeBossButton(){
		if(bossButton != null){
			// The field is cleared here, so a later addBossButton call adds the button back.
			buttons.remove(bossButton);
			bossButton = null;
		}
	}
}
