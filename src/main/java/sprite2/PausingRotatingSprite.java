package sprite2;

import android.graphics.Canvas;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PausingRotatingSprite extends Sprite {

	private int pivotX;	//旋转的x
	private int pivotY;	//旋转的y
	private int angle;	//当前的角度
	private int angleStep;	//每次变化的角度
	private int angleSum;	//暂停前已经变化的角度
	private Image image;	//要旋转的图像
	private int tick;	//帧计数
	private int ticksPerStep;	//多少帧变化一次图像
	
	private byte pauseSeconds;		//暂停多久
	private long pauseStart;		//记录暂停的时间
	private int angleLimit;		//暂停前一共变化多少角度
	private int spins;

	public PausingRotatingSprite(Image image, int ticksPerStep, int angleStep, int pivotX, int pivotY, int angleLimit, int sencondsPerPause) {
		super();
		this.image = image;
		this.ticksPerStep = ticksPerStep;	//多少帧变一次图像
		this.angleStep = angleStep;	//一次变多少角度
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pauseSeconds = (byte) sencondsPerPause;	//暂停多久
		this.angleLimit = angleLimit;	//暂停前变化的角度一共有多大
		setRect(posX, posY, image.getWidth(), image.getHeight(), alignment);
	}

	@Override
	public void draw(Graphics g) {
		Canvas c = g.getCanvas();	//获得画布
		c.save();	//先保存画布状态
		c.translate(getPosX(), getPosY());	//移到定好的位置
		c.rotate(angle);	//转到多少度
		c.drawBitmap(image.getBitmap(), -pivotX, -pivotY, null);	//以旋转中心为原点绘图
		c.restore();	//恢复原位
		// 计算每次旋转角度
		if (tick < ticksPerStep) {
			// tick, ticks per frame
			tick++;
		} else {
			if (angleSum >= angleLimit) {// 转够角度就暂停
				if (pauseStart == 0) {	//本轮第一个暂停的单元
					pauseStart = System.currentTimeMillis();	//让暂停开始的值等于现在的时间
				}
				// pause duration
				long delta = System.currentTimeMillis() - pauseStart;	//现在的时间 -  暂停开始的时间 = 暂停的时间
				long pauseDelta = delta / 1000;	//变成秒数
				if (pauseDelta >= pauseSeconds ) {
					// reset angle, pause
					angleSum = 0;	//角度初始化
					pauseStart = 0;	//暂停时间初始化
				}
			} else {
				tick = 0;	//循环回去
				// next step
				angleSum += angleStep;
				angle = (angle + angleStep) % 360;	//angle + 变化值，最大360
				spins++;
			}
		}
	}

	@Override
	public void onDetach() {
		image = null;
	}
}
