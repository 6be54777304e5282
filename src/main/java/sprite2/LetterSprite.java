/*
 * Cycles through a few loaded images: kind 0 shows three chucai images and kind 1 shows two boxcai
 * images. The bounds come from the second image. advance() steps the frame, and for kind 0 only it
 * counts finished passes in cycles, which AnimatedSprite compares with its loop count.
 */
package sprite2;

import app.battle6.ImageLoader;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LetterSprite extends Sprite {
  private byte kind;	//种类
  private byte frame;	//画哪个图像
  private byte tick;	//帧计数
  private byte cycles;//循环多少次
  private byte[] frameCounts;
  
  private Image[] frames;	//图像合集
  
  public LetterSprite(int k) {
    super();
    frameCounts = new byte[] {3, 2};
    kind = (byte) k;
    int width = 0, height = 0;
    if (kind == 0) {
      frames = new Image[3];
      // 加载图像
      frames[0] = ImageLoader.acquireImage("chucai1.png", 32);
      frames[1] = ImageLoader.acquireImage("chucai2.png", 32);
      frames[2] = ImageLoader.acquireImage("chucai3.png", 32);
      width  = frames[1].getWidth();
      height = frames[1].getHeight();
    } else if (kind == 1) {
      frames = new Image[2];
      frames[0] = ImageLoader.acquireImage("boxcai1.png", 32);
      frames[1] = ImageLoader.acquireImage("boxcai2.png", 32);
      width  = frames[1].getWidth();
      height = frames[1].getHeight();
    }

    setRect(posX, posY, width, height,
        20);
  }
  
  @Override
  public void draw(Graphics g) {
    g.drawImageAligned(frames[frame], getPosX(), getPosY(),
        3);
  }
  
  // 推进动画帧
  public void advance() {
	  switch (kind) {
	  case 0: {
	    // 控制播放速度
	    if (tick++ == 3) {//3帧后初始化
	      frame++;		//画哪个图像
	      if (frame > frameCounts[kind] - 1) {
	        frame = 0;	//初始化
	        if (cycles < 100) {	//循环
	          cycles++;
	        }
	      }
	      tick = 0;
	    }
	  }
	  break;
	  case 1: {
		  // 9帧后初始化
	    if (tick++ == 9) {
	      frame++;
	      if (frame > frameCounts[kind] - 1) {
	        frame = 0;
	      }
	      tick = 0;
	    }
	  }
	  break;
	  }//(switch)
  }//(advance)
  
  public byte getCycles() {
    return cycles;
  }
}
