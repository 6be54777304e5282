/*
 * Plays the 10-frame windn animation once, 3 ticks per frame, without looping. It is drawn through
 * a Matrix that is either identity or scaled by 1.2 or 1.5. The constructor turns the given point
 * into a top-left origin so the scaled animation is centred on it horizontally and sits above it.
 * advance plays the "wind" sound on the first call and stops ticking once the animation reports
 * finished. draw stops drawing at the same point.
 */
package game.effect2;

import android.graphics.Matrix;
import app.FrameCache;
import audio.SoundManager;
import javax.graphics.Graphics;
import game.Sprite;
import game.Tickable;

public class WindEffect
  implements Effect, Tickable, Sprite
{
  private int originX;
  private int originY;
  private FrameAnimation drawer;
  private int layer;
  private Matrix transform;
  private boolean soundPlayed;

  public WindEffect(FrameCache frameCache, int targetEffectWidth, int targetEffectHeight, int sizeSymbol)
  {
      this.drawer = new FrameAnimation(frameCache, "windn", 10, 3);
      // The two size parameters are used as the anchor point, and the origin is then shifted from
      // it.
      this.originX = targetEffectWidth;
      this.originY = targetEffectHeight;
      this.transform = new Matrix();

      // For example, with a 40×60 frame, sizeSymbol 1 and point (100, 200): x = 100 − 48/2 = 76
      // and y = 200 − 72 = 128. Any value other than 0, 1 or 2 leaves the point unshifted with an
      // identity matrix.
      switch (sizeSymbol) {
          case 0:
              this.originX -= this.drawer.getWidth() / 2;
              this.originY -= this.drawer.getHeight();

              break;
          case 1:
              this.transform.setScale(1.2F, 1.2F);
              this.originX -= (int)(this.drawer.getWidth() * 1.2F) / 2;
              this.originY -= (int)(1.2F * this.drawer.getHeight());
              break;
          case 2:
              this.transform.setScale(1.5F, 1.5F);
              this.originX -= (int)(this.drawer.getWidth() * 1.5F) / 2;
              this.originY -= (int)(1.5F * this.drawer.getHeight());
              break;
      }
      SoundManager.load("/res/music/wind.wav", "wind");
  }

  public void advance() {
    // Because the animation does not loop, finished turns true after 30 calls. Since advance is
    // then no longer called, finished stays true for good.
    if (!this.drawer.finished) {
      this.drawer.advance();
        playSound();
    }
  }

  public int getZOrder()
  {
    return this.layer;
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
    // setX and setY set the drawn top-left corner directly, replacing the centring done in the
    // constructor.
    this.originX = x;
  }

  public void draw(Graphics g, int offsetX, int offsetY) {
    if (!this.drawer.finished)
      this.drawer.drawRotated(g, this.transform, this.originX - offsetX, this.originY - offsetY);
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
    // Reports the current animation frame index as the status.
    return this.drawer.getFrameIndex();
  }

  public void setDepth(int depth) {
    this.layer = depth;
  }

  public void setAlpha(int alpha)
  {
  }

  public boolean isFinished() {
    return this.drawer.finished;
  }

  public int getX() {
    // Returns 0 rather than the origin; getY does the same.
    return 0;
  }

  public int getY() {
    return 0;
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
            SoundManager.play( "wind", 1);
        }
    }
}
