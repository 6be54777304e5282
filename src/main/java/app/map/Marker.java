/*
 * Animated map marker that cycles eight scaled frames with a bouncing icon above them, fading out
 * and removing itself from a shared effects list. advance drives three counters that each step
 * once every three calls: the frame index, the bounce index and the fade. draw adds
 * positionX/positionY to the origin set by setOrigin. setOrigin also derives the depth row used
 * for ordering.
 */
package app.map;

import android.graphics.Matrix;
import android.graphics.Paint;
import app.battle6.ImageLoader;
import game.sprite.Renderable;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class Marker implements Renderable {
	private int originX;
	private int originY;
	private int alpha;
	public int positionX;
	public int positionY;
	private byte frameCount;
	private boolean visible;
	private Image[] frames;
	/**
	 * Shared with the owner; the marker removes itself from it once its alpha falls below 20.
	 */
	public Vector effects;
	private byte frameIndex;
	private byte frameTick;
	private byte halfMarkerWidth;
	private Matrix scaleMatrix;
	private int halfFrameWidth;
	private int halfFrameHeight;
	private byte offsetY;
	private byte markerOffsetX;

	private Image marker;
	/**
	 * Vertical offsets for the icon, cycled by advanceBounce to make it rise 16 pixels and fall
	 * back.
	 */
	private byte[] bounceOffsets = new byte[] { -1, -4, -7, -10, -13, -16, -16, -16, -13, -10, -7, -4 };
	private byte bounceIndex;
	private byte bounceTick;
	private byte fadeTick;
	private int rowIndex;

	public Marker(final Vector effects) {
		this.alpha = 255;
		this.frameCount = 8;
		this.visible = true;
		this.frames = new Image[this.frameCount];
		for (int i = 0; i < this.frameCount; ++i) {
			// Files "1.png" to "8.png" are stored in reverse, so "1.png" lands in frames[7] and
			// "8.png" in frames[0].
			final String string = i + 1 + ".png";
			this.frames[this.frameCount - i - 1] = ImageLoader.acquireImage(string, 37);
		}
		this.marker = ImageLoader.acquireImage("fudong.png", 37);
		this.halfMarkerWidth = (byte) (this.marker.getWidth() / 2);
		this.scaleMatrix = new Matrix();
		this.scaleMatrix.setScale(0.54f, 0.54f);
		// Half-sizes are taken after the 0.54 scale, so the scaled frame is centered on the
		// origin.
		this.halfFrameWidth = (int) (0.54f * this.frames[0].getWidth() / 2.0f);
		this.halfFrameHeight = (int) (0.54f * this.frames[0].getHeight() / 2.0f);
		this.offsetY = -3;
		this.effects = effects;
		this.markerOffsetX = 9;
	}
	
	
	/**
	 * Each translate is undone right after its draw, so the Graphics origin is unchanged when this
	 * returns. A frame index past the last frame skips the frame but still draws the icon. Paint
	 * alpha is reset to 255 so later drawing is not faded.
	 */
	private void drawFrame(final Graphics graphics, final int dx, final int dy, final int frame) {
		if (this.visible) {
			final Paint paint = graphics.getPaint();
			paint.setAlpha(this.alpha);
			if (frame <= this.frameCount - 1) {
				graphics.translate(this.originX + dx - this.halfFrameWidth, this.originY + dy + this.offsetY - this.halfFrameHeight);
				graphics.drawImageMatrix(this.frames[frame], this.scaleMatrix);
				graphics.translate(-(this.originX + dx - this.halfFrameWidth), -(this.originY + dy + this.offsetY - this.halfFrameHeight));
			}
			// The icon sits above the frame's top edge, shifted right by markerOffsetX and raised
			// 10 pixels plus the current bounce offset.
			graphics.translate(this.originX + dx - this.halfMarkerWidth + this.markerOffsetX, this.originY + dy + this.offsetY - this.halfFrameHeight + this.bounceOffsets[this.bounceIndex] - 10);
			graphics.drawImageMatrix(this.marker, this.scaleMatrix);
			graphics.translate(-(this.originX + dx - this.halfMarkerWidth + this.markerOffsetX), -(this.originY + dy + this.offsetY - this.halfFrameHeight + this.bounceOffsets[this.bounceIndex] - 10));
			paint.setAlpha(255);
		}
	}
	
	

	@Override
	public void advance() {
		if (this.frameTick < 2) {
			++this.frameTick;
		}
		else {
			this.frameTick = 0;
			if (this.frameIndex < this.frameCount - 1) {
				++this.frameIndex;
			}
			else {
				this.frameIndex = 0;
			}
		}
		this.advanceBounce();
		// Alpha 255 never changes here; fading only starts once setAlpha lowers it. From 240 the
		// steps run 144, 119, 94, 69, 44, 19, and the marker removes itself at 19.
		if (this.fadeTick < 2) {
			++this.fadeTick;
		}
		else {
			this.fadeTick = 0;
			if (this.alpha < 200) {
				this.alpha -= 25;
			}
			else if (this.alpha < 255) {
				// Values from 200 to 254 drop sharply, so 240 becomes 144 and the slower linear
				// fade takes over.
				this.alpha = this.alpha * 3 / 5;
			}
			if (this.alpha < 20) {
				this.effects.removeElement(this);
			}
		}
	}
	
	@Override
	public int getDepth() {
		return this.rowIndex;
	}
	
	@Override
	public int getTimer() {
		return 0;
	}
	
	@Override
	public byte getKind() {
		return 0;
	}

	public void reset() {
		this.frameIndex = 0;
		this.frameTick = 0;
	}
	
	
	public void setAlpha(final int alpha) {
		this.alpha = alpha;
	}
	
	
	public void setOrigin(final int originX, final int originY) {
		this.originX = originX;
		this.originY = originY;
		// Depth is the 48-pixel row of the origin; for example, originY 100 gives row 2.
		this.rowIndex = originY / 48;
	}

	@Override
	public void draw(final Graphics graphics) {
		this.drawFrame(graphics, this.positionX, this.positionY, this.frameIndex);
	}
	
	@Override
	public void setSlot(final int positionX) {
		this.positionX = positionX;
	}
	
	
	public void setVisible(final boolean visible) {
		this.visible = visible;
	}
	
	
	public void advanceBounce() {
		if (this.bounceTick < 2) {
			++this.bounceTick;
		}
		else {
			this.bounceTick = 0;
			if (this.bounceIndex < this.bounceOffsets.length - 1) {
				++this.bounceIndex;
			}
			else {
				this.bounceIndex = 0;
			}
		}
	}
	
	
	public int getOriginX() {
		return this.originX;
	}
	
	public int getOriginY() {
		return this.originY;
	}
	
	
	
	
	
	
	@Override
	public void setScreenY(final int positionY) {
		this.positionY = positionY;
	}
	
	
	@Override
	public int getSlot() {
		return 0;
	}
	
	@Override
	public byte getFlags() {
		return 0;
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public short getEndCol() {
		return 0;
	}
	
	@Override
	public short getEndRow() {
		return 0;
	}
	
	@Override
	public byte getGroup() {
		return 0;
	}
}
