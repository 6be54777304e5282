/*
 * Sprite stacking two StatBar rows. readResult fills the top row and readBonusResult the bottom
 * row, each from three shorts, and getTotal sums the two rows' totals. draw places both rows every
 * frame, and onDetach disposes them.
 */
package app.settlement;

import app.sprite.Sprite;

import io.data.ExtendedDataInput;

import java.io.IOException;

import javax.graphics.Graphics;

public class SettlementPanel extends Sprite
{
	//常量
	private static final int ROW_GAP = 25;
	private StatBar leftPanel = new StatBar();
	private StatBar rightPanel = new StatBar(); 
	public SettlementPanel()
	{
		// Height covers both bars plus the 25-pixel gap; width uses the left bar's, since every
		// StatBar has the same fixed size.
		setRect(posX, posY, leftPanel.getWidth(), leftPanel.getHeight()+rightPanel.getHeight()+ROW_GAP, alignment);
	}

	public void readResult(ExtendedDataInput in)
	{
		try
		{
			//读取属性值
			short start = in.readShort();
			short end = in.readShort();
			short total = in.readShort();
			
			leftPanel.setName("");
			leftPanel.setMaxText(end);
			leftPanel.setStatusText("");
			leftPanel.setStartLife(start);		
			leftPanel.setEndLife(end);		
			// Gain is end minus start: start 80 and end 120 show 40.
			leftPanel.setGainText(end-start);	
			leftPanel.setTotal(total);			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void draw(Graphics g) {
		leftPanel.place(getLeft(), getTop(), 20);	//画元素前都设置位置
		leftPanel.draw(g);
		// The bonus row hangs from this panel's bottom edge, below the result row.
		rightPanel.place(getLeft(), getBottom(), 36);
		rightPanel.draw(g);
	}
	
	public void readBonusResult(ExtendedDataInput in) {
		try
		{
			//读取属性值
			short start = in.readShort();
			// Same layout as readResult: start, end, then total.
			short end = in.readShort();
			short total = in.readShort();
			
			rightPanel.setName("");
			rightPanel.setMaxText(end);
			rightPanel.setStatusText("");
			rightPanel.setStartLife(start);		
			rightPanel.setEndLife(end);		
			rightPanel.setGainText(end-start);	
			rightPanel.setTotal(total);			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onDetach()
	{
		leftPanel.dispose();
		rightPanel.dispose();
	}
	public int getTotal() {
		// Example: row totals 30 and 50 give 80.
		return leftPanel.getTotal() + rightPanel.getTotal();
	}

}
