/*
 * Shows a FramePanel that init creates at an x equal to the screen width. prepare then slides the
 * frame towards a horizontally centred target until its left edge matches, and state drops to 0.
 * init must run before prepare, press, draw or release, since the frame is not created until then.
 */
package app.screen;

import app.battle6.Interpolator;
import app.engine.Component;
import app.engine.GameCanvas;
import javax.graphics.Graphics;

public class GameScreen extends Component {

    private final byte mode;

    private FramePanel frame;

    private int targetPos;

    private byte state;

    private String title;

    public GameScreen(String title) {
        this.mode = 1;
        this.title = title;
    }

    @Override
    public void prepare() {
        int left1;
        // state 1 slides the frame towards its target x
        if (this.state == 1) {
            left1 = Interpolator.approachShift(this.targetPos, this.frame.getLeft(), 2);
            this.frame.setPosition(left1, this.frame.getTop());
            if (this.frame.getLeft() == this.targetPos) {
                this.state = 0;
            }
        }
    }

    @Override
    public void press(int x, int y) {
        this.frame.press(x, y);
    }

    @Override
    public void draw(Graphics graphics) {
        this.frame.draw(graphics);
    }

    @Override
    public void release(int x, int y) {
        this.frame.release(x, y);
    }

    @Override
    public void init() {
        short width = GameCanvas.screenWidth;
        // Example: a screen height of 800 gives (800 - 582) / 2 = 109, then 109 + 88 = 197; any
        // result of 0 or less becomes 88.
        int top = ((GameCanvas.screenHeight - 88 - 45 - 449) / 2);

        if (top > 0) {
            top += 88;
        } else {
            top = 88;
        }

        this.frame = new FramePanel(this.title, width, top);
        this.targetPos = GameCanvas.screenWidth - this.frame.getWidth() >> 1;
        this.state = 1;
    }
}
