/*
 * Draws one image at the screen origin with a fading alpha. fadeStep lowers alpha by 6 per call
 * down to 0, and draw or renderFaded paint the image at that alpha. Only draw checks the visible
 * flag.
 */
package app.game;

import android.graphics.Paint;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public class FadeOverlay extends Sprite {
    private Image image;
    private int alpha = 255;
    private boolean visible = true;

    public FadeOverlay(Image img) {
        image = img;
    }

    @Override
    public void draw(Graphics g) {
        if (visible && alpha > 0) {
            // Alpha is set on the paint of g itself, so it is put back to 255 after the image so
            // that later drawing stays opaque.
            Paint paint = g.getPaint();
            paint.setAlpha(alpha);
            g.drawImageAligned(image, 0, 0, 20);
            paint.setAlpha(255);
        }
    }

    public void setVisible(boolean vis) {
        visible = vis;
    }

    public void renderFaded(Graphics g) {
        if (alpha > 0) {
            Paint paint = g.getPaint();
            paint.setAlpha(alpha);
            g.drawImageAligned(image, 0, 0, 20);
            paint.setAlpha(255);
        }
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * From 255, 42 calls leave 3 and the 43rd would give -3, so the clamp stops at 0; callers
     * treat getAlpha() <= 0 as fully faded.
     */
    public void fadeStep() {
        alpha -= 6;
        if (alpha < 0) {
            alpha = 0;
        }
    }
}
