/*
 * Draws a looping sleep status overlay: the shared frame image at the origin with a three-frame
 * animation (zz0 to zz2) on top of it. Each frame is shifted by its row in frameOffsets. advance
 * counts ticks and moves to the next frame once the count passes frameDuration, wrapping back to
 * frame 0. draw uses frameIndex to pick the image and its offset. isFinished always returns false,
 * and only setX and setY change the effect from outside.
 */
package game.effect2;

import app.battle6.ImageLoader;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SleepEffect
  implements Effect, Tickable, Sprite
{
  private Image[] frames;
  private byte frameIndex;
  private int frameTick;
  private int frameDuration;
  private byte frameCount;
  private int originX;
  private int originY;
  private Image iconFrame;
  /**
   * One {dx, dy} per frame: x grows 6, 9, 10 while y falls 14, 8, 1, so the three frames sit
   * higher and further right across the cycle.
   */
  private byte[][] frameOffsets = { { 6, 14 }, { 9, 8 }, { 10, 1 } };

  public SleepEffect() {
    this.frameDuration = 5;
    this.iconFrame = ImageLoader.acquireImage("stateframe.png", 22);
    this.frameCount = 3;
    this.frames = new Image[this.frameCount];
    // The byte cast on the counter is harmless here because frameCount is only 3.
    for (int i = 0; i < this.frameCount; i = (byte)(i + 1)) {
      this.frames[i] = ImageLoader.acquireImage("zz" + i + ".png", 22);
    }
  }

  public void advance() {
    this.frameTick += 1;

    // The test is strict, so with frameDuration 5 each frame stays for six advance calls.
    if (this.frameTick > this.frameDuration) {
      this.frameTick = 0;
      this.frameIndex = (byte)(this.frameIndex + 1);

      // Wrapping to 0 keeps the animation cycling for as long as the effect is ticked.
      if (this.frameIndex >= this.frameCount)
        this.frameIndex = 0;
    }
  }

  public int getZOrder()
  {
    return 0;
  }

  public int getLayer()
  {
    return 0;
  }

  public void reset()
  {
  }

  public void setMode(byte mode)
  {
  }

  public void setX(int x) {
    this.originX = x;
  }
  public void draw(Graphics g, int offsetX, int offsetY) {
    // The frame image goes first so the animated frame is drawn over it.
    g.drawImageAligned(this.iconFrame, this.originX - offsetX, this.originY - offsetY, 20);
    g.drawImageAligned(this.frames[this.frameIndex], this.originX + this.frameOffsets[this.frameIndex][0] - offsetX, this.originY + this.frameOffsets[this.frameIndex][1] - offsetY, 20);
  }

  public int getWidth()
  {
    return 0;
  }

  public void setState(byte state)
  {
  }

  public void setY(int y) {
    this.originY = y;
  }

  public int getHeight()
  {
    return 0;
  }

  public void setLevel(byte level)
  {
  }

  public void setScale(int i)
  {
  }

  public void setPhase(byte phase)
  {
  }

  public void setTimer(int i)
  {
  }

  public byte getStatus()
  {
    return 0;
  }

  public void setDepth(int depth)
  {
  }

  public void setAlpha(int alpha)
  {
  }

  public boolean isFinished() {
    return false;
  }

  public int getX() {
    return this.originX;
  }

  public int getY() {
    return this.originY;
  }

  public int getLife() {
    return 0;
  }

  public byte getGroup() {
    return 23;
  }
}
