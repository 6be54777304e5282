/*
 * Wraps a Bitmap and records its width and height when the image is built; static factories create
 * images from assets, streams, bytes, pixel arrays or blank bitmaps, or derive grayscale, rotated,
 * faded and scaled copies as new bitmaps. The constructors that take a bitmap read its size at
 * once, so a failed decode or missing asset that yields null throws there. getGraphics draws into
 * this image's own bitmap.
 */
package javax.graphics;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import ysj.main.GameActivity;

public class Image {

	private Bitmap bitmap;
	Image() {

	}
	
	public Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();

	}
	
	public Image (String path)
	{
		this.bitmap = loadAsset(path);
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		
	}
	
	public static Bitmap grayscale(Bitmap bitmap)
	{
		int height = bitmap.getHeight();
		// Draws the source through a zero-saturation color matrix into a new ARGB_8888 bitmap of
		// the same size.
		Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
		p.setColorFilter(grayColorFilter);
		c.drawBitmap(bitmap, 0, 0, p);
		return b;
	}

	public static Bitmap rotate(Bitmap b, float degrees)
	{
		int width = b.getWidth();
		int height = b.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// The result is sized to the rotated bounds: 90 degrees turns 40x20 into 20x40.
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	}

	public static Bitmap fade(Bitmap bmp, int percentage)
	{
		int pixels[] = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
				bmp.getHeight());
		int a = (percentage * 255) / 100;
		// Sets every pixel's alpha to one value instead of scaling it, so fully transparent pixels
		// become visible too; percentage 50 gives alpha 127.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (a << 24) | (pixels[i] & 0x00ffffff);
		Bitmap result = Bitmap.createBitmap(pixels, bmp.getWidth(),
				bmp.getHeight(), Bitmap.Config.ARGB_8888);
		return result;
	}

	public static Bitmap scaleBitmap(Bitmap bm, int width, int height)
	{
		int x = bm.getWidth();
		int y = bm.getHeight();
		Matrix m = new Matrix();
		// The factors are target over source, so 100x50 to 50x50 gives 0.5 and 1.0.
		m.postScale((float) width / (float) x, (float) height / (float) y);
		return Bitmap.createBitmap(bm, 0, 0, x, y, m, true);
	}

	public static Image createEmpty(int width, int height)
	{
		return new Image(Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444));
	}
	
	public boolean recycle()
	{
		// A second call returns false; width and height keep their old values after the bitmap
		// goes null.
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
				bitmap.recycle();
			bitmap = null;
	
		
		return true;
	}

	public Graphics getGraphics(){
		
		// Canvas rejects immutable bitmaps, so this suits images made by createEmpty or
		// createWithConfig.
		return new Graphics(this.bitmap);
	}

	public void getPixels(int pixels[], int offset, int stride, int x, int y,
			int width, int height)
	{
		bitmap.getPixels(pixels, offset, stride, x, y, width, height);
	}
	
	
	public static Image createWithConfig(int length, int height, Bitmap.Config config){
		return new Image(Bitmap.createBitmap(length, height,
				config));
	}
	
	public static Image fromStream(InputStream stream){
		return new Image(BitmapFactory.decodeStream(stream));
	}
	
	public static Image fromAsset(String src){
		return new Image(src);

	}
	
	
	public static Image grayscaleOf(Image src) {
		return new Image(grayscale(src.getBitmap()));
	}
	
	public static Image rotatedOf (Image src, float degrees) {
		return new Image(rotate(src.getBitmap(), degrees));
	}
	
	public static Image fadedOf (Image src,  int percentage) {
		return new Image(fade(src.getBitmap(), percentage));

	}
	
	public static Image scaledOf (Image src, int width, int height){
		return new Image(scaleBitmap(src.getBitmap(), width, height));
	}
	
	
	
	
	public static Image fromBytes(byte imageData[], int imageOffset, int imageLength)
	{
		return new Image(BitmapFactory.decodeByteArray(imageData, imageOffset,
				imageLength));
	}
	
	public static Image fromPixels(int[] pixels, int width, int height,
			boolean hasAlpha)
	{
		// Without alpha the pixels go into RGB_565, which has no alpha channel; with alpha,
		// ARGB_4444 keeps 4 bits per channel.
		if (hasAlpha) {
			return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444));
		} else {
			return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565));

		}
	}
	
	private String stripPrefix(String filename) {
		// Drops the first character, so "/img/a.png" opens "img/a.png" among the assets.
		return filename.substring(1, filename.length());
	}
	
	private Bitmap loadAsset(String filename) {
		Bitmap bitmap = null;
		Resources resources = GameActivity.instance.getResources();
		AssetManager assets = resources.getAssets();

		try {
			InputStream is = assets.open(stripPrefix(filename));
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			// On IOException the trace is printed and null is returned, and the path constructor
			// then fails on that null.
			e.printStackTrace();
		}

		return bitmap;
	}
	
	

	private int width;
	private int height;

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
