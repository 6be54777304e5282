/*
 * Draws a body image at its own rectangle and, once made visible, a StarShower 2 pixels right and
 * 13 down from the body. The body is drawn only when the activity's channel ID is 0, but the stars
 * follow the body's position either way. Finished state comes from the shower.
 */
package game.sprite2;

import app.sprite.ImageLayer;
import app.sprite.Sprite;

import ysj.main.GameActivity;

import javax.graphics.Graphics;

public class Character extends Sprite
{
	private ImageLayer body = new ImageLayer(loadImage("moveber.png", 41));
	private StarShower starField;
	private boolean visible;
			
	public Character()
	{
		// 设置该精灵的矩形
		setRect(posX, posY, body.getWidth(), body.getHeight(), alignment);
		
		// The shower spans the character's width, with spawn points 32 pixels apart.
		starField = new StarShower(posX, posY, getWidth(), 32, alignment);
	}
	
	@Override
	public void draw(final Graphics g)
	{
		body.place(getLeft(), getTop(), 20);
		if(GameActivity.getInstance().getChannelID() == 0)
		{
			body.draw(g);
		}
		
		if(visible)
		{
			starField.place(body.getLeft() + 2, body.getTop() + 13, 20);
			starField.draw(g);
		}
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	//--------------------------------------------------public 部分-----------------------------------------------
	
	public boolean isFinished()
	{
		return starField.isFinished();
	}
	
	@Override
	public void onDetach() 
	{
		starField.dispose();
	}
}
