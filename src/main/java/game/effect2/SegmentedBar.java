/*
 * Draws a horizontal bar of a given total width from a left cap, a repeated middle tile and a
 * right cap. Each piece is an ImageSegment drawn at the same opacity.
 */
package game.effect2;

import app.engine.GameCanvas;
import javax.graphics.Graphics;

public class SegmentedBar {

    public SegmentedBar (ImageSegment objSrcLeft, ImageSegment objSrcMiddle,
            ImageSegment objSrcRight, int iWidth) {

        imgSrcLeft = objSrcLeft;
        imgSrcMiddle = objSrcMiddle;
        imgSrcRight = objSrcRight;

        middleWidth = iWidth - imgSrcLeft.getWidth() - imgSrcRight.getWidth();
        // Example: width 100, caps of 10 and a 16-pixel tile give middleWidth 80, capacity 6 and
        // remainder 0. The extra slot is for a partial last tile.
        middleCapacity = (middleWidth/imgSrcMiddle.getWidth())+1;

        remainder =
            middleWidth - (middleWidth/imgSrcMiddle.getWidth())*
            imgSrcMiddle.getWidth();

    }

    public void draw (Graphics grDest, int iDestX, int iDestY, int iOpacity) {

        imgSrcLeft.draw(grDest, iDestX, iDestY, iOpacity);

        // With a middle of 85 and a 16-pixel tile, tiles start at 0 through 64, and the sixth at
        // 80 is clipped to 5 pixels. When remainder is 0, the last tile is clipped to zero width.
        for (int i = 0; i < middleCapacity; ++i) {
            //Last tile is clipped to the leftover width
            if (i == middleCapacity - 1)
                grDest.clipRect(
                        imgSrcLeft.getWidth() + iDestX +
                        imgSrcMiddle.getWidth()*i,
                        iDestY,
                        remainder, imgSrcMiddle.getHeight()
                    );
            imgSrcMiddle.draw(
                    grDest, imgSrcLeft.getWidth() + iDestX +
                    imgSrcMiddle.getWidth()*i, iDestY, iOpacity);
        }

        // Resets the clip to the full screen before drawing the right cap, which starts right
        // after middleWidth.
        grDest.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        imgSrcRight.draw(
                grDest, imgSrcLeft.getWidth() + iDestX + middleWidth,
                iDestY, iOpacity);

    }

    //Private
    private ImageSegment imgSrcLeft;
    private ImageSegment imgSrcMiddle;
    private ImageSegment imgSrcRight;
    private int middleWidth;
    private int middleCapacity;

    private int remainder;

}
