/*
 * Shows a four-frame looping image stacked above a bar that is revealed from the left. Nothing
 * appears until one second after construction. From then on, each draw places both parts against
 * this sprite's top and bottom, draws them, and steps the frame cycle and the bar growth. markDone
 * reveals the full bar and sets the flag that isDone reports.
 */
package af.hands;

import app.engine.GameCanvas;
import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ActionPanel
extends Sprite {
    private FrameCycle frameCycle;
    private TiaoBar tiaoBar;
    private boolean finished;
    private long startTime;

    public ActionPanel() {
        this.frameCycle = new FrameCycle();
        this.tiaoBar = new TiaoBar();
        this.startTime = System.currentTimeMillis();
        // Height covers both parts stacked; width comes from the frame cycle alone.
        this.setRect(this.posX, this.posY, this.frameCycle.getWidth(), this.frameCycle.getHeight() + this.tiaoBar.getHeight(), this.alignment);
    }

    @Override
    public void draw(Graphics g) {
        // startTime is set in the constructor, so the one-second wait counts from creation, not
        // from the first draw.
        if (System.currentTimeMillis() - this.startTime > 1000L) {
            this.frameCycle.place(this.getPosX(), this.getTop(), 17);
            this.tiaoBar.place(this.getPosX(), this.getBottom(), 33);
            this.frameCycle.draw(g);
            this.tiaoBar.draw(g);
            // The animation steps happen only inside draw, so both parts freeze whenever the panel
            // is not drawn.
            this.frameCycle.advance();
            this.tiaoBar.grow();
        }
    }

    @Override
    public void onDetach() {
        if (this.frameCycle != null) {
            this.frameCycle.dispose();
        }
        if (this.tiaoBar != null) {
            this.tiaoBar.dispose();
        }
    }

    public void tick() {
    }

    public void markDone() {
        this.tiaoBar.reset();
        this.finished = true;
    }

    public boolean isDone() {
        return this.finished;
    }

    /**
     * A bar image shown through a clip whose width is revealWidth, which starts at 0 so the bar
     * begins hidden.
     */
    private class TiaoBar
    extends Sprite {
        private Image image;
        private byte revealWidth;

        public TiaoBar() {
            this.image = this.loadImage("tiao.png", 43);
            this.setRect(this.posX, this.posY, this.image.getWidth(), this.image.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            g.clipRect(this.getLeft(), this.getTop(), this.revealWidth, this.getHeight());
            g.drawImageAligned(this.image, this.getPosX(), this.getBottom(), 33);
            // Sets the clip back to the full screen so later drawing is not cut to the bar.
            g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

        /**
         * Grows 2 px per drawn frame. revealWidth is a byte, so widths above 127 wrap negative and the
         * check can stay true.
         */
        public void grow() {
            if (this.revealWidth < this.getWidth()) {
                this.revealWidth = (byte)(this.revealWidth + 2);
            }
        }

        public void reset() {
            // Jumps straight to the image's full width.
            this.revealWidth = (byte)this.getWidth();
        }
    }

    /**
     * Cycles images 1.png to 4.png.
     */
    private class FrameCycle
    extends Sprite {
        private Image[] frames;
        private byte frameIndex;
        private byte tick;

        public FrameCycle() {
            this.frames = new Image[4];
            int i = 0;
            while (i < 4) {
                this.frames[i] = this.loadImage(i + 1 + ".png", 43);
                ++i;
            }
            this.setRect(this.posX, this.posY, this.frames[0].getWidth(), this.frames[1].getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            g.drawImageAligned(this.frames[this.frameIndex], this.getPosX(), this.getBottom(), 33);
        }

        public void advance() {
            // tick alternates 0 and 1, so the frame changes on every second call and wraps from 3
            // back to 0.
            if (this.tick < 1) {
                ++this.tick;
            } else {
                this.tick = 0;
                if (this.frameIndex < 3) {
                    ++this.frameIndex;
                } else {
                    this.frameIndex = 0;
                }
            }
        }
    }
}
