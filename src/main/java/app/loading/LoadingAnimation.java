/*
 * Loading indicator that cycles four images once it has been drawn for a second. If it is still
 * being drawn after thirty seconds, it cuts the connection once.
 */
package app.loading;

import app.battle6.ImageLoader;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class LoadingAnimation extends Sprite {

    private byte frameStep;

    private byte frameIndex;

    private Image[] frames;

    private boolean timedOut;

    private long startMillis;

    
    /**
     * Default placement is 8 pixels in from the left and bottom screen edges.
     */
    public LoadingAnimation() {
        this(8, GameCanvas.screenHeight - 8, Graphics.BOTTOM | Graphics.LEFT);
        startMillis = System.currentTimeMillis();
    }

    
    /**
     * Loads loading0.png through loading3.png; the sprite's bounds come from the first frame's
     * size.
     */
    public LoadingAnimation(int centerX, int centerY, int align) {
    	frames = new Image[4];
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = ImageLoader.acquireImage("loading" + i + ".png", 6);
        }
        startMillis = System.currentTimeMillis();
        setRect(centerX, centerY, frames[0].getWidth(), frames[0].getHeight(), align);
    }

    
    @Override
    public void draw(Graphics g) {
        // The timeout is checked only inside draw, so it fires only while the indicator is drawn;
        // timedOut ensures the disconnect happens once.
        if (!timedOut && System.currentTimeMillis() - startMillis > 30000L) {
            timedOut = true;
            GameMain.screenFont.disconnect();
        }
        if (System.currentTimeMillis() - startMillis >= 1000L) {
            g.drawImageAligned(frames[frameIndex], getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
            // Each image stays for five draws. frameStep counts 0 to 4; on the fifth call it
            // resets and frameIndex advances, wrapping after the fourth image, so one full cycle
            // takes 20 draws.
            if (frameStep < 4) {
                ++frameStep;
            } else {
                frameStep = 0;
                if (frameIndex < frames.length - 1) {
                    ++frameIndex;
                } else {
                    frameIndex = 0;
                }
            }
        }
    }
}
