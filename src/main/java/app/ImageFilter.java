/*
 * Builds new images from an image's ARGB pixels. toGrayscale sets each pixel's red, green and blue
 * to their average and can cap alpha. adjustColor adds clamped per-channel deltas and can replace
 * alpha. Both read the pixels into an array, edit them in place and build the result with
 * Image.fromPixels.
 */
package app;

import javax.graphics.Image;

public class ImageFilter {
	/**
	 * 灰度化
	 */
	public static Image toGrayscale(Image img, int alpha) {
		int pixels[] = new int[img.getWidth() * img.getHeight()];
		int avg = 0;
		img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			//是否调整透明度
			if (alpha > 0 && (pixels[i] >> 24 & 0xff) > alpha) {
				// Only pixels more opaque than alpha are lowered; for example, alpha 128 turns
				// 0xFF alpha into 0x80 and leaves 0x40 alone.
				pixels[i] &= 0x00ffffff;
				pixels[i] |= (alpha << 24);
			}
			//计算灰度
			avg = ((pixels[i] >>> 16 & 0xff) + (pixels[i] >>> 8 & 0xff) + (pixels[i] & 0xff)) / 3;
			// The average uses integer division; for example, R 30, G 60, B 91 gives 181 / 3 = 60
			// in all three channels.
			pixels[i] &= ~0x00ff0000;
			pixels[i] |= avg << 16;
			pixels[i] &= ~0x0000ff00;
			pixels[i] |= avg << 8;
			pixels[i] &= ~0x000000ff;
			pixels[i] |= avg;
		}

		return Image.fromPixels(pixels, img.getWidth(), img.getHeight(), true);
	}

	public static Image adjustColor(Image img, int alpha, int r, int g, int b) {
		int pixels[] = new int[img.getWidth() * img.getHeight()];
		img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			//是否调整透明度
			if (alpha > 0 && (pixels[i] >>> 24 & 0xff) != 0) {
				// Fully transparent pixels keep alpha 0, and every other pixel takes the given
				// alpha.
				pixels[i] &= 0x00ffffff;
				pixels[i] |= (alpha << 24);
			}
			if (r != 0) {
				// Each channel is clamped to 0–255; for example, 250 + 10 becomes 255 and 5 - 16
				// becomes 0.
				int ole = (pixels[i] >>> 16) & 0xff;
				ole += r;
				if (ole < 0)
					ole = 0;
				else if (ole > 255)
					ole = 255;
				pixels[i] &= ~0x00ff0000;
				pixels[i] |= (ole << 16);
			}

			if (g != 0) {
				int ole = (pixels[i] >>> 8) & 0xff;
				ole += g;
				if (ole < 0)
					ole = 0;
				else if (ole > 255)
					ole = 255;
				pixels[i] &= ~0x0000ff00;
				pixels[i] |= (ole << 8);
			}

			if (b != 0) {
				int ole = pixels[i] & 0xff;
				ole += b;
				if (ole < 0)
					ole = 0;
				else if (ole > 255)
					ole = 255;
				pixels[i] &= ~0x000000ff;
				pixels[i] |= ole;
			}
		}

		return Image.fromPixels(pixels, img.getWidth(), img.getHeight(), true);
	}
}
