/*
 * Provides a do-nothing implementation of the Effect, Tickable and Sprite interfaces: advance and
 * draw have empty bodies, every setter ignores its argument, and every numeric or byte getter
 * returns 0. The class has no fields, so instances share no state and its methods can be called in
 * any order.
 */
package game.effects;

import game.Sprite;
import game.Tickable;
import game.effect2.Effect;
import javax.graphics.Graphics;

public class EmptyEffect
  implements Effect, Tickable, Sprite
{
  @Override
  public void advance() {}
  
  @Override
  public int getZOrder()
  {
    return 0;
  }
  
  @Override
  public int getLayer()
  {
    return 0;
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void setMode(byte value) {}
  
  @Override
  public void setX(int value) {}
  
  @Override
  public void draw(Graphics g, int cameraX, int cameraY) {}
  
  @Override
  public int getWidth()
  {
    return 0;
  }
  
  @Override
  public void setState(byte value) {}
  
  @Override
  public void setY(int value) {}
  
  @Override
  public int getHeight()
  {
    return 0;
  }
  
  @Override
  public void setLevel(byte value) {}
  
  @Override
  public void setScale(int value) {}
  
  @Override
  public void setPhase(byte value) {}
  
  @Override
  public void setTimer(int value) {}
  
  @Override
  public byte getStatus()
  {
    return 0;
  }
  
  @Override
  public void setDepth(int value) {}
  
  @Override
  public void setAlpha(int value) {}
  
  /**
   * isFinished returns false on every call, so this object never reports completion to whatever
   * polls it.
   */
  @Override
  public boolean isFinished()
  {
    return false;
  }
  
  @Override
  public int getX()
  {
    return 0;
  }
  
  @Override
  public int getY()
  {
    return 0;
  }
  
  @Override
  public int getLife()
  {
    return 0;
  }
  
  @Override
  public byte getGroup()
  {
    return 0;
  }
}
