/*
 * Draws an image on the Android Canvas, rotated by angle degrees about a pivot point, and steps
 * the angle by angleStep after a set number of frames. With no image or bitmap, a draw renders
 * nothing and the rotation pauses. onDetach clears the image.
 */
package app.sprite;

import android.graphics.Canvas;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RotatingSprite extends Sprite {

    private Image image;
    private int angle;
    private int rotations;
    private int frameCounter;
    private int frameDelay;
    private int angleStep;
    private int pivotX;
    private int pivotY;

    public RotatingSprite(Image image, int frameDelay, int angleStep, int pivotX, int pivotY) {
        this.image = image;
        this.frameDelay = frameDelay;
        this.angleStep = angleStep;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // The fields still hold their defaults here, so the rect starts at 0,0 with alignment 0,
        // which the base getters read as raw coordinates. The image must be non-null.
        this.setRect(this.posX, this.posY, image.getWidth(), image.getHeight(), this.alignment);
    }

    public void draw(Graphics g) {
        if (this.image != null && this.image.getBitmap() != null) {
            Canvas canvas = g.getCanvas();
            canvas.save();
            canvas.translate((float) this.getPosX(), (float) this.getPosY());
            canvas.rotate((float) this.angle);
            // Drawing at the negated pivot puts the pivot on the translated point, so the rotation
            // turns about it.
            canvas.drawBitmap(this.image.getBitmap(), (float) (-this.pivotX), (float) (-this.pivotY), null);
            canvas.restore();
            // Advance the angle by one step every frameDelay + 1 frames.
            if (this.frameCounter < this.frameDelay) {
                ++this.frameCounter;
            } else {
                this.frameCounter = 0;
                // Wraps at 360: angle 330 with step 30 becomes 0.
                this.angle = (this.angle + this.angleStep) % 360;
                ++this.rotations;
            }

        }
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void onDetach() {
        this.image = null;
    }
}
