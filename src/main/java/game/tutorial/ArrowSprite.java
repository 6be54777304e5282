/*
 * Animates a pointer that alternates between two images, drawing each through
 * GameCanvas.inputState.drawTransformed with the value set by setDelay as its last argument.
 */
package game.tutorial;

import app.engine.GameCanvas;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class ArrowSprite extends Sprite
{

  private byte frameIndex;
  private byte tick;
  private int delay = 0;
  private Image[] frames;

  public ArrowSprite()
  {
    frames = new Image[2];
    frames[0] = loadImage("jarrow1.png", 5);
    frames[1] = loadImage("jarrow2.png", 5);
    // The bounds come from the first frame only, so the second frame is drawn using the first
    // frame's size.
    setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
  }

  public void setDelay(int delay)
  {
    this.delay = delay;
  }

  @Override
  public void draw(Graphics g)
  {
    GameCanvas.inputState.drawTransformed(g, frames[frameIndex], getLeft(), getTop(), delay);
    // switch to the next frame every 11 draws
    if (tick < 10) {
      tick += 1;
    } else {
      tick = 0;
      if (frameIndex < frames.length - 1)
        frameIndex += 1;
      else
        frameIndex = 0;
    }
  }
}
