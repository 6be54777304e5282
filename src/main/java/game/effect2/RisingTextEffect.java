/*
 * Moves one image upward from a start y to a target y with speed that grows each tick, then holds
 * it there for a while before reporting finished. The "up" sound is registered in the constructor
 * and played on the first advance. Phase 0 handles the rise and phase 1 counts the hold ticks.
 * setY moves the start but keeps the gap to the target the same.
 */
package game.effect2;

import app.FrameCache;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RisingTextEffect
  implements Effect, Tickable, Sprite
{
  private Image image;
  private byte phase;
  private boolean finished;
  private boolean soundPlayed;
  private int originX;
  private int originY;
  private int targetY;
  private int riseSpeed = 2;
  private int riseHeight = 20;
  /**
   * Gap between start and target, saved so setY can rebuild targetY from a new start.
   */
  private int riseDistance;
  private int riseTick;

  public RisingTextEffect(FrameCache frameCache, String path, int x, int y, int targetY)
  {
    this.originX = x;
    this.originY = y;
    this.targetY = targetY;

    this.riseDistance = (y - targetY);
    this.image = frameCache.getImage(path);
      SoundManager.load("/res/music/up.wav", "up");
  }

  public void advance() {
    // Plays on the first advance only, because playSound sets soundPlayed.
    playSound();

    switch (this.phase) {
    case 0:
      // The step grows by one pixel each tick. Starting at y = 100 with target 80: 98, 95, 91, 86,
      // 80. Since 80 is not below 80, the sixth call goes to 73 and is clamped to 80, switching to
      // phase 1.
      this.originY -= this.riseSpeed;
      this.riseSpeed += 1;

      // Clamping keeps the image from resting past the target when the last step overshoots it.
      if (this.originY < this.targetY) {
        this.originY = this.targetY;
        this.phase = 1;
      }

      break;
    case 1:
      this.riseTick += 1;

      // riseHeight is used here as a hold count, so with 20 the effect finishes on the 21st tick
      // of phase 1.
      if (this.riseTick > this.riseHeight)
        this.finished = true;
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
    g.drawImageAligned(this.image, this.originX - offsetX, this.originY - offsetY, 33);
  }

  public int getWidth()
  {
    return 0;
  }

  public void setState(byte state)
  {
  }

  public void setY(int y) {
    // Keeps the same gap: with riseDistance 20, setY(150) gives targetY 130.
    this.targetY = (y - this.riseDistance);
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
    return this.finished;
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
    return 0;
  }

    public void playSound() {
        if (!this.soundPlayed) {
            this. soundPlayed = true;
            SoundManager.play( "up", 1);
        }
    }
}
