/*
 * Wraps one image as a piece of a bar, reporting its size and drawing it at a given opacity
 * through MathUtil.clampAlpha and drawPixels.
 */
package game.effect2;

import game.MathUtil;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ImageSegment {

    public ImageSegment (Image objImage) {
        image = objImage;
        width = objImage.getWidth();
        // Width is kept at 1 or more, so SegmentedBar can divide by it without dividing by zero.
        if (width < 1) {
            width = 1;
        }
    }

    public int getWidth () {
        return width;
    }

    public void draw (Graphics grDest, int iX, int iY, int iOpacity) {
        grDest.drawPixels(
                MathUtil.clampAlpha(
                    image, iOpacity), 0, image.getWidth(), iX, iY,
                image.getWidth(), image.getHeight(), true);
    }

    public int getHeight () {
        return image.getHeight();
    }

    //Private
    private Image image;
    private int width;

}
