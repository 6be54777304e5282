/*
 * Plays a wind effect made of one to three gust animations that swirl across the area. The
 * constructor sets the gust count from size, alternates each gust's side according to direction,
 * and staggers their starts by 8 ticks each. advance steps every gust through waiting, moving and
 * done stages, and draw renders the gusts that are moving. setX and setY store a position whose
 * offset from the construction point is applied to all gusts through the camera values at draw
 * time.
 */
package game.effects;

import app.FrameCache;
import audio.SoundManager;
import game.Sprite;
import game.Tickable;
import game.effect2.AnimatedSprite3;
import game.effect2.Effect;
import javax.graphics.Graphics;
import app.math.AngleMath;

public class WindEffect
  implements Effect, Tickable, Sprite
{
  private byte[][] offsets;
  
  private class WindGust
  {
    private AnimatedSprite3 sprite;
    private byte stage;
    private int wait = 0;
    private byte side = 0;
    private int delayTicks;
    private int x;
    private int y;
    private int angle = 0;
    private boolean started = false;
    
    public WindGust(FrameCache frameCache, int x, int y, byte side, int delayTicks)
    {
      this.sprite = new AnimatedSprite3(frameCache, "wind", 5, 1, WindEffect.this.offsets);
      
      this.side = side;
      this.delayTicks = delayTicks;
      // Side 0 starts up and left of the given point with sprite state 1 and angle 180; side 1
      // starts 35 above it with state 0 and angle 330.
      if (this.side == 0)
      {
        this.sprite.setState((byte)1);
        this.x = (x - 66);
        this.y = (y - 65);
        this.sprite.setX(this.x);
        this.sprite.setY(this.y);
        this.angle = 180;
      }
      else if (this.side == 1)
      {
        this.sprite.setState((byte)0);
        this.x = x;
        this.y = (y - 35);
        this.sprite.setX(this.x);
        this.sprite.setY(this.y);
        this.angle = 330;
      }
      SoundManager.load("/res/music/wind.wav", "wind");
    }
    
    private void draw(Graphics g, int cameraX, int cameraY)
    {
      switch (this.stage)
      {
      case 1: 
        this.sprite.draw(g, cameraX, cameraY);
        break;
      default: 
        return;
      }
    }
    
    private void update()
    {
      switch (this.stage)
      {
      case 0: 
        this.wait += 1;
        // Gust i waits 8 * i ticks, so the first gust, with delay 0, starts on its first update.
        if (this.wait >= this.delayTicks) {
          this.stage = 1;
        }
        break;
      case 1: 
        startSound();
        
        this.sprite.advance();
        if (this.side == 0)
        {
          // The angle grows by 12 per tick, one full turn every 30 ticks. Each step moves the gust
          // by the AngleMath results for that angle, with 8 as the horizontal amount and 4 as the
          // vertical.
          this.angle += 12;
          this.x -= AngleMath.cosScaled(this.angle, 8);
          this.y -= AngleMath.sinScaled(this.angle, 4);
          
          this.sprite.setX(this.x);
          this.sprite.setY(this.y);
        }
        else if (this.side == 1)
        {
          this.angle += 12;
          this.x -= AngleMath.cosScaled(this.angle, 8);
          this.y -= AngleMath.sinScaled(this.angle, 4);
          
          this.sprite.setX(this.x);
          this.sprite.setY(this.y);
        }
        // A gust ends, and is no longer drawn, once its sprite animation reports finished.
        if (this.sprite.isFinished()) {
          this.stage = 2;
        }
        break;
      }
    }
    
    public void startSound()
    {
      if (!this.started)
      {
        this.started = true;
        SoundManager.play("wind", 1);
      }
    }
  }
  
  private WindGust[] gusts = null;
  private int zOrder;
  
  public WindEffect(FrameCache frameCache, int x, int y, byte size, byte direction)
  {
    this.offsets = new byte[][] { { 5, 17 }, { 2, 5 }, { 2, 3 }, { 1, 0 }, { 0, 8 } };
    // Only sizes 1 to 3 set count. Any other size leaves it at 0 with no gusts, and isFinished
    // needs at least one gust because it reads gusts[count - 1].
    switch (size)
    {
    case 1: 
      this.count = 1;
      break;
    case 2: 
      this.count = 2;
      break;
    case 3: 
      this.count = 3;
      break;
    }
    this.gusts = new WindGust[this.count];
    // Direction 0 gives sides 0, 1, 0 and direction 1 gives 1, 0, 1; any other direction leaves
    // the array entries null, so direction must be 0 or 1.
    if (direction == 0) {
      for (int i = 0; i < this.gusts.length; i++) {
        this.gusts[i] = new WindGust(frameCache, x, y, (byte)(i % 2), 8 * i);
      }
    } else if (direction == 1) {
      for (int i = 0; i < this.gusts.length; i++) {
        this.gusts[i] = new WindGust(frameCache, x, y, (byte)((i + 1) % 2), 8 * i);
      }
    }
    this.anchorX = x;
    this.anchorY = y;
  }
  
  private int windX;
  private int windY;
  private int count;
  private int anchorX;
  private int anchorY;
  
  @Override
  public void advance()
  {
    for (int i = 0; i < this.count; i++) {
      this.gusts[i].update();
    }
  }
  
  @Override
  public int getZOrder()
  {
    return this.zOrder;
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
  public void setX(int x)
  {
    this.windX = x;
    System.out.println("windx " + this.windX);
  }
  
  @Override
  public void draw(Graphics g, int cameraX, int cameraY)
  {
    // Moving the effect works by shifting the camera. With anchorX 100 and windX 120, i is 20 and
    // each gust receives cameraX - 20. windX and windY stay 0 until setX and setY run, which
    // shifts by the full negative anchor.
    int i = this.windX - this.anchorX;
    int j = this.windY - this.anchorY;
    for (int k = 0; k < this.count; k++) {
      this.gusts[k].draw(g, cameraX - i, cameraY - j);
    }
  }
  
  @Override
  public int getWidth()
  {
    return 0;
  }
  
  @Override
  public void setState(byte value) {}
  
  @Override
  public void setY(int y)
  {
    this.windY = y;
    System.out.println("windy " + this.windY);
  }
  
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
  public void setDepth(int zOrder)
  {
    this.zOrder = zOrder;
  }
  
  @Override
  public void setAlpha(int value) {}
  
  @Override
  public boolean isFinished()
  {
    // Only the last gust is checked; it has the longest start delay.
    return this.gusts[(this.count - 1)].stage == 2;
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
