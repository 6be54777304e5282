/*
 * Countdown icon that expires a fixed number of milliseconds after construction, measured with
 * System.currentTimeMillis. Each draw computes the whole seconds left. With ten or more seconds it
 * shows an opening blink and then a steady icon. With fewer it blinks faster as time runs out, and
 * at zero it sets the expired flag that EffectList checks.
 */
package game.ui.timer;

import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.Sprite;

public abstract class TimedEffect extends Sprite {
    private boolean expired;
    private long startTime;
    private long duration;
    private Image icon;
    private boolean shown;
    private byte blinkCount;
    private byte tick;
    private int frameCounter;
    private boolean shifted;//偏移量

    public TimedEffect(long duration, int posx, int posy, int align) {
        this.duration = duration;
        // createIcon runs inside this superclass constructor, before subclass fields are assigned,
        // so implementations must not rely on those fields.
        this.icon = createIcon();
        this.setRect(posx, posy, icon.getWidth(), icon.getHeight(), align);
        startTime = System.currentTimeMillis();
    }

    public abstract Image createIcon();

    private void drawIcon(Graphics canvas) {
        if (shifted) {
            canvas.drawImageAligned(icon, getLeft() + 1, getTop() + 1, 20);
        } else {
            canvas.drawImageAligned(icon, getLeft(), getTop(), 20);
        }
    }

    @Override
    public void draw(Graphics canvas) {
        // Integer division truncates, so less than one second left gives 0; for example, a 5000-ms
        // duration with 4200 ms elapsed expires now.
        final int remain = (int) ((duration - (System.currentTimeMillis() - startTime)) / 1000);
        if (remain < 10) {
            if (remain > 0) {
                int count = remain * 2;
                // The icon is visible for the first half of each cycle of 2×remain frames; with
                // remain 3, frames 0–2 show and 3–5 hide, so blinking quickens toward the end.
                if (frameCounter++ % count < (count >> 1)) {
                    canvas.drawImageAligned(icon, getLeft(), getTop(), 20);
                }
            } else {
                expired = true;
            }

        } else {
            // Toggles on every third frame for ten toggles, about 30 frames, and then stays shown.
            if (blinkCount < 10) {
                tick++;
                if (tick % 3 == 0) {
                    shown = !shown;
                    blinkCount++;
                }
            } else {
                shown = true;
            }

            if (shown) {
                drawIcon(canvas);
            }
        }
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * 重新加载已被释放的图标
     */
    public void reloadIcon() {
        // Rebuilds only when an icon exists but its bitmap has been released.
        if (this.icon != null && this.icon.getBitmap() == null) {
            this.icon = null;
            this.icon = createIcon();
        }
    }
}
