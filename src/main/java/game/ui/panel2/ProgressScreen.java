/*
 * Shows a titled frame with a progress bar that grows 4 pixels on each prepare() tick until it
 * reaches the frame image's width; then the screen removes itself and runs onFinish. A close
 * button ends it early and runs onClose instead. draw clips the frame image to the current
 * progress width, and the callbacks must be set through their setters before the event they belong
 * to.
 */
package game.ui.panel2;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.audio.SoundEffects;
import app.ui.FrameButton;
import app.ui.PanelFrame;
import app.sprite.StripSprite;
import app.ui.listener3.Callback;
import app.effects2.TextEffect;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ProgressScreen extends Component {
    private PanelFrame layer;
    private TextEffect title;
    private StripSprite bar;
    /**
     * The width of this image is both the length of the background strip and the final progress
     * value.
     */
    private Image frame;
    private CloseButton closeButton;
    private boolean finished;
    /**
     * The filled width in pixels, growing from 0 up to frame.getWidth().
     */
    private int progress;
    private Callback onFinish;
    private Callback onClose;

    private class CloseButton extends FrameButton {
        @Override
        public Image loadIcon() {
            return loadImage("word_close.png", 7);
        }

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            // Closes the screen first, then runs the onClose callback if one is set.
            ProgressScreen.this.addToScheduler();
            if (ProgressScreen.this.onClose != null) {
                ProgressScreen.this.onClose.onAction();
            }
        }
    }

    public ProgressScreen(String title, int width, int height, int x) {
        this.layer = new PanelFrame(160);
        // The constructor's width, height and x arguments are passed to the frame's place call as
        // they are.
        this.layer.place(width, height, x);
        this.title = new TextEffect(Fonts.fontSize24, title, 16777215);
        this.title.start();
        this.closeButton = new CloseButton();
        this.frame = ImageLoader.acquireImage("progress_frame.png", 5);
        // The strip is as wide as the frame image, so the clipped frame fills exactly over it.
        this.bar = new StripSprite(ImageLoader.acquireImage("progress_background.png", 5), this.frame.getWidth());
    }

    private void addToScheduler() {
        GameMain.removeScreen(this);
    }

    @Override
    public void onRemoved() {
        if (this.layer != null) {
            this.layer.dispose();
        }
    }

    @Override
    public void prepare() {
        // Example for a frame 200 wide: 49 ticks bring progress to 196; on the next tick 196+4 is
        // not below 200, so progress is set to 200, finished becomes true, the screen closes and
        // onFinish runs. The finished flag keeps onFinish from running more than once.
        if (!this.finished) {
            if (this.progress + 4 < this.frame.getWidth()) {
                this.progress += 4;
                return;
            }
            this.progress = this.frame.getWidth();
            this.finished = true;
            addToScheduler();
            if (this.onFinish != null) {
                this.onFinish.onAction();
            }
        }
    }

    @Override
    public void press(int x, int y) {
        // Press only marks the button; the action happens on release.
        if (this.closeButton.isInside(x, y)) {
            this.closeButton.setSelected(true);
        }
    }

    public void setOnFinish(Callback onFinish) {
        this.onFinish = onFinish;
    }

    @Override
    public void draw(Graphics g) {
        this.layer.draw(g);
        this.title.place(this.layer.getPosX(), this.layer.getPosY() - 4, 33);
        this.title.draw(g);
        this.bar.place(this.layer.getPosX(), this.layer.getPosY() + 4, 17);
        this.bar.draw(g);
        // only the part of the frame up to the current progress is drawn
        g.clipRect(this.bar.getLeft(), 0, this.progress, GameCanvas.screenHeight);
        g.drawImageAligned(this.frame, this.bar.getPosX(), this.bar.getPosY(), 3);
        Fonts.drawBackground(g);
        this.closeButton.place(this.layer.getRight() - 16, this.layer.getTop() + 16, 24);
        this.closeButton.draw(g);
    }

    @Override
    public void release(int x, int y) {
        // Fires only if the button reports it was pressed and the release lands on it; its
        // selection is cleared either way.
        if (this.closeButton.onNormalClick() && this.closeButton.isInside(x, y)) {
            this.closeButton.onClaim();
        }
        this.closeButton.setSelected(false);
    }

    public void setOnClose(Callback onClose) {
        this.onClose = onClose;
    }
}
