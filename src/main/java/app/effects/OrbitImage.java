/*
 * Holds an image at twice its source size and draws it centred on the public x and y; RotatingRing
 * sets those coordinates and reads orbitAngle as a percentage of its ring radius.
 */
package app.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class OrbitImage {

    public Image bitmap;

    public int x;

    public int y;

    public int orbitAngle;

    public OrbitImage(Image source) {
        this.bitmap = Image.scaledOf(source, source.getWidth() << 1, source.getHeight() << 1);
    }

    public void draw(Graphics graphics, Paint paint) {
        Canvas canvas = graphics.getCanvas();
        canvas.save();
        canvas.translate(x, y);
        canvas.drawBitmap(bitmap.getBitmap(), -(bitmap.getWidth() >> 1), -(bitmap.getHeight() >> 1), paint);
        canvas.restore();
    }
}
