/*
 * Draws a poison status marker: the shared frame image at (x, y) and the zhongdu image 5 pixels to
 * the right of it. Its vertical offset alternates between 3 and 4 on every advance call.
 * frameIndex toggles between 0 and 1 and selects the entry in frameOffsetY, so the image moves up
 * and down by one pixel each tick. isFinished always returns false.
 */
package game.effect2;

import app.battle6.ImageLoader;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PoisonEffect
  implements Effect, Tickable, Sprite
{
  private int x;
  private int y;
  private Image iconFrame;
  private Image poisonFrame;
  /**
   * One y offset per frameIndex value; it needs two entries because advance keeps the index in
   * 0..1.
   */
  private int[] frameOffsetY = { 3, 4 };
  private byte frameIndex;

  public PoisonEffect() {
    this.iconFrame = ImageLoader.acquireImage("stateframe.png", 22);
    this.poisonFrame = ImageLoader.acquireImage("zhongdu.png", 22);
  }
  public void advance() {
    // Toggles on every call with no tick counter, so the bob is as fast as the caller's tick rate.
    this.frameIndex = (byte)(this.frameIndex + 1);
    if (this.frameIndex > 1)
      this.frameIndex = 0;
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
    this.x = x;
  }
  public void draw(Graphics g, int offsetX, int offsetY) {
    g.drawImageAligned(this.iconFrame, this.x - offsetX, this.y - offsetY, 20);
    // For example, with y = 50 and camera offset 0, the image top alternates between 53 and 56
    // relative to... (see next note)
    g.drawImageAligned(this.poisonFrame, this.x + 5 - offsetX, this.y + this.frameOffsetY[this.frameIndex] - offsetY, 20);
  }

  public int getWidth()
  {
    return 0;
  }

  public void setState(byte state)
  {
  }

  public void setY(int y) {
    this.y = y;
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

  /**
   * Never reports completion, so this flag alone never ends the effect.
   */
  public boolean isFinished() {
    return false;
  }

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  public int getLife() {
    return 0;
  }

  public byte getGroup() {
    return 22;
  }
}
