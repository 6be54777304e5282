/*
 * Spawns smoke puffs at a fixed interval into a Vector, updates each puff every tick and drops it
 * once it reports finished. The emitter's origin is set with setX/setY. When a Creature target is
 * given, the origin is refreshed from the target's position plus a fixed offset every six ticks.
 * setScale and setTimer store values that each new puff is given, and draw hands every live puff
 * the camera offset. isFinished returns the emitting flag, which turns true at the first spawn and
 * is never cleared.
 */
package game.effect2;

import app.FrameCache;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class SmokeEmitter
  implements Effect, Tickable, Sprite
{
  private boolean emitting;
  private byte spawnTick;
  private Vector puffList = new Vector();
  private int originX;
  private int originY;
  /**
   * The enumeration is kept in a field and reassigned at the start of every loop in advance and
   * draw.
   */
  private Enumeration puffs;
  private byte spawnInterval = 6;
  private Image[] puffFrames;
  /**
   * Set by setScale and passed to each new puff's setSpeed.
   */
  private int puffLife = 2;
  /**
   * Set by setTimer and passed to each new puff's setAngle.
   */
  private int puffSpeed;
  private Creature target;
  private int offsetX;
  private int offsetY;
  private int emitTick;

  public SmokeEmitter(FrameCache frameCache) {
    this.puffFrames = new Image[3];
    // Both constructors load smoke0 to smoke2 into one array, and every puff shares it.
    for (int i = 0; i < 3; i = (byte)(i + 1))
      this.puffFrames[i] = frameCache.getImage("smoke" + i + ".png");
  }

  public SmokeEmitter(FrameCache frameCache, Creature target, int offsetX, int offsetY)
  {
    this.target = target;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.puffFrames = new Image[3];
    for (int i = 0; i < 3; i = (byte)(i + 1))
      this.puffFrames[i] = frameCache.getImage("smoke" + i + ".png");
  }

  public void advance()
  {
    if (this.target != null) {
      this.emitTick += 1;

      // The strict test refreshes the origin every sixth call. The first refresh lands on call 6,
      // just before the first spawn on call 7, so that puff starts at the target.
      if (this.emitTick > 5) {
        this.emitTick = 0;
        this.originX = (this.target.getX() + this.offsetX);
        this.originY = (this.target.getY() + this.offsetY);
      }
    }
    SmokeEmitter.SmokePuff puff;
    for (this.puffs = this.puffList.elements(); this.puffs.hasMoreElements(); ) {
      puff = (SmokeEmitter.SmokePuff)this.puffs.nextElement();
      puff.update();

      if (puff.isFinished()) {
        this.puffList.removeElement(puff);
      }
    }

    // The check runs before the increment. Starting from 0, the first puff spawns on call 7 and
    // then one every 6 calls with the default interval. A zero or negative interval spawns on
    // every call.
    if (this.spawnTick >= this.spawnInterval) {
      this.spawnTick = 0;
      this.emitting = true;

      puff = new SmokeEmitter.SmokePuff(this.puffFrames);

      puff.setSpeed(this.puffLife);
      // Each puff is given the origin at spawn time and is not moved with the emitter afterwards.
      puff.setX(this.originX);
      puff.setY(this.originY);
      puff.setAngle(this.puffSpeed);

      this.puffList.addElement(puff);
    }

    this.spawnTick = (byte)(this.spawnTick + 1);
  }

  public int getZOrder()
  {
    // The emitter's y is used as its sort key.
    return this.originY;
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
    SmokeEmitter.SmokePuff puff = null;
    // Puffs are drawn in spawn order, so newer puffs are painted over older ones.
    for (this.puffs = this.puffList.elements(); this.puffs.hasMoreElements(); ) {
      puff = (SmokeEmitter.SmokePuff)this.puffs.nextElement();
      puff.draw(g, offsetX, offsetY);
    }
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
    this.puffLife = i;
  }

  public void setPhase(byte phase)
  {
  }

  public void setTimer(int i)
  {
    this.puffSpeed = i;
  }

  public byte getStatus()
  {
    return 0;
  }

  public void setDepth(int depth)
  {
  }

  public void setSpawnInterval(byte interval)
  {
    this.spawnInterval = interval;
  }

  public void setAlpha(int alpha)
  {
  }

  public boolean isFinished()
  {
    return this.emitting;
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

  /**
   * Uses the emitter's shared frames with one tick per frame and a fixed alpha of 3.
   */
  private class SmokePuff extends AnimatedSprite
  {
    public SmokePuff(Image[] frames)
    {
      this.frames = frames;
      this.ticksPerFrame = 1;
      this.alpha = 3;
    }
  }
}
