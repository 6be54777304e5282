/*
 * Spawns seven StarEffects, one per draw call, at points spaced along its top edge, plays each
 * through its frames and removes it once done. Each draw first paints and advances the live stars
 * relative to the shower's top-left corner, then spawns the next star, then drops the finished
 * ones. It reports finished once all seven have been spawned and none remain.
 */
package game.sprite2;

import app.sprite.Sprite;

import java.util.Enumeration;
import java.util.Vector;

import javax.graphics.Graphics;

public class StarShower extends Sprite
{
	private Vector activeStars = new Vector();
	private Vector spawnPoints = new Vector();
	private byte spawnedThisFrame;// 每一帧开始时清零
	private byte spawnIndex;
	private boolean finished;
	private byte spawnCount = 7;// 总计星形单元
	
	public StarShower(int x, int y, int w, int offset, int alignment)
	{
		// 为Spawnpoints数组指定每一粒子对象的实际坐标
		for (int i = 0; i < spawnCount; ++i) {
			// With the offset of 32 that Character passes, the points sit at x 0, 32, ..., 192,
			// all at y 0.
			spawnPoints.addElement(new SpawnPoint(offset * i, 0));
		} 
		// 设置该精灵的矩形
		setRect(x, y, w, 58, alignment);
	}

	/**
	 * 绘制星星
	 * */
	@Override
	public void draw(final Graphics g) 
	{
		// 临时枚举及临时对象
		StarEffect tmpStar1 = null;
		Enumeration stars = activeStars.elements();
		
		// 推进,更新星星
		while (stars.hasMoreElements()) {
			tmpStar1 = (StarEffect) stars.nextElement();
			// Stars store offsets, so moving the shower moves every live star with it.
			tmpStar1.place(tmpStar1.x + getLeft(), tmpStar1.y + getTop(), 3);
			tmpStar1.draw(g);
			tmpStar1.advance();
		}
		
		spawnedThisFrame = 0;

		if (spawnIndex < spawnCount) {
			SpawnPoint tmpSpawnPoint = (SpawnPoint)spawnPoints.elementAt(spawnIndex);
			// A new star is first drawn on the next call, because the paint loop above has already
			// run.
			StarEffect tmpStar2 = new StarEffect(tmpSpawnPoint.getX(), tmpSpawnPoint.getY(), 3);
			activeStars.addElement(tmpStar2);
			spawnIndex++;
		} else if (activeStars.isEmpty()) {
			if (!finished) {
				finished = true;
			}
		}
		
		tmpStar1 = null;
		stars = activeStars.elements();
		while (stars.hasMoreElements()) {
			tmpStar1 = (StarEffect)stars.nextElement();
			if (tmpStar1.isFinished()) {
				tmpStar1.dispose();
				activeStars.removeElement(tmpStar1);
			}
		}	
	}
	
	//--------------------------------------------------public 部分-----------------------------------------------
	
	public boolean isFinished()
	{
		return finished;
	}
	
	//-----------private-------------
	private class SpawnPoint
	{
		private SpawnPoint(int x, int y) 
		{
			this.x = x;
			this.y = y;
		}

		private int getX()
		{
			return x;
		}
		
		private int getY()
		{
			return y;
		}
		
		private int x, y;
	}

	@Override
	public void onDetach() 
	{
		if (activeStars != null) 
		{
			// Walks from the end, so removing an element does not shift the ones not yet visited.
			for (int i = activeStars.size() - 1; i >= 0; i--)
			{
				final StarEffect tmp = (StarEffect) activeStars.elementAt(i);

				tmp.dispose();
				activeStars.removeElement(tmp);
			}
		}
	}

}
