/*
 * Draws an image at the position set through Placement, after mirroring and rotating the canvas
 * about that point according to mode. Modes 1 to 7 pick a mix of horizontal mirror and 90, 180 or
 * 270 degree turns; 0 or any other value draws the image unchanged.
 */
package javax.render.orient;

import android.graphics.Canvas;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ImageOrienter extends Placement {
   int mode;
   Image source;

   public ImageOrienter(Image image) {
      this.source = image;
   }

   public void setMode(int i) {
      this.mode = i;
   }

   public final void draw(Graphics graphics) {
      Canvas wrapper = graphics.getCanvas();
      wrapper.save();
      switch (mode) {
         case 1:
            wrapper.scale(-1.0f, 1.0f, posX, posY);
            wrapper.rotate(180.0f, posX, posY);
            break;
         case 2:
            wrapper.scale(-1.0f, 1.0f, posX, posY);
            break;
         case 3:
            wrapper.rotate(180.0f, posX, posY);
            break;
         case 4:
            wrapper.scale(-1.0f, 1.0f, posX, posY);
            wrapper.rotate(90.0f, posX, posY);
            break;
         case 5:
            wrapper.rotate(90.0f, posX, posY);
            break;
         case 6:
            wrapper.rotate(270.0f, posX, posY);
            break;
         case 7:
            wrapper.scale(-1.0f, 1.0f, posX, posY);
            wrapper.rotate(270.0f, posX, posY);
            break;
      }

      // save and restore keep the mirror and rotation from reaching later draws on the same
      // canvas.
      wrapper.drawBitmap(source.getBitmap(), posX, posY, graphics.getPaint());
      wrapper.restore();
   }
}
