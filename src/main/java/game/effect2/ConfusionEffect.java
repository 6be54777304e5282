/*
 * Draws a looping status overlay: a fixed frame image at the origin with a three-frame animation
 * (hunluan0 to hunluan2) on top of it. Each animation frame is nudged by its own entry in
 * frameOffsets. advance counts ticks and moves to the next frame once the count passes
 * frameDuration, wrapping back to frame 0. draw reads frameIndex to pick both the image and its
 * offset. isFinished always returns false and most interface setters do nothing, so only setX and
 * setY change how it appears.
 */
package game.effect2;

import app.battle6.ImageLoader;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ConfusionEffect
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
   * One {dx, dy} pair per animation frame, indexed by frameIndex; it needs at least frameCount
   * rows or draw would index past its end.
   */
  private byte[][] frameOffsets = { { 4, 3 }, { 4, 3 }, { 2, 2 } };

  public ConfusionEffect() {
    this.frameDuration = 5;
    this.iconFrame = ImageLoader.acquireImage("stateframe.png", 22);
    this.frameCount = 3;
    this.frames = new Image[this.frameCount];
    for (int i = 0; i < this.frameCount; i = (byte)(i + 1)) {
      this.frames[i] = ImageLoader.acquireImage("hunluan" + i + ".png", 22);
    }
  }

  public void advance()
  {
    this.frameTick += 1;

    // The test is strict, so with frameDuration 5 the counter has to climb from 1 to 6, and each
    // frame stays for six advance calls.
    if (this.frameTick > this.frameDuration) {
      this.frameTick = 0;
      this.frameIndex = (byte)(this.frameIndex + 1);

      // Wrapping to 0 makes the animation cycle 0, 1, 2, 0, … for as long as the effect is ticked.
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
    // The frame image is drawn first so the animated frame lands on top of it; both subtract the
    // camera offset from the stored origin.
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
    return 25;
  }
}
