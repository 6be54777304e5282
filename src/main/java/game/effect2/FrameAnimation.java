/*
 * Steps through an image array at a fixed number of ticks per frame and draws the current frame,
 * either aligned or through a Matrix. Callers drive it by calling advance each tick and reading
 * the public finished flag. That flag turns true when the index runs past the last frame. The
 * frame then either wraps to 0 or, with loop set, stays on the last one.
 */
package game.effect2;

import android.graphics.Matrix;
import app.FrameCache;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FrameAnimation
{
  /**
   * Read directly by MagicEffect and WindEffect to decide whether the effect has ended.
   */
  public boolean finished;
  private Image[] frames;
  private byte frameIndex;
  private int frameTick;//帧计数
  private int frameCount;//帧数
  private int ticksPerFrame;//帧间隔
  private boolean loop;//为true时播完停在最后一帧

	/**
	 * Leaves loop false, so the animation wraps back to frame 0 after the last frame.
	 */
	public FrameAnimation(FrameCache frameCache, String imagePrefix, int frameCount, int ticksPerFrame) {
		this.frameCount = frameCount;
		this.ticksPerFrame = ticksPerFrame;
		this.frames=new Image[frameCount];
		for (int i=0;i<frameCount;i++){
			frames[i]=frameCache.getImage(imagePrefix+i+".png");
		}

	}
  public FrameAnimation(FrameCache frameCache, String imagePrefix, int frameCount, int ticksPerFrame, boolean loop) {
    this.frameCount = frameCount;
    this.ticksPerFrame = ticksPerFrame;
    this.frames=new Image[frameCount];
    for (int i=0;i<frameCount;i++){
      frames[i]=frameCache.getImage(imagePrefix+i+".png");
    }
    this.loop=loop;

  }
  /**
   * Uses the given array itself as the frame list; frameCount is taken from its length.
   */
  public FrameAnimation(Image[] images, int ticksPerFrame) {
      this.frames=images;
      this.frameCount=images.length;
      this.ticksPerFrame = ticksPerFrame;

  }
	public void advance() {
		this.frameTick++;
		// The test is non-strict, so each frame lasts exactly ticksPerFrame calls. With 12 frames
		// at 2 ticks, finished turns true on the 24th call.
		if (this.frameTick>=this.ticksPerFrame) {
			this.frameTick= 0;
			// frameIndex is a byte, so frameCount has to stay within 127.
			this.frameIndex+=1;
			if (this.frameIndex>= this.frameCount) {
				if(this.loop) {
					// With loop set, each later step pushes the index past the end again, so
					// finished stays true. Without loop, it goes false again once frame 1 is
					// reached.
					this.frameIndex = (byte) (this.frameCount-1);
				}else{
					this.frameIndex = 0;
				}
			  this.finished = true;
			}else
				this.finished = false;
		}
	}

  /**
   * No bounds check: the index must be below frameCount or the next draw fails.
   */
  public void setFrameIndex(byte index) {
    this.frameIndex = index;
  }
  public void draw(Graphics g, int x, int y, int anchor) {
		g.drawImageAligned(this.frames[this.frameIndex], x, y, anchor);
	}

  public void drawRotated(Graphics g, Matrix matrix, int x, int y) {
    // Translating first makes the matrix apply around (x, y); the second translate restores the
    // Graphics origin for later draws.
    g.translate(x, y);
    g.drawImageMatrix(this.frames[this.frameIndex], matrix);
    g.translate(-x, -y);
  }

  public byte getFrameIndex() {
    return this.frameIndex;
  }

  public int getHeight() {
		// Size comes from frame 0 only and is 0 when that frame is missing.
		return (this.frames[0] != null) ? this.frames[0].getHeight() : 0;
	}

	public int getWidth() {
		return (this.frames[0] != null) ? this.frames[0].getWidth() : 0;
	}
}
