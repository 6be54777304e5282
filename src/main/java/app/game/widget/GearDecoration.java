/*
 * Draws two gear images turning in opposite directions, plus a title image, straight onto the
 * Android canvas behind the Graphics wrapper. Each tick turns the left gear one degree forward and
 * the right gear one degree back, wrapping each angle within 0 to 360. draw is empty, so callers
 * must use drawGears with a position.
 */
package app.game.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class GearDecoration extends Sprite {
    private int leftGearAngle;
    private int rightGearAngle = 360;
    private Image title = loadImage("title2.png", 36);
    private Image leftGear = loadImage("gear3.png", 36);
    private Image rightGear = loadImage("gear4.png", 36);

    @Override
    public void draw(Graphics g) {
    }

    // draws the two gears rotated around their centres, then the title on top
    public void drawGears(Graphics g, int x, int y) {
        Paint paint = g.getPaint();
        Canvas canvas = g.getCanvas();
        // save and restore keep each gear's translate and rotate from affecting the next gear or
        // the title.
        canvas.save();
        canvas.translate(x + 105, y + 63);
        canvas.rotate(leftGearAngle);
        canvas.drawBitmap(leftGear.getBitmap(), -(leftGear.getWidth() >> 1),
                -(leftGear.getHeight() >> 1), paint);
        canvas.restore();
        canvas.save();
        canvas.translate(x + 165, y + 43);
        canvas.rotate(rightGearAngle);
        canvas.drawBitmap(rightGear.getBitmap(), -(rightGear.getWidth() >> 1),
                -(rightGear.getHeight() >> 1), paint);
        canvas.restore();
        g.drawImageAligned(title, x, y, 20);
    }

    public void tick() {
        leftGearAngle++;
        if (leftGearAngle > 360)
            leftGearAngle = 0;
        rightGearAngle--;
        if (rightGearAngle < 0)
            rightGearAngle = 360;
    }
}
