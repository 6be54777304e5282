/*
 * Sprite drawing one row of settlement stats. The top line shows a name with a max label; below it
 * are a strip image, a status text, start and end values around an arrow, a gain value and a
 * total. Setters update the stored numbers and label text. draw places every item each frame,
 * relative to the bar's bounds and to each other, then paints them; only total is read back,
 * through getTotal.
 */
package app.settlement;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import app.battle6.Fonts;
import app.battle6.TextLabel;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class StatBar extends Sprite
{
	/**
	 * Stored as shorts: setters narrow their int argument while the label shows the full int, so
	 * 40000 would store -25536 but display 40000.
	 */
	private short startLife;
	private short endLife;
	private short total;
	private TextLabel nameLabel = new TextLabel(Fonts.fontSize20,"" );	//名字条
	private TextLabel maxLabel;
	private TextLabel scoreLabel;
	private TextLabel startLabel;
	private ImageLayer arrowIcon;
	private TextLabel endLabel;
	private TextLabel gainLabel;
	private TextLabel gainTextLabel;
	private TextLabel totalLabel;
	private TextLabel totalValueLabel;
	private Image stripImage;
	public StatBar()
	{
		//姓名
		nameLabel.setBaseColor(0xffffff);
		maxLabel = new TextLabel(Fonts.fontSize20,"(Max 0)" );
		maxLabel.setBaseColor(0xffffff);
		scoreLabel = new TextLabel(Fonts.fontSize20,"0" );
		scoreLabel.setBaseColor(0xffffff);
		startLabel = new TextLabel(Fonts.fontSize20,"0" );
		startLabel.setBaseColor(0xffffff);
		arrowIcon = new ImageLayer(loadImage("arrow.png", 5));
		endLabel = new TextLabel(Fonts.fontSize20,"0" );
		endLabel.setBaseColor(0xffffff);
		gainLabel = new TextLabel(Fonts.fontSize20,"" );
		gainLabel.setBaseColor(0xffffff);
		gainTextLabel = new TextLabel(Fonts.fontSize20,"0" );
		gainTextLabel.setBaseColor(0xffffff);
		totalLabel = new TextLabel(Fonts.fontSize20,"" );
		totalLabel.setBaseColor(0xffffff);
		totalValueLabel = new TextLabel(Fonts.fontSize20,"0" );
		totalValueLabel.setBaseColor(0xffffff);
		stripImage = loadImage("strip8.png", 5);
		// Fixed 560 by 70 size, which SettlementPanel uses to size itself.
		setRect(posX, posY, 560, 70, alignment);
	}
	public void setName(String name) {
		nameLabel.setText(name);
	}
	@Override
	public void draw(Graphics g) 
	{
		nameLabel.place(getLeft(), getTop(), 20);
		maxLabel.place(nameLabel.getRight()+10, nameLabel.getPosY(), 6);
		// The lower line hangs from the bar's bottom edge, 30 right of the name, and every later
		// item in it shares this vertical position.
		scoreLabel.place(nameLabel.getLeft()+30, getBottom() , 36);
		// The strip is drawn onto g during placement, before any label, so all labels paint over
		// it.
		g.drawImageAligned(stripImage, getPosX(), scoreLabel.getPosY(), 3);
		startLabel.place(scoreLabel.getRight()+12, scoreLabel.getPosY(), 6);
		arrowIcon.place(startLabel.getRight()+12, scoreLabel.getPosY(), 6);
		endLabel.place(arrowIcon.getRight() + 12, scoreLabel.getPosY(), 6);
		// The gain and total columns sit at fixed offsets 250 and 400 from the left edge, unlike
		// the chained start, arrow and end items.
		gainLabel.place(getLeft() + 250, scoreLabel.getPosY(), 6);
		gainTextLabel.place(gainLabel.getRight()+10,scoreLabel.getPosY(), 6);
		totalLabel.place(getLeft() + 400, scoreLabel.getPosY(), 6);
		totalValueLabel.place(totalLabel.getRight()+10,scoreLabel.getPosY(), 6);
		
		nameLabel.draw(g);
		maxLabel.draw(g);
		scoreLabel.draw(g);
		startLabel.draw(g);
		arrowIcon.draw(g);
		endLabel.draw(g);
		gainLabel.draw(g);
		gainTextLabel.draw(g);
		totalLabel.draw(g);
		totalValueLabel.draw(g);
	}
	
	public void setStatusText(String statusText) 	{
		scoreLabel.setText(statusText);
	}

	public int getTotal()
	{
		return total;
	}

	public void setMaxText(int maxValue) 
	{
		// Example: 150 shows "(Max 150)".
		maxLabel.setText("(Max " + maxValue + ")");
	}

	public void setStartLife(int startValue) 
	{
		startLife=(short)startValue;
		// The label shows the int as passed, even when the stored short differs.
		startLabel.setText("" + startValue);
	}

	public void setEndLife(int endValue) 
	{
		endLife=(short)endValue;
		endLabel.setText("" + endValue);
	}

	public void setGainText(int gainValue) 
	{
		gainTextLabel.setText("" + gainValue);
	}

	public void setTotal(int totalValue) 
	{
		total=(short)totalValue;
		// getTotal returns this narrowed short, which SettlementPanel adds across both rows.
		totalValueLabel.setText("" + totalValue);
	}
}
