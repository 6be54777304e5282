/*
 * A list tile that shows one BaseStats entry as a background frame, an icon built from the entry's
 * font image, a number taken from getMaxExp, and an optional check box. setProductInfo fills the
 * icon and number, and they stay undrawn until it is called. open() creates the check box and
 * close() drops it. Both setEnabled and isReady act on the check box only while it exists; without
 * it, setEnabled does nothing and isReady reports false.
 */
package app.battle.deploy;

import app.digits.NumberLabelH;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.sprite.ImageLayer;
import app.ui.widget.CheckBox2;
import game.stats.BaseStats;

import javax.graphics.Graphics;

/**
 * 特产展示框。
 */
public class ProductItem extends ListItem implements Clickable {
	public BaseStats productInfo; // 特产信息
	private ImageLayer background = new ImageLayer(loadImage("rect5.png", 5)); // 底框
	private ImageLayer icon;
	private NumberLabelH levelLabel;
	
	private CheckBox2 checkBox; // 复选框
	
	{
		// Sizes the tile to the background image, using whatever posX, posY and alignment hold
		// during construction.
		setRect(posX, posY, background.getWidth(), background.getHeight(), alignment);
	}

	public ProductItem() {}

	// 加载复选框
	@Override 
	public void open() {
		checkBox = new CheckBox2(16, 16, 16, 16);
	}

	public void setProductInfo(BaseStats info) {
		productInfo = info;
		
		icon = new ImageLayer(productInfo.getFont());
		levelLabel = new NumberLabelH(String.valueOf(info.getMaxExp()));
		
	}
	
	@Override
	public void draw(Graphics g) {
		// While highlighted, the frame shifts one pixel right and down, and the icon, number and
		// check box follow because they are placed relative to the frame.
		if(isHighlighted()){
			background.place(getPosX() + 1, getPosY() + 1, Graphics.HCENTER | Graphics.VCENTER);
		}else{
			background.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		}
		background.draw(g);
		
		if (icon != null) {
			icon.place(background.getPosX() - 2, background.getPosY() - 2, Graphics.HCENTER | Graphics.VCENTER);
			icon.draw(g);
		}
		
		// The number is hidden when getMaxExp is zero or below.
		if(levelLabel != null && productInfo.getMaxExp() > 0) {
			levelLabel.place(background.getRight() - 8, background.getBottom() - 8, Graphics.BOTTOM | Graphics.RIGHT);
			levelLabel.draw(g);
		}
		
		if(checkBox != null) {
			checkBox.place(background.getRight() - 8, background.getTop() + 3, Graphics.TOP | Graphics.RIGHT);
			checkBox.draw(g);
		}
		
	}
	
	@Override
	public void setEnabled(boolean selected) {
		if (checkBox != null) {
			checkBox.setChecked(selected);
		}
	}
	
	@Override
	public void close() {
		checkBox = null;
	}
	
	@Override
	public boolean isReady() {
		return checkBox != null ? checkBox.isChecked() : false;
	}
	
	@Override
	public BaseStats getSelectedItem() {
		return productInfo;
	}

}
