/*
 * Shows a message at a frame image placed over a room user, slides the text up through a clipped
 * area inside the frame, and closes itself a fixed time after the slide ends. render drives
 * everything: each call places and draws the frame, clips to the text area, advances the animation
 * once through update and draws the text. A release after a press skips the rest of the slide or,
 * once it has ended, cuts the wait short. The timed close releases the frame image and runs the
 * optional callback once.
 */
package app.dialog;

import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.sprite.ImageLayer;

import game.battle.RoomUser;

import javax.graphics.Graphics;

public class TimedDialog implements Dialog {
    private ImageLayer frame;
    private DialogWindow window;
    // 0: slide to frame height, 1: slide to text height, 2: shown and waiting to close
    private byte state;
    private byte slideSpeed = 3;
    private int slideOffset;
    private boolean closed;
    private boolean pressed;
    private long startTime;
    private int x;
    private int y;
    private int width;
    private int height;
    private Callback onClose;

    public TimedDialog(String text, RoomUser user) {
        this.frame = new ImageLayer(ImageLoader.acquireImage("d_dialogframe.png", 35), user.drawX, user.drawBaseY - 20, 33);
        this.width = 285;
        // The text area holds three lines with 2 extra pixels each; with a line height of 20 it is
        // 66 pixels tall, and x and y centre it in the frame.
        this.height = (Fonts.fontSize20.getLineHeight() + 2) * 3;
        this.x = (this.frame.getWidth() - this.width) / 2;
        this.y = (this.frame.getHeight() - this.height) / 2;
        this.window = new DialogWindow(text, Fonts.fontSize20, this.width);
        // Text that does not fit in three lines uses state 1, which keeps scrolling it until its
        // bottom lines sit in the area.
        if (this.window.getPanel().getHeight() > this.height) {
            this.state = 1;
        }

        // The text starts at the frame's bottom edge, below the clipped area, and slides up from
        // there.
        this.window.getPanel().place(this.frame.getPosX(), this.frame.getBottom(), 17);
    }

    public TimedDialog(String text, RoomUser user, Callback onClose) {
        this(text, user);
        this.onClose = onClose;
    }

    public void update() {
        switch(this.state) {
            case 0:
                // Moves 3 pixels per update and clamps at the stop; with a frame 100 tall and y of
                // 20, the 27th update reaches 81, is clamped to 80 and switches to state 2.
                if (this.slideOffset < this.frame.getHeight() - this.y) {
                    this.slideOffset += this.slideSpeed;
                    if (this.slideOffset >= this.frame.getHeight() - this.y) {
                        this.slideOffset = this.frame.getHeight() - this.y;
                        this.state = 2;
                    }
                }
                break;
            case 1:
                // Because y centres the area, this stop puts the text's bottom at the area's
                // bottom.
                if (this.slideOffset < this.window.getPanel().getHeight() + this.y) {
                    this.slideOffset += this.slideSpeed;
                    if (this.slideOffset >= this.window.getPanel().getHeight() + this.y) {
                        this.slideOffset = this.window.getPanel().getHeight() + this.y;
                        this.state = 2;
                    }
                }
                break;
            case 2:
                // The 3000 ms wait is timed from the first update spent in state 2; the callback
                // field is cleared after its one call.
                if (this.startTime == 0L) {
                    this.startTime = System.currentTimeMillis();
                } else if (!this.closed && System.currentTimeMillis() - this.startTime >= 3000L) {
                    this.closed = true;
                    ImageLoader.releaseImage("d_dialogframe.png", 35);
                    if (this.onClose != null) {
                        this.onClose.onAction();
                        this.onClose = null;
                    }
                }
        }

        this.window.getPanel().place(this.frame.getPosX(), this.frame.getBottom() - this.slideOffset, 17);
    }

    @Override
    public void press(int pressX, int pressY) {
        this.pressed = true;
    }

    @Override
    public void render(Graphics g, int anchorX, int anchorY) {
        this.frame.place(anchorX, anchorY, 33);
        this.frame.draw(g);
        // Only the text area, one pixel taller than height, is drawn into, which hides the text
        // wherever it lies outside it.
        g.clipRect(this.frame.getLeft() + this.x, this.frame.getTop() + this.y, this.width, this.height + 1);
        // Updating inside render ties both the slide speed and the timer check to how often render
        // is called.
        this.update();
        this.window.draw(g);
        g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    @Override
    public void release(int releaseX, int releaseY) {
        // pressed stays set once any press arrives, so every later release also takes one of these
        // branches.
        if (this.pressed) {
            if (this.state == 0) {
                this.slideOffset = this.frame.getHeight() - this.y;
                this.window.getPanel().place(this.frame.getPosX(), this.frame.getBottom() - this.slideOffset, 17);
                this.state = 2;
            } else if (this.state == 1) {
                this.slideOffset = this.window.getPanel().getHeight() + this.y;
                this.window.getPanel().place(this.frame.getPosX(), this.frame.getBottom() - this.slideOffset, 17);
                this.state = 2;
            } else {
                // Moving the start back by the full wait makes the next update close; if the timer
                // has not started, the start becomes -3000, which is non-zero and already expired.
                this.startTime -= 3000L;
            }
        }

    }

    @Override
    public boolean contains(int pointX, int pointY) {
        return this.frame.isInside(pointX, pointY);
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void close() {
        this.closed = true;
    }
}
