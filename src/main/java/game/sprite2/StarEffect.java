/*
 * One star burst that shows nine images, star1 to star9, moving one step per advance call. It
 * flags itself finished on the call after the ninth image.
 */
package game.sprite2;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class StarEffect extends Sprite
{
	private Image[] frames = new Image[9];
	private byte frame ;
	private boolean finished;
	public int x, y;
	
	public StarEffect(int x, int y, int alignment)
	{
		for(int i = 0; i < 9; i++)
		{
			frames[i] = loadImage("star" +(i + 1) + ".png", 41);
		}
		// 设置该精灵的矩形
		setRect(x, y, frames[8].getWidth(), frames[8].getHeight(), alignment);
		
		// x and y keep the placed position, which StarShower later uses as an offset from its own
		// corner.
		this.x = getPosX();
		this.y = getPosY();
	}

	@Override
	public void draw(Graphics g) 
	{
		g.drawImageAligned(frames[frame], getPosX(), getPosY(), 3);
	}
	
	public void advance()
	{
		if(frame < 8)
		{
			frame++;
		}
		else
		{
			finished = true;
		}
	}
	
	public boolean isFinished()
	{
		return finished;
	}
}
