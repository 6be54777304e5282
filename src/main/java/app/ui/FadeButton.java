/*
 * A button drawn as a face image with an optional icon centred on it, plus an optional pulsing
 * highlight behind it. While pulsing is on, each draw paints the highlight at the current alpha
 * and then steps alpha by 5 toward 50 or 255, turning round at each end, so the pulse speed
 * follows the frame rate. Claiming the button runs the callback from setClickListener, if one is
 * set.
 */
package app.ui;

import android.graphics.Paint;
import app.ui.listener3.Callback;
import app.sprite.ImageLayer;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;
import javax.graphics.Image;

// A button that has a fading image pulsing in the background

public class FadeButton extends ButtonBase {

    private Callback clickListener;
    /**
     * Starts at 255 and stays within 50..255: falling from 255 takes 41 frames to reach 50, and
     * the next frame turns the pulse around.
     */
    private short alpha = 255;
    private Image icon;
    private ImageLayer face;
    private Image pressedIcon;
    private boolean pulsing, pulseFadingIn;

    public FadeButton() {
        this(null);
    }

    public FadeButton(Image icon) {
        this.icon = icon;

        face = new ImageLayer(loadImage("button_rect.png", 5));
        pressedIcon = loadImage("button_rect_back.png", 5);
        setRect(posX, posY, face.getWidth() - 24, face.getHeight() - 24, alignment);
    }

    private void drawWithAlpha(Graphics g, int alpha, Image image, int x, int y, int anchor) {
        final Paint paint = g.getPaint();

        // Alpha is set back to 255 afterwards rather than to its earlier value, so later draws
        // through this paint are opaque.
        paint.setAlpha(alpha);
        g.drawImageAligned(image, x, y, anchor);
        paint.setAlpha(255);
    }

    public void setClickListener(Callback callback) {
        this.clickListener = callback;
    }

    @Override
    public void draw(Graphics g) {
        if (pulsing) {
            drawWithAlpha(g, alpha, pressedIcon, getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
            // pulseFadingIn tracks the direction of the pulse: false fades out, true fades back in.
            if (!pulseFadingIn){
            	if (alpha > 50){
            		alpha -= 0x05;
            	} else {
            		pulseFadingIn = true;
            	}
            } else {
            	if (alpha < 255){
    				alpha += 0x05;
    			} else {
    				pulseFadingIn = false;
    			}
            }            
        }

        // The pressed image is drawn beneath the face, which moves 3 pixels down-right instead of
        // 2; the icon follows the face's position.
        if (onNormalClick()) {
            face.place(getPosX() + 3, getPosY() + 3, Graphics.HCENTER | Graphics.VCENTER);

            g.drawImageAligned(pressedIcon, getPosX() + 3, getPosY() + 3, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            face.place(getPosX() + 0x02, getPosY() + 0x02, Graphics.HCENTER | Graphics.VCENTER);
        }
        face.draw(g);

        if (icon != null) {
            g.drawImageAligned(icon, face.getPosX(), face.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public void setPulsing(boolean pulsing) {
        this.pulsing = pulsing;
    }

    @Override
    public void onClaim() {
        if (clickListener != null) {
            clickListener.onAction();
        }
    }

    @Override
    public void onDetach() {
        if (face != null) {
            face.dispose();
        }
    }
}
