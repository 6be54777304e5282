/*
 * Renders two gears turning in opposite directions plus a title into a 700 by 250 off-screen
 * buffer, then paints that buffer at 65 percent scale, shifted 30 pixels right and down, onto the
 * screen. update turns both gears on every call. After setState(1), update also lowers alpha in
 * steps of 30 until it reaches zero and state becomes 2.
 */
package app.effects;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import app.game4.GameMain;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class GearScene extends Sprite {

    private Image buffer;

    private Graphics screenGraphics;

    private Image titleImage;

    private Image gear1;

    private Image gear2;

    private int offsetY;

    private int offsetX;

    private int gear1Angle;

    private int gear2Angle;

    private int alpha;

    private boolean visible;

    private byte state;

    private Matrix matrix;

    public GearScene() {
        alpha = 255;
        gear2Angle = 360;
        buffer = GameMain.createImage(700, 250);
        screenGraphics = buffer.getGraphics();
        matrix = new Matrix();
        matrix.setScale(0.65F, 0.65F);
    }

    private void drawGears(Graphics graphics) {
        titleImage = loadImage("title.png", 36);
        offsetX = 0;
        offsetY = 0;
        gear1 = loadImage("gear1.png", 36);
        gear2 = loadImage("gear2.png", 36);
        Paint paint = graphics.getPaint();
        paint.setAlpha(alpha);
        Canvas canvas = graphics.getCanvas();
        // Translating to the gear centre before rotating, and drawing the bitmap at minus half its
        // size, makes each gear spin about its own centre.
        canvas.save();
        canvas.translate(offsetX + 205, offsetY + 118);
        canvas.rotate(gear1Angle);
        canvas.drawBitmap(gear1.getBitmap(), -(gear1.getWidth() >> 1), -(gear1.getHeight() >> 1), paint);
        canvas.restore();
        canvas.save();
        canvas.translate(offsetX + 335, offsetY + 70);
        canvas.rotate(gear2Angle);
        canvas.drawBitmap(gear2.getBitmap(), -(gear2.getWidth() >> 1), -(gear2.getHeight() >> 1), paint);
        canvas.restore();
        graphics.drawImageAligned(titleImage, offsetX, offsetY, 20);
        // The paint is shared with the graphics object, so alpha goes back to 255 for whatever is
        // drawn later.
        paint.setAlpha(255);
    }

    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public void draw(Graphics graphics) {
        // render into the off-screen buffer, then draw it scaled down
        drawGears(screenGraphics);
        graphics.translate(30, 30);
        graphics.drawImageMatrix(buffer, matrix);
        graphics.translate(-30, -30);
        screenGraphics.clear();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getAlpha() {
        return alpha;
    }

    public void update() {
        // state 1 fades out; state 2 marks the fade as done
        if (state == 1) {
            // From 255 this goes 225, 195 and so on down to 15; the ninth step gives -15, which is
            // clamped to 0.
            alpha -= 30;
            if (alpha < 0) {
                alpha = 0;
                state = 2;
            }
        }
        // gear1Angle wraps to 0 after passing 360 and gear2Angle wraps to 360 after passing 0, so
        // each moves one degree per update.
        gear1Angle++;
        if (gear1Angle > 360) {
            gear1Angle = 0;
        }
        gear2Angle--;
        if (gear2Angle < 0) {
            gear2Angle = 360;
        }
    }
}
