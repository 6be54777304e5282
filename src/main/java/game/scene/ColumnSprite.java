/*
 * Drops one column of frame images down to a landing line, then lets it play its frame sequence
 * and settle. Nothing is drawn until a per-column delay has passed since the first draw call.
 * After that, each draw renders the inner FrameAnimation and then moves it one step, and the fall
 * speeds up every frame. Once the animation reaches its last frame, the column rests 3 pixels
 * above the landing line for good.
 */
package game.scene;

import app.sprite.Sprite;

import javax.graphics.Graphics;

public class ColumnSprite extends Sprite
{
	public ColumnSprite(int x, int  y, int alignment, int bottomPosY, String[] fileNames, int imageNums)
	{
		// startX holds the landing bottom Y. The fall itself stops at startX + 3, which is also
		// the target Y where the FrameAnimation plays its contact sound.
		startX = bottomPosY;
		
		sprite = new FrameAnimation(bottomPosY + 3, fileNames, imageNums);
		
		// 设置该精灵的矩形
		setRect(x, y, sprite.getWidth(), sprite.getHeight(), alignment);
	}
	
	//设置「文字」出现的延时
	public void setDelay(int delay)
	{
		this.delay = (short)delay;
	}
	
	/**
	 * Only the inner animation is moved; the column's own rectangle keeps the values set in the
	 * constructor.
	 */
	@Override
	public void place(int x, int y, int alignment)
	{
		sprite.place(x, y, alignment);
	}

	@Override
	public void draw(final Graphics g)
	{
		// The clock starts on the first draw, not at construction, so the delay counts from when
		// the scene begins drawing.
		if (startTime == 0L) {
			startTime = System.currentTimeMillis();
		}
		long time = System.currentTimeMillis();
		if (time - startTime >= delay) {
			sprite.draw(g);
			updatePhase();
		}
	}
	
	public void updatePhase()
	{
		switch (state)
		{
		case 0: // 运动阶段
			// While the bottom is above startX + 3 it moves down by offset, clamped to land
			// exactly on startX + 3. Offset grows by 12 each frame, so bottoms go 0, 10, 32, 66,
			// 112 for offsets 10, 22, 34, 46.
			if (sprite.getBottom() < startX + 3) {

				if (sprite.getBottom() + offset > startX + 3) {
					sprite.place(sprite.getPosX(), startX + 3, 33);
				} else {
					sprite.place(sprite.getPosX(), sprite.getBottom() + offset, 33);
				}
				offset += step;
			} else if (sprite.isLastFrame()) { // 图片序列执行到结尾
				// Snaps back up to startX, 3 pixels above the landing line, and state 1 keeps it
				// there on every later draw.
				sprite.place(sprite.getPosX(), startX, 33);
				state = 1; // 停止运动
			}
			
			// Runs in the same call that lands the column, so the frame sequence starts on the
			// next draw.
			if (sprite.getBottom() == startX + 3) {
				
				sprite.setHolding(false);
			}
			break;
			
		case 1: // 停止运动
			sprite.place(sprite.getPosX(), startX, 33);
			break;
		}
	}
	
	//--------------------------------------------------public 部分-----------------------------------------------
	public boolean isFinished()
	{
		return sprite.isFinished();
	}
	
	@Override 
	public int getRight()
	{
		return sprite.getRight();
	}
	
	@Override
	public void onDetach() 
	{
		sprite.dispose();
	}
	
	//----------------private----------------
	private long startTime;// 运动起始时间
	private int startX; // 停止时底边的Y坐标
	private int offset = 10; // 每次下落的距离
	private byte step = 12; // 下落距离的增量
	private short delay; // 出现延时
	private byte state; // 运动状态，0为正在运动，1为停止运动
	private FrameAnimation sprite; // 执行动画的精灵
}
