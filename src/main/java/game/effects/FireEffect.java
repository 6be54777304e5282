/*
 * Plays a fire burst made of two flames, each pairing a "fire" animation with a "halo" animation.
 * The constructor places the flames at random offsets around the effect origin. advance steps each
 * flame through its stages: waiting, fire and halo together, halo alone, then done. draw renders
 * whatever each flame's current stage shows. setX and setY store an offset that every flame adds
 * to its base position at draw time, so moving the effect moves both flames.
 */
package game.effects;

import app.FrameCache;
import audio.SoundManager;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.effect2.AnimatedSprite3;
import game.effect2.Effect;
import javax.graphics.Graphics;

public class FireEffect
  implements Effect, Tickable, Sprite
{
  /**
   * Per-frame offset tables handed to the fire and halo animations; the constructor fills them
   * before building any flame, because each FireFlame reads them when it is created.
   */
  private byte[][] fireOffsets;
  private byte[][] haloOffsets;
  
  private class FireFlame
  {
    private AnimatedSprite3 fire;
    private AnimatedSprite3 halo;
    /**
     * Flame stage: 0 waits out duration ticks, 1 animates fire and halo, 2 runs the halo alone, 3
     * is done and draws nothing.
     */
    private byte stage;
    private int age = 0;
    private boolean started = false;
    private int duration;
    private int baseX;
    private int baseY;
    
    public FireFlame(FrameCache frameCache, int x, int y, int delayTicks)
    {
      this.duration = delayTicks;
      
      this.fire = new AnimatedSprite3(frameCache, "fire", 3, 1, FireEffect.this.fireOffsets);
      this.halo = new AnimatedSprite3(frameCache, "halo", 4, 1, FireEffect.this.haloOffsets);
      
      this.fire.setX(x + 8);
      this.fire.setY(y + 4);
      
      this.halo.setX(x);
      this.halo.setY(y);
      
      this.baseX = x;
      this.baseY = y;
      
      SoundManager.load("/res/music/fire.wav", "fire");
    }
    
    private void setHaloFrame(byte stage)
    {
      this.halo.setState(stage);
    }
    
    public byte getHaloFrame()
    {
      return this.halo.getStatus();
    }
    
    private void draw(Graphics g, int offsetX, int offsetY)
    {
      // Positions are rebuilt on every draw from the outer effect's offsetX and offsetY plus this
      // flame's base, keeping the fire 8 right and 4 down from the halo; the method's own offset
      // parameters go to the sprites unchanged as the camera.
      switch (this.stage)
      {
      case 1: 
        this.fire.setX(FireEffect.this.offsetX + 8 + this.baseX);
        this.fire.setY(FireEffect.this.offsetY + 4 + this.baseY);
        
        this.halo.setX(FireEffect.this.offsetX + this.baseX);
        this.halo.setY(FireEffect.this.offsetY + this.baseY);
        
        this.fire.draw(g, offsetX, offsetY);
        this.halo.draw(g, offsetX, offsetY);
        break;
      case 2: 
        this.halo.setX(FireEffect.this.offsetX + this.baseX);
        this.halo.setY(FireEffect.this.offsetY + this.baseY);
        
        this.halo.draw(g, offsetX, offsetY);
      }
    }
    
    private void update()
    {
      switch (this.stage)
      {
      case 0: 
        this.age += 1;
        // With a duration of 0 the first update already raises age to 1, so the flame enters stage
        // 1 on its first tick.
        if (this.age >= this.duration) {
          this.stage = 1;
        }
        break;
      case 1: 
        // startSound runs on every stage-1 tick, but the started flag limits it to one play per
        // flame.
        startSound();
        
        this.fire.advance();
        this.halo.advance();
        if (this.fire.isFinished()) {
          this.stage = 2;
        }
        break;
      case 2: 
        this.halo.advance();
        if (this.halo.isFinished()) {
          this.stage = 3;
        }
        break;
      }
    }
    
    public void startSound()
    {
      if (!this.started)
      {
        this.started = true;
        SoundManager.play("fire", 1);
      }
    }
  }
  
  private FireFlame[] flames = null;
  
  public FireEffect(FrameCache frameCache, byte state, int x, int y)
  {
    this.fireOffsets = new byte[][] { { 0, 0 }, { -8, -4 }, { -7, -5 } };
    
    this.haloOffsets = new byte[][] { { 0, 0 }, { -6, -6 }, { -10, -11 }, { -11, -11 } };
    
    // Field initializers run before this constructor body regardless of where they appear in the
    // class, so count is already 2 here.
    this.flames = new FireFlame[this.count];
    for (int i = 0; i < this.count; i++)
    {
      // Each base offset is randomRange(-10, 10) shifted 10 left and 15 up; the delay i * 0 is 0
      // for every flame, so both start together.
      this.flames[i] = new FireFlame(frameCache, MathUtil.randomRange(-10, 10) + 0 - 10, MathUtil.randomRange(-10, 10) + 0 - 15, i * 0);
      // Even-indexed flames get halo frame 1 when state is 1, and odd-indexed ones when state is
      // 0; with two flames, state 1 changes flame 0 and state 0 changes flame 1.
      if (i % 2 == 0)
      {
        if (state == 1) {
          this.flames[i].setHaloFrame((byte)1);
        }
      }
      else if (state == 0) {
        this.flames[i].setHaloFrame((byte)1);
      }
    }
  }
  
  private byte count = 2;
  private int offsetX;
  private int offsetY;
  
  @Override
  public void advance()
  {
    for (int i = 0; i < this.count; i++) {
      this.flames[i].update();
    }
  }
  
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
  public void setX(int x)
  {
    this.offsetX = x;
  }
  
  @Override
  public void draw(Graphics g, int offsetX, int offsetY)
  {
    int len = this.count;
    for (int i = 0; i < len; i++) {
      this.flames[i].draw(g, offsetX, offsetY);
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
    this.offsetY = y;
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
    return this.flames[0].getHaloFrame();
  }
  
  @Override
  public void setDepth(int value) {}
  
  @Override
  public void setAlpha(int value) {}
  
  @Override
  public boolean isFinished()
  {
    // Only the last flame is checked, and it counts as done once it reaches stage 3, which comes
    // after both its fire and halo animations finish.
    return this.flames[(this.count - 1)].stage == 3;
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
