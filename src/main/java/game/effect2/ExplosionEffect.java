/*
 * Plays a three-frame burst (the bizha images) once for each of five Spike objects. The
 * constructor's kind value sets each spike's direction arguments and its state, and draw uses that
 * state to choose between a plain draw and a transformed one. advance moves every spike by its
 * AngleMath step and steps the shared frame index. When the frames run out, it zeroes the spike
 * offsets and flags the effect as finished for that tick. Only setX, setY and reset affect the
 * effect from outside.
 */
package game.effect2;

import app.FrameCache;
import app.engine.GameCanvas;
import app.math.AngleMath;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ExplosionEffect
  implements Effect, Tickable, Sprite
{
  private byte frameTick;
  private byte frameIndex;
  /**
   * The test in advance is strict, so each frame lasts frameInterval + 1 = 3 advance calls.
   */
  private byte frameInterval = 2;
  private Image[] bizhaFrames;
  private Spike[] spikes;
  /**
   * One {dx, dy} row per frame, indexed by frameIndex; plain and transformed draws add or subtract
   * these values depending on spike state.
   */
  private byte[][] spikeOffsets = { { 3, 8 }, { 2, 6 }, { 0, 0 } };
  private boolean finished;
  private byte phase;
  private int originX;
  private int originY;

  public ExplosionEffect(FrameCache frameCache, byte kind)
  {
    // Array order differs from file-name order: index 1 holds bizha2 and index 2 holds bizha1.
    // draw also uses index 2's size as the reference box for transformed spikes.
    this.bizhaFrames = new Image[3];
    this.bizhaFrames[0] = frameCache.getImage("bizha0.png");
    this.bizhaFrames[1] = frameCache.getImage("bizha2.png");
    this.bizhaFrames[2] = frameCache.getImage("bizha1.png");

    this.phase = kind;
    this.spikes = new ExplosionEffect.Spike[5];

    // Spikes are created only for kind 0 and kind 4. advance, reset and draw touch every entry of
    // spikes, so callers pass one of these two.
    if (kind == 0) {
      for (int i = 0; i < this.spikes.length; i++) {
        // The first Spike arguments run 330, 355, 380, 405, 430; each tick move feeds them, with
        // 4, into AngleMath.cosScaled and sinScaled.
        this.spikes[i] = new ExplosionEffect.Spike(i * 25 + 330, 4);
      }

      // For kind 0, spike 0 takes the state-5 draw branch and spikes 1 to 4 keep state 0, the
      // plain draw.
      this.spikes[0].state = (byte)5;
    }
    else if (kind == 4) {
      for (int i = 0; i < this.spikes.length; i++) {
        // For kind 4 the first arguments run 150 to 250 in steps of 25; spike 0 is then switched
        // to state 1 and the rest keep state 4.
        this.spikes[i] = new ExplosionEffect.Spike(i * 25 + 150, 4);
        this.spikes[i].state = (byte)4;
      }

      this.spikes[0].state = (byte)1;
    }
  }

  public void advance()
  {
    // Spikes move on every call, before the frame check, so offsets keep growing for all nine
    // ticks of the burst.
    for (int i = 0; i < this.spikes.length; i++) {
      this.spikes[i].move();
    }

    this.frameTick = (byte)(this.frameTick + 1);

    if (this.frameTick > this.frameInterval) {
      this.frameTick = 0;
      this.frameIndex = (byte)(this.frameIndex + 1);
    }

    // Checked on every call: after nine calls frameIndex reaches 3. Offsets and index then reset,
    // and finished is true only until the next advance sets it false again.
    if (this.frameIndex >= this.bizhaFrames.length) {
      for (int i = 0; i < this.spikes.length; i++) {
        this.spikes[i].offsetX = 0;
        this.spikes[i].offsetY = 0;
      }

      this.frameIndex = 0;
      this.finished = true;
    }
    else {
      this.finished = false;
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
    for (int i = 0; i < this.spikes.length; i++) {
      this.spikes[i].reset();
    }
  }

  public void setMode(byte mode)
  {
  }

  public void setX(int x) {
    this.originX = x;
  }

  public void draw(Graphics g, int offsetX, int offsetY) {
    for (int i = 0; i < this.spikes.length; i++) {
      // States 1, 4 and 5 go through drawTransformed with the state as its last argument. Any
      // other state besides 0 draws nothing.
      switch (this.spikes[i].state) {
      case 0:
        g.drawImageAligned(this.bizhaFrames[this.frameIndex], this.originX + this.spikeOffsets[this.frameIndex][0] + this.spikes[i].offsetX - offsetX, this.originY + this.spikeOffsets[this.frameIndex][1] + this.spikes[i].offsetY - offsetY, 20);

        break;
      case 1:
        // x is measured back from a box as wide as bizhaFrames[2]. For example, with that frame 20
        // wide, the current frame 12 wide and an offset of 3, x = originX + 20 − 12 − 3 = originX
        // + 5.
        GameCanvas.inputState.drawTransformed(g, this.bizhaFrames[this.frameIndex], this.originX + this.bizhaFrames[2].getWidth() - this.bizhaFrames[this.frameIndex].getWidth() - this.spikeOffsets[this.frameIndex][0] + this.spikes[i].offsetX - offsetX, this.originY + this.spikeOffsets[this.frameIndex][1] + this.spikes[i].offsetY - offsetY, this.spikes[i].state);

        break;
      case 4:
        // State 4 measures both x and y back from the size of bizhaFrames[2].
        GameCanvas.inputState.drawTransformed(g, this.bizhaFrames[this.frameIndex], this.originX + this.bizhaFrames[2].getWidth() - this.bizhaFrames[this.frameIndex].getWidth() - this.spikeOffsets[this.frameIndex][0] + this.spikes[i].offsetX - offsetX, this.originY + this.bizhaFrames[2].getHeight() - this.bizhaFrames[this.frameIndex].getHeight() - this.spikeOffsets[this.frameIndex][1] + this.spikes[i].offsetY - offsetY, this.spikes[i].state);

        break;
      case 5:
        // State 5 keeps the plain x but measures y back from the height of bizhaFrames[2].
        GameCanvas.inputState.drawTransformed(g, this.bizhaFrames[this.frameIndex], this.originX + this.spikeOffsets[this.frameIndex][0] + this.spikes[i].offsetX - offsetX, this.originY + this.bizhaFrames[2].getHeight() - this.bizhaFrames[this.frameIndex].getHeight() - this.spikeOffsets[this.frameIndex][1] + this.spikes[i].offsetY - offsetY, this.spikes[i].state);
      }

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

  /**
   * Per-spike state: state picks the draw branch, offsetX/offsetY build up the drift from the
   * origin, and speedX/speedY are the two fixed arguments given to AngleMath.
   */
  private class Spike
  {
    private byte state;
    private int offsetX;
    private int offsetY;
    private int speedX;
    private int speedY;

    public Spike(int speedX, int speedY)
    {
      this.speedX = speedX;
      this.speedY = speedY;
    }

    private void move() {
      this.offsetX += AngleMath.cosScaled(this.speedX, this.speedY);
      this.offsetY += AngleMath.sinScaled(this.speedX, this.speedY);
    }

    private void reset() {
    }
  }
}
