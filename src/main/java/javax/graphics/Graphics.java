/*
 * Draws into a bitmap through an Android Canvas and one shared Paint, so the color, alpha, style,
 * typeface and text alignment set by one call carry into later draws. Anchors are sums of the six
 * position bits, and drawText and drawImageAligned act only on the exact sums in their switches.
 * Each constructor clips to the bitmap and saves that state, which clipRect later pops and saves
 * again.
 */
package javax.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import app.game4.GameMain;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	private Matrix matrix;
	private int fontHeight = Font.getDefault().getSize();
	private Font font = Font.getDefault();
	private Rect clipBounds;
	public int width;
	public int height;

	public Graphics(int width, int height, Bitmap.Config config){
		bitmap = Bitmap.createBitmap(width, height, config);
		canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		paint = new Paint();

		paint.setAntiAlias(true);

		clipBounds = canvas.getClipBounds();

		matrix=new Matrix();
		this.width=bitmap.getWidth();
		this.height=bitmap.getHeight();
	}
	
	public Graphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		paint = new Paint();

		paint.setAntiAlias(true);

		clipBounds = canvas.getClipBounds();

		matrix=new Matrix();
		this.width=bitmap.getWidth();
		this.height=bitmap.getHeight();
	}
	
	
	private void drawImageAt(Image img, int x, int y)
	{
		if (img.getBitmap() != null)
			canvas.drawBitmap(img.getBitmap(), (float) x, (float) y, paint);

	}

	public void clear()
	{
		// CLEAR mode wipes the pixels inside the current clip to fully transparent, whatever the
		// paint holds.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	public void drawChar(char ch, int x, int y, int flags)
	{
		drawText(String.valueOf(ch), x, y, flags);
	}

	public void setAlphaFraction(float alphaFraction)
	{
		// Maps 0..1 to 0..255 by truncation: 0.5 gives 127.
		setAlpha((int) (alphaFraction * 255.0F));
	}

	public void scale(float sx, float sy) {
		
		// The factors accumulate in matrix across calls and are measured on a scaled copy of the
		// bitmap: scale(2,2) twice on a 100x50 bitmap sets width 400 and height 200, while the
		// canvas itself keeps drawing unscaled.
		matrix.postScale(sx, sy);
		Bitmap arg = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
		width=arg.getWidth();
		height=arg.getHeight();
	}

	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	public void translate(int dx, int dy)
	{
		canvas.translate(dx, dy);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// Extends the larger coordinate on each axis by one, or the second one on a tie, so
		// (0,0)-(10,0) is drawn as (0,0)-(11,1).
		if (x1 > x2)
			x1++;
		else
			x2++;
		
		if (y1 > y2)
			y1++;
		else
			y2++;
		canvas.drawLine(x1, y1, x2, y2, paint);

	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight)
	{
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth,
				arcHeight, paint);
	}

	/**
	 * With fontHeight 12, flags 20 (TOP|LEFT) adds 11 so y marks the top of the text, 6
	 * (VCENTER|LEFT) adds 6, and 36 (BOTTOM|LEFT) keeps y as the baseline; any other value keeps y
	 * and the previous alignment. All text is then drawn 2 pixels above the adjusted y.
	 */
	public void drawText(String str, int x, int y, int flags)
	{
		// 锚点：1 水平居中，2 垂直居中，4 居左，8 居右，16 居上，32 居下
		switch (flags) {
		case 6:
			y += (fontHeight >> 1);
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		case 10:
			y += (fontHeight >> 1);
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		case 3:
			y += (fontHeight >> 1);
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		case 36:
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		case 40:
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		case 33:
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		case 17:
			y = y + fontHeight - 1;
			paint.setTextAlign(Paint.Align.CENTER);
			break;
		case 20:
			y = y + fontHeight - 1;
			paint.setTextAlign(Paint.Align.LEFT);
			break;
		case 24:
			y = y + fontHeight - 1;
			paint.setTextAlign(Paint.Align.RIGHT);
			break;
		default:
			break;
		}
		// When a resource loader exists, the text passes through its convertString first; a null
		// string draws nothing, but the alignment has already changed.
		if (str != null)
			if (GameMain.resourceLoader!=null)
				canvas.drawText(GameMain.resourceLoader.convertString(str), x, y - 2, this.paint);
			else
				canvas.drawText(str, x, y - 2, this.paint);
	}
	
	public void setFont(Font font)
	{
		// Copies the typeface and size onto the paint and takes the baseline, which equals the
		// size, as fontHeight for drawText's offsets.
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		this.fontHeight = font.getBaseline();
	}
	

	/**
	 * Shifts x,y so the anchor point lands on the named edge: anchor 3 with a 40x20 image at
	 * (100,100) draws from (80,90), and 20 (TOP|LEFT) needs no shift.
	 */
	public void drawImageAligned(Image img, int x, int y, int anchor) {
		int width = img.getWidth();
		int height = img.getHeight();
		// 锚点：1 水平居中，2 垂直居中，4 居左，8 居右，16 居上，32 居下
		switch (anchor) {
		case 36:
			y -= height;
			break;
		case 40:
			x -= width;
			y -= height;
			break;
		case 33:
			x -= (width >> 1);
			y -= height;
			break;
		case 6:
			y -= (height >> 1);
			break;
		case 10:
			x -= width;
			y -= (height >> 1);
			break;
		case 3:
			x -= (width >> 1);
			y -= (height >> 1);
			break;
		case 24:
			x -= width;
			break;
		case 17:
			x -= (width >> 1);
			break;
		default:
			break;
		}
		drawImageAt(img, x, y);
	}


	public void drawImageRegion(Image src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		// Saved here and restored at the end, so the mirror, rotation and clip affect only this
		// draw.
		canvas.save();
		// 变换：0 无，1 镜像并旋转180，2 镜像，3 旋转180，
		// 4 镜像并旋转90，5 旋转90，6 旋转270，7 镜像并旋转270
		switch (transform) {
		// Transforms pivot on the destination point before anchoring. In cases 1 to 3 a flipped
		// axis is shifted by its full size on the opposite edge's bit, because the flip carries
		// the region to the other side of the point. In cases 4 to 7 the quarter turn swaps the
		// axes, so the horizontal bits move y_dest and the vertical bits move x_dest.
		case 0:
			if ((anchor & 1) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 8) != 0) {
				x_dest -= width;
			}
			if ((anchor & 2) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 32) != 0) {
				y_dest -= height;
			}
			break;
		case 1:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(180, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 8) != 0) {
				x_dest -= width;
			}
			if ((anchor & 2) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 16) != 0) {
				y_dest -= height;
			}
			break;
		case 2:
			canvas.scale(-1, 1, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 4) != 0) {
				x_dest -= width;
			}
			if ((anchor & 2) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 32) != 0) {
				y_dest -= height;
			}
			break;
		case 3:
			canvas.rotate(180, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 4) != 0) {
				x_dest -= width;
			}
			if ((anchor & 2) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 16) != 0) {
				y_dest -= height;
			}
			break;
		case 4:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(90, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 8) != 0) {
				y_dest -= height;
			}
			if ((anchor & 2) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 32) != 0) {
				x_dest -= width;
			}
			break;
		case 5:
			canvas.rotate(90, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 4) != 0) {
				y_dest -= height;
			}
			if ((anchor & 2) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 32) != 0) {
				x_dest -= width;
			}
			break;
		case 6:
			canvas.rotate(270, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 8) != 0) {
				y_dest -= height;
			}
			if ((anchor & 2) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 16) != 0) {
				x_dest -= width;
			}
			break;
		case 7:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(270, x_dest, y_dest);
			if ((anchor & 1) != 0) {
				y_dest -= (height >> 1);
			} else if ((anchor & 4) != 0) {
				y_dest -= height;
			}
			if ((anchor & 2) != 0) {
				x_dest -= (width >> 1);
			} else if ((anchor & 16) != 0) {
				x_dest -= width;
			}
			break;
		default:
			break;
		}

		// Clips to the destination rectangle and offsets the whole bitmap so that (x_src,y_src)
		// lands on it: case 0 with anchor 3 and a 16x8 region at (50,50) clips to (42,46)-(58,54)
		// and draws the bitmap at (42-x_src, 46-y_src).
		if (src != null && src.getBitmap() != null) {
			canvas.clipRect(x_dest, y_dest,
					x_dest + width, y_dest + height);
			canvas.drawBitmap(src.getBitmap(),
					(float) (x_dest - x_src),
					(float) (y_dest - y_src), paint);
		}
		canvas.restore();

	}
	
	public void drawImageMatrix(Image img, Matrix matrix)
	{
		if (img.getBitmap() != null)
		{
			// The filter stays on the canvas, so anti-aliasing and bitmap filtering apply to every
			// later draw, not just this one.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			paint.setAntiAlias(true);
			canvas.drawBitmap(img.getBitmap(), matrix, paint);

		}
	}
	
	public void drawPixels(int pixels[], int offset, int stride, int x, int y,
			int width, int height, boolean processAlpha)
	{
		// stride is the number of ints per row in pixels; with processAlpha false the pixels are
		// drawn as opaque.
		canvas.drawBitmap(pixels, offset, stride, x, y, width, height,
				processAlpha, paint);
	}
	
	public Matrix getMatrix() {
		return matrix;
	}

	

	public void setRgb(int r_g_b) {
		// Forces full opacity, so 0x00ff0000 draws opaque red and any alpha set through setAlpha
		// is replaced.
		paint.setColor(0xff000000 | r_g_b);
	}

	public void strokeRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(Paint.Style.FILL);

	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int sweepAngle) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle,
				sweepAngle, true, paint);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setColor(int argb) {
		paint.setColor(argb);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void strokeArc(int x, int y, int width, int height, int startAngle,
			int sweepAngle) {
		paint.setStyle(Paint.Style.STROKE);
		// Because useCenter is true, the outline includes both radii and not just the curve.
		canvas.drawArc(new RectF(x, y, x + width, y + height), startAngle,
				sweepAngle, true, paint);
		paint.setStyle(Paint.Style.FILL);

	}

	public Paint getPaint() {
		return paint;
	}

	public void clipRect(int x, int y, int width, int height) {
		// Popping the saved clip and saving again replaces the clip instead of narrowing it, and
		// leaves one saved level for the next call: clipRect(10,20,30,40) clips to
		// (10,20)-(40,60).
		canvas.restore();
		canvas.save(Canvas.CLIP_SAVE_FLAG);
		this.clipBounds.left = x;
		this.clipBounds.top = y;
		this.clipBounds.right = x + width;
		this.clipBounds.bottom = y + height;
		canvas.clipRect(clipBounds);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
