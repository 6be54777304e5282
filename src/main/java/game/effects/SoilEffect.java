/*
 * Plays a soil burst: a column of 100 dirt particles appears a few at a time, then all of them fly
 * out and fall. The constructor scatters the particles around the given point and sorts them by
 * height. advance reveals three per tick in state 0, then launches all of them and steps their
 * falls in state 1 until every particle has counted itself in the shared landed field. draw shifts
 * the whole cloud by the difference between the position set through setX and setY and the
 * construction point.
 */
package game.effects;

import app.FrameCache;
import audio.SoundManager;
import game.MathUtil;
import game.Sprite;
import game.Tickable;
import game.effect2.Effect;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SoilEffect
  implements Effect, Tickable, Sprite
{
  private Image[] tiles = null;
  private int centerX = 0;
  private int centerY = 0;
  private byte state = 0;
  private boolean finished = false;
  private int spawned = 0;
  private int landed = 0;
  private int count = 3;
  private int total = 100;
  private boolean debuffPlayed = false;
  private int offsetX;
  private int offsetY;
  private int baseY = 0;
  private SoilParticle[] particles;
  
  public SoilEffect(FrameCache frameCache, int x, int y)
  {
    this.tiles = new Image[5];
    for (int i = 0; i < this.tiles.length; i++) {
      this.tiles[i] = frameCache.getImage("soil" + i + ".png");
    }
    this.centerX = x;
    this.centerY = y;
    this.baseY = y;
    
    this.particles = new SoilParticle[this.total];
    for (int i = 0; i < this.particles.length; i++)
    {
      // Particles start within about 10 pixels either side of x and up to 50 above y, each using
      // one of five soil tiles.
      int j = MathUtil.randomRange(y - 50, y);
      this.particles[i] = new SoilParticle(this.tiles[MathUtil.randomRange(0, 4)], MathUtil.randomRange(x - 10, x + 10), j);
    }
    // order particles from bottom to top
    for (int i = 0; i < this.total; i++) {
      // Pass i swaps any later particle with a larger y into slot i, so the array runs from
      // largest y to smallest, and the reveal order follows it.
      for (int k = this.total - 1; k > i; k--) {
        if (this.particles[k].y > this.particles[i].y)
        {
          SoilParticle temp = this.particles[k];
          this.particles[k] = this.particles[i];
          this.particles[i] = temp;
        }
      }
    }
    SoundManager.load("/res/music/debuff.wav", "debuff");
  }
  
  @Override
  public void advance()
  {
    switch (this.state)
    {
    case 0: 
      playDebuffSound();
      
      int i = 0;
      // count is 3, so 100 particles take 34 ticks: 33 ticks reveal 99, and the 34th reveals the
      // last one and then takes the else branch.
      for (i = 0; i < this.count; i++) {
        if (this.spawned < this.total)
        {
          this.particles[this.spawned].stage = 1;
          this.spawned += 1;
        }
        else
        {
          // This reuses i and leaves it at total, so together with the break the outer loop also
          // stops once every particle is launched.
          for (i = 0; i < this.total; i++) {
            this.particles[i].stage = 2;
          }
          this.state = 1;
          break;
        }
      }
      break;
    case 1: 
      for (i = 0; i < this.total; i++) {
        this.particles[i].step();
      }
      // Each particle raises landed when its fall ends, so the effect finishes only after all 100
      // have fallen.
      if (this.landed >= this.total) {
        this.finished = true;
      }
      break;
    }
  }
  
  @Override
  public int getZOrder()
  {
    // Draw order follows baseY, which is the construction y until setY replaces it.
    return this.baseY;
  }
  
  @Override
  public int getLayer()
  {
    return 0;
  }
  
  @Override
  public void reset() {}
  
  public void playDebuffSound()
  {
    if (!this.debuffPlayed)
    {
      this.debuffPlayed = true;
      SoundManager.play("debuff", 1);
    }
  }
  
  @Override
  public void setMode(byte value) {}
  
  @Override
  public void setX(int x)
  {
    this.offsetX = x;
  }
  
  @Override
  public void draw(Graphics g, int cameraX, int cameraY)
  {
    int j = this.particles.length;
    for (int i = 0; i < j; i++) {
      this.particles[i].draw(g, cameraX, cameraY);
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
    this.baseY = y;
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
  public void setDepth(int value) {}
  
  @Override
  public void setAlpha(int value) {}
  
  @Override
  public boolean isFinished()
  {
    return this.finished;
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
  
  private class SoilParticle
  {
    private Image image;
    
    private SoilParticle(Image image, int x, int y)
    {
      this.image = image;
      this.x = x;
      this.y = y;
      this.driftX = ((byte)MathUtil.randomRange(0, 2));
      if (MathUtil.randomRange(0, 1) == 0) {
        this.driftX = ((byte)(this.driftX * -1));
      }
      // The launch speed is 3 to 6 upward; the drift is 0 to 2 pixels sideways and is negated when
      // randomRange(0, 1) returns 0.
      this.velocityY = ((byte)-MathUtil.randomRange(3, 6));
    }
    
    private byte stage = 0;
    private int x;
    private int y;
    private byte driftX;
    private byte velocityY;
    
    private void step()
    {
      switch (this.stage)
      {
      case 2: 
        this.x += this.driftX;
        this.y += this.velocityY;
        this.velocityY = ((byte)(this.velocityY + 1));
        // A particle keeps moving until its speed exceeds 8. Starting at -4, it moves for 13 ticks
        // for a net 26 pixels down, then counts as landed and is no longer drawn.
        if (this.velocityY > 8)
        {
          SoilEffect.this.landed += 1;
          this.stage = 3;
        }
        break;
      }
    }
    
    private void draw(Graphics g, int cameraX, int cameraY)
    {
      switch (this.stage)
      {
      case 1: 
      case 2: 
        // The shift is the offset minus the construction point, so calling setX(x) and setY(y)
        // with the construction values draws the cloud where it was built; before any setter runs,
        // both offsets are 0.
        int i = SoilEffect.this.offsetX - SoilEffect.this.centerX;
        int j = SoilEffect.this.offsetY - SoilEffect.this.centerY;
        g.drawImageAligned(this.image, i + (this.x - cameraX), j + (this.y - cameraY), 3);
        break;
      }
    }
  }
}
