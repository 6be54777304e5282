/*
 * Sprite showing a title image, a money icon and a number in one row. setValue updates the stored
 * amount and the label text, and draw recomputes all positions each frame before painting.
 */
package app.settlement;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import app.battle6.Fonts;
import app.battle6.TextLabel;

import javax.graphics.Graphics;

public class MoneyPanel extends Sprite
{
	private int value;	
	//标题图片
	private ImageLayer titleSprite = new ImageLayer(loadImage("word_settlement.png", 7));
	//金钱图片
	private ImageLayer moneyIcon = new ImageLayer(loadImage("icon_money.png", 6));
	//金钱
	private TextLabel valueLabel = new TextLabel(Fonts.fontSize20,"0" );
	public MoneyPanel()
	{
		valueLabel.setBaseColor(0xffffff);
		setRect(posX, posY, 200, 50, alignment);
	}
	@Override
	public void draw(Graphics g) {
		//设置位置
		titleSprite.place(getLeft(), getPosY(), 6);
		// Each item is placed from the right edge of the one before it, so a wider title pushes
		// the icon and number further right.
		moneyIcon.place(titleSprite.getRight() + 50, getPosY(), 6);
		valueLabel.place(moneyIcon.getRight() + 6, getPosY(), 6);
		
		titleSprite.draw(g);
		moneyIcon.draw(g);
		valueLabel.draw(g);
	}
	
	//设置奖励的金钱
	public void setValue(int money_value) {
		value = money_value;
		// Example: 250 becomes the label text "250".
		valueLabel.setText("" + money_value );	
	}	
}
