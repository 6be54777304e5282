/*
 * Animates an ice block: a square grid of ice-tile particles drops toward a target line, then
 * shatters and the pieces fall away. The constructor chooses a 5x5, 6x6 or 7x7 grid from size.
 * reset lays the grid out around the x and y given to setX and setY, so those setters must run
 * before it, and then shuffles the particles. advance moves through states 0 to 3 (start, drop,
 * shatter, finished). The inner particles count finished pieces in the shared landed field.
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
import app.math.AngleMath;

public class IceEffect
  implements Effect, Tickable, Sprite
{
  private Image[] tiles = null;
  private int x = 0;
  private int y = 0;
  private int cols = 0;
  private int rows = 0;
  private byte state = 0;
  private byte ticks = 0;
  private int landed = 0;
  private boolean finished = false;
  private int spread = 10;
  private byte tier;
  private int targetY = 0;
  private IceParticle[] particles;
  
  public IceEffect(FrameCache frameCache, byte size, int targetY)
  {
    this.targetY = targetY;
    int i = 0;
    // A size other than 1, 2 or 3 leaves the grid at 0 by 0 with no particles; advance then
    // finishes as soon as the drop ends, because landed (0) already equals the particle count.
    switch (size)
    {
    case 1: 
      i = 5 * 5;
      this.tier = 2;
      this.cols = 5;
      this.rows = 5;
      break;
    case 2: 
      i = 6 * 6;
      this.tier = 3;
      this.cols = 6;
      this.rows = 6;
      break;
    case 3: 
      i = 7 * 7;
      this.tier = 3;
      this.cols = 7;
      this.rows = 7;
      break;
    }
    this.tiles = new Image[5];
    for (int j = 0; j < this.tiles.length; j++) {
      this.tiles[j] = frameCache.getImage("ice" + j + ".png");
    }
    this.particles = new IceParticle[i];
    for (int j = 0; j < this.particles.length; j++) {
      this.particles[j] = new IceParticle(this.tiles[MathUtil.randomRange(0, 4)]);
    }
    SoundManager.load("/res/music/ice.wav", "ice");
    SoundManager.load("/res/music/baoji.wav", "baoji");
  }
  
  @Override
  public void advance()
  {
    int i = 0;
    int j = this.particles.length;
    switch (this.state)
    {
    // After reset every particle is still at stage 0, so step does nothing to them here; setting
    // stage 1 is what makes them drawable.
    case 0: 
      SoundManager.play("ice", 1);
      for (int m = 0; m < j; m++)
      {
        this.particles[m].step();
        this.particles[m].stage = 1;
      }
      this.landed = 0;
      this.state = 1;
      break;
    case 1: 
      // drop the block faster each tick until it reaches the target line
      if (this.y + this.spread < this.targetY)
      {
        this.y += this.spread;
        for (i = 0; i < j; i++)
        {
          IceParticle particle = this.particles[i];
          particle.y = particle.y + this.spread;
        }
        // spread doubles each tick and reset starts it at 1. With y 0 and targetY 20, the block
        // moves to 1, 3, 7 and 15, and the next tick snaps it to 20.
        this.spread *= 2;
      }
      else
      {
        // groundY is the distance still left to the line; adding it to every particle lands the
        // grid exactly on targetY before the pieces switch to falling stage 3.
        int groundY = this.targetY - this.y;
        this.y = this.targetY;
        for (i = 0; i < j; i++)
        {
          IceParticle particle = this.particles[i];
          particle.y = particle.y + groundY;
          this.particles[i].stage = 3;
        }
        this.state = 2;
        SoundManager.play("baoji", 1);
      }
      break;
    case 2: 
      for (int n = 0; n < j; n++) {
        this.particles[n].step();
      }
      // landed was zeroed in state 0 and each particle adds one when its fall ends, so the effect
      // finishes once all particles have fallen.
      if (this.landed >= j)
      {
        this.state = 3;
        this.finished = true;
      }
      break;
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
  public void reset()
  {
    this.state = 0;
    this.ticks = 0;
    this.landed = 0;
    
    this.spread = 1;
    this.finished = false;
    
    // The grid's top row sits cols * 2 above y; for cols 5 and y 100 that is 90.
    int i = this.y - (this.cols * 4 >> 1);
    
    int n = 0;
    for (int j = 0; j < this.cols; j++) {
      for (int m = 0; m < this.rows; m++)
      {
        int k = MathUtil.randomRange(0, 360);
        int i1 = MathUtil.randomRange(40, 80);
        this.particles[n].x = (this.x - AngleMath.cosScaled(k, i1));
        this.particles[n].y = (i - AngleMath.sinScaled(k, i1));
        this.particles[n].frames = 0;
        this.particles[n].stage = 0;
        this.particles[n].drift = (byte)MathUtil.randomRange(0, 2);
        if (MathUtil.randomRange(0, 1) == 0) {
          this.particles[n].drift = ((byte)(this.particles[n].drift * -1));
        }
        // Whatever the random angle and radius produced, x and y end up equal to the grid target.
        // With x 50, i 90, j 1 and m 2 the particle sits at (52, 102); each step in m moves it 2
        // right and 4 down, and each step in j moves it 2 left and 4 down.
        this.particles[n].x = (this.particles[n].targetX = this.x + m * 2 - j * 2);
        this.particles[n].y = (this.particles[n].targetY = i + j * 4 + m * 4);
        
        n++;
      }
    }
    // shuffle: repeatedly move a random particle to the end of the array
    int last = this.particles.length - 1;
    for (int k = 0; k < this.particles.length; k++)
    {
      // Pass k picks a slot among the first length - k, shifts everything after it left by one,
      // and stores the picked particle in the last slot, which randomizes the array order.
      int r = MathUtil.randomRange(0, last - k);
      IceParticle swap = this.particles[r];
      
      int k1 = 0;
      for (k1 = 0; k1 < this.particles.length - r - 1; k1++) {
        this.particles[(r + k1)] = this.particles[(r + k1 + 1)];
      }
      this.particles[last] = swap;
    }
  }
  
  @Override
  public void setMode(byte value) {}
  
  @Override
  public void setX(int x)
  {
    this.x = x;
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
    this.y = y;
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
    return this.state;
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
  
  public void setTargetY(int targetY)
  {
    this.targetY = targetY;
  }
  
  @Override
  public int getX()
  {
    return this.x;
  }
  
  @Override
  public int getY()
  {
    return this.y;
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
  
  private class IceParticle
  {
    private Image image;
    
    private IceParticle(Image image)
    {
      this.image = image;
    }
    
    private int x = 0;
    private int y = 0;
    private int targetX = 0;
    private int targetY = 0;
    private byte stage = 0;
    private int frames = 0;
    private int drift = 0;
    
    private void step()
    {
      switch (this.stage)
      {
      case 1: 
        this.x = this.targetX;
        this.y = this.targetY;
        if ((this.x == this.targetX) && (this.y == this.targetY))
        {
          this.frames = ((byte)-MathUtil.randomRange(3, 6));
          IceEffect.this.landed += 1;
          this.stage = 2;
        }
        break;
      case 3: 
        // In stage 3, frames is the vertical speed. Starting from the 0 set by reset, it adds 0,
        // 1, ..., 8 to y, 36 pixels over 9 steps; then frames passes 8 and the particle moves to
        // hidden stage 4.
        this.x += this.drift;
        this.y += this.frames;
        this.frames += 1;
        if (this.frames > 8)
        {
          IceEffect.this.landed += 1;
          this.stage = 4;
        }
        break;
      }
    }
    
    private void draw(Graphics g, int cameraX, int cameraY)
    {
      // Only stages 1 to 3 are drawn; stage 0 (before the drop) and stage 4 (fall done) are
      // skipped.
      if ((this.stage <= 0) || (this.stage >= 4)) {
        return;
      }
      g.drawImageAligned(this.image, this.x - cameraX, this.y - cameraY, 3);
    }
  }
}
