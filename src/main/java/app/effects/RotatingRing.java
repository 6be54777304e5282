/*
 * Six doubled images sit on one line out from a centre near the top-right of the screen. Each sits
 * at its own percentage of a radius that swells and shrinks with the shared angle. update steps
 * the angle, moves it faster between 70 and 110, fades alpha in between 110 and 170 and out
 * elsewhere, then recomputes every image position. draw paints only while visible is set.
 */
package app.effects;

import android.graphics.Paint;
import app.engine.GameCanvas;
import app.math.AngleMath;
import app.sprite.Sprite;
import javax.graphics.Graphics;

public class RotatingRing extends Sprite {

    private int angle;

    private int radius = 100;

    private int angleStep = 1;

    private int alpha = 255;

    private int speed = 1;

    private int tick;

    private int centerX = GameCanvas.screenWidth - 10;

    private int centerY = 120;

    private boolean visible;

    private OrbitImage[] images = new OrbitImage[6];

    public RotatingRing() {
        images[0] = new OrbitImage(loadImage("huan2.png", 36));
        images[1] = new OrbitImage(loadImage("guang2.png", 36));
        images[2] = new OrbitImage(loadImage("huan1.png", 36));
        images[3] = new OrbitImage(loadImage("guang1.png", 36));
        images[4] = new OrbitImage(loadImage("huan0.png", 36));
        images[5] = new OrbitImage(loadImage("guang0.png", 36));
        images[0].orbitAngle = 0;
        images[1].orbitAngle = 5;
        images[2].orbitAngle = 15;
        images[3].orbitAngle = 35;
        images[4].orbitAngle = 65;
        images[5].orbitAngle = 100;
        updatePositions();
    }

    private void updatePositions() {
        for (int i = 0; i < images.length; i++) {
            images[i].x = centerX + AngleMath.cosScaled(angle, scaledRadius(images[i].orbitAngle));
            images[i].y = centerY + AngleMath.sinScaled(angle, scaledRadius(images[i].orbitAngle));
        }
    }

    // grows up to 180 degrees, then shrinks back
    private int alphaFromAngle() {
        // Angle 90 gives 540, and angle 270 gives (180 - 90) * 6 = 540 as well.
        return angle <= 180 ? angle * 6 : (180 - (angle - 180)) * 6;
    }

    private int radiusFromAlpha() {
        // Example: at angle 90 this is 100 + 100 * 540 / 100 = 640, and an image at percent 35
        // sits 640 * 35 / 100 = 224 from the centre.
        return radius + radius * alphaFromAngle() / 100;
    }

    private int scaledRadius(int percent) {
        return radiusFromAlpha() * percent / 100;
    }

    @Override
    public void draw(Graphics graphics) {
        if (visible) {
            Paint paint = graphics.getPaint();
            paint.setAlpha(alpha);
            for (int i = 0; i < images.length; i++) {
                images[i].draw(graphics, paint);
            }
            paint.setAlpha(255);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void update() {
        tick++;
        // With speed 1 the angle moves on every second update; with speed 0 it moves on every
        // update, since a tick of 1 already exceeds 0.
        if (tick > speed) {
            tick = 0;
            angle += angleStep;
            if (angle > 360) {
                angle = 0;
            }
        }
        // Speed is chosen after the step, so the new value takes effect from the next update.
        if (angle >= 70 && angle <= 110) {
            speed = 0;
        } else {
            speed = 1;
        }
        if (angle >= 110 && angle <= 170) {
            alpha += 20;
            if (alpha > 255) {
                alpha = 255;
            }
        } else {
            alpha -= 20;
            if (alpha < 0) {
                alpha = 0;
            }
        }
        updatePositions();
    }
}
