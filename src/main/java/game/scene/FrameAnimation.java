/*
 * Plays a fixed eight-step frame order over loaded images, staying on the first image until
 * released. It also plays a contact sound once, when its bottom edge reaches a target Y. Each draw
 * paints the current image bottom-aligned and then calls advance, so every frame both shows and
 * steps the sequence. When the order ends it holds the first image again and reports finished.
 */
package game.scene;

import app.audio.SoundEffects;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class FrameAnimation extends Sprite
{	
	public FrameAnimation(int targetY, String[] fileNames, int imageNums)
	{
		this.targetY = targetY;
		
		frames = new Image[imageNums];
		
		for (int i = 0; i < imageNums; i++)
		{
			// ".png" is appended to each name. frameOrder reaches index 5, so at least six names
			// and an imageNums of six or more are needed.
			frames[i] = loadImage(fileNames[i]+".png", 41);
		}
		
		holding = true;
	
		// 设置该精灵的矩形
		setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
	}

	@Override
	public void draw(final Graphics g)
	{
		if(holding)
		{
			g.drawImageAligned(frames[0], getPosX(), getBottom() + yOffset, 33);
		}
		else
		{
			g.drawImageAligned(frames[frameOrder[frameIndex]], getPosX(), getBottom() + yOffset, 33);
		}
		 // 推进图片序列
		advance();
	}
	
	public void setHolding(boolean b)
	{
		holding = b;
	}
	
	public void advance()
	{
		// Checked on every draw, even while holding, so the sound fires as soon as the bottom sits
		// on targetY, and soundPending keeps it to one play.
		if (getBottom() == targetY && soundPending) // 接触声效
		{
			soundPending = false;
			SoundEffects.playSound((byte)13, 1);
		}

		if (!holding)
		{
			if (frameIndex < frameOrder.length - 1) {
				frameIndex++;
			}
			else 
			{
				// The advance after the last index ends the sequence, so isLastFrame turns true
				// one draw before finished does.
				holding = true;
				finished = true;
			}
		}
	}
	
	//--------------------------------------------------public 部分-----------------------------------------------
	public boolean isFinished()
	{
		return finished;
	}
	
	public boolean isLastFrame()
	{
		return frameIndex == frameOrder.length - 1? true: false;
	}
	
	//--------------private---------------
	private byte [] frameOrder = {0,1,2,3,4,5,2,0}; // 设置图片序列顺序
	private byte frameIndex; // 图片序列索引
	private byte yOffset ; // 绘制时的Y坐标偏移
	private boolean holding; // 是否停留在第一帧
	private boolean finished; // 精灵工作完成(执行完整个图片序列)
	private boolean soundPending = true; // 接触声效是否尚未播放
	private int targetY; // 播放接触声效时的底边Y坐标
	private Image[] frames; // 存放图片的数组
}
