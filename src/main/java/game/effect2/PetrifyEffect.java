/*
 * Draws a static petrify status marker: the shared frame image at the origin and the shihua image
 * 4 pixels right and 3 down from it. Nothing animates, so advance is empty. isFinished always
 * returns false, so the effect never ends by itself. Only setX and setY change its state.
 */
package game.effect2;

import app.battle6.ImageLoader;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class PetrifyEffect
  implements Effect, Tickable, Sprite
{
  private int originX;
  private int originY;
  private Image iconFrame;
  private Image petrifyFrame;

  public PetrifyEffect()
  {
    this.iconFrame = ImageLoader.acquireImage("stateframe.png", 22);
    this.petrifyFrame = ImageLoader.acquireImage("shihua.png", 22);
  }
  /**
   * Empty because both images are fixed; ticking changes nothing.
   */
  public void advance() {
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
    g.drawImageAligned(this.iconFrame, this.originX - offsetX, this.originY - offsetY, 20);
    // The fixed (4, 3) offset matches the first two rows of ConfusionEffect's offset table.
    g.drawImageAligned(this.petrifyFrame, this.originX + 4 - offsetX, this.originY + 3 - offsetY, 20);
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

  /**
   * Never reports completion, so this flag alone never ends the effect.
   */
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
    // Returns a fixed group value; the other status overlays return 22, 23 and 25.
    return 24;
  }
}
