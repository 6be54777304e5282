package app;

import javax.graphics.Graphics;
import javax.graphics.Image;
import javax.render.orient.ImageOrienter;

public class RotatedTransformer implements Transformer {

	/**
	 * Converts the caller's transform codes into the codes given to ImageOrienter; 6, 7 and any
	 * unknown code map to 0.
	 */
	private int mapRotation(int rotation) {
		int result = 0;
		switch (rotation) {
			case 1:
				result = 2;
				break;
			case 2:
				result = 5;
				break;
			case 3:
				result = 7;
				break;
			case 4:
				result = 3;
				break;
			case 5:
				result = 1;
				break;
			case 8:
				result = 6;
				break;
			case 9:
				result = 4;
				break;
			default:
				result = 0;
				break;
		}

		return result;
	}

	@Override
	public void drawTransformed(Graphics g, Image img, int x, int y, int transform) {
		// A new wrapper is built on every call, so nothing is cached between draws.
		ImageOrienter rotImg = new ImageOrienter(img);
		//旋转
		rotImg.setMode(mapRotation(transform));
		rotImg.setPosition(x, y);
		rotImg.draw(g);
	}

}
