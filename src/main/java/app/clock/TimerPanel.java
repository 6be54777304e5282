/*
 * Pop-up card that draws a frame image with a coloured title, a head icon with the seed text, and
 * a clock icon with a countdown. Every render places the parts top to bottom, each relative to the
 * one above it, draws them, and then ticks the Countdown and refreshes the time label. So the
 * countdown only moves while the panel is being rendered. draw() calls render with a fixed shift
 * from the offset fields. close() sets the flag that isClosed reports. Most of the other
 * Renderable and Dialog methods return constants.
 */
package app.clock;

import game.sprite.Renderable;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.data2.ColorUtil;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.dialog.Dialog;
import javax.graphics.Graphics;

/**
 * Pop-up card with a title, a seed line and a live countdown. frame, stage and index come from the
 * long constructor, and setSlot and setScreenY reuse offsetX and offsetY as the draw offset.
 */
public class TimerPanel extends Sprite implements Renderable, Dialog {

    /**
     * Sprite that wraps a 24-size TextLabel coloured through ColorUtil. Its bounds take the
     * label's size, and render later positions it with place.
     */
    private class TimerLabel extends Sprite {
        private TextLabel label;

        public TimerLabel(String title, int color) {
            label = new TextLabel(Fonts.fontSize24, title);
            label.setBaseColor(ColorUtil.getColorValue(0, color));
            setRect(posX, posY, label.getWidth(), label.getHeight(), alignment);
        }

        @Override
        public void draw(Graphics g) {
            label.place(this.getLeft(), this.getTop(), 20);
            label.draw(g);
        }
    }

    public int frame;
    public int stage;
    public int index;
    public int offsetX;
    public int offsetY;

    private boolean finished;
    private boolean running;
    private long elapsedMillis;
    private Countdown countdown;
    private ImageLayer frameImage;
    private ImageLayer headIcon;
    private ImageLayer clockIcon;
    private ImageLayer lineTop;
    private ImageLayer lineBottom;
    private TextLabel timeLabel;
    private TextLabel seedLabel;
    private TimerLabel titleLabel;

    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;

    public TimerPanel(int frame, int order, String desc, String timeText,
                      int titleColor, long time) {
        this(desc, timeText, titleColor, time);
        // Example: frame 4 gives getDepth() 5 and getTimer() 4, because the depth is one above the
        // value passed in.
        this.frame = (frame + 1);
        this.stage = frame;
        this.index = order;
    }

    public TimerPanel(String desc, String timeText, int titleColor, long time) {
        this.countdown = new Countdown(time);
        this.frameImage = new ImageLayer(loadImage("d_dialogframe.png", 35));
        this.headIcon = new ImageLayer(loadImage("head.png", 6));
        this.clockIcon = new ImageLayer(loadImage("clock.png", 6));
        this.lineTop = new ImageLayer(loadImage("line6.png", 5));
        this.lineBottom = new ImageLayer(loadImage("line6.png", 5));
        this.timeLabel = new TextLabel(Fonts.fontSize18, countdown.format());
        // 16777215 is 0xFFFFFF, which is white in RGB. Both text rows use it.
        this.timeLabel.setBaseColor(16777215);
        this.seedLabel = new TextLabel(Fonts.fontSize18, timeText);
        this.seedLabel.setBaseColor(16777215);
        this.titleLabel = new TimerLabel(desc, titleColor);
        this.panelWidth = 180;
        // Three rows of 24-size text, each two pixels taller than a line. Example: a line height
        // of 24 gives 26 * 3 = 78.
        this.panelHeight = ((Fonts.fontSize24.getLineHeight() + 2) * 2 + (Fonts.fontSize24.getLineHeight() + 2));
        // Centres the 180-wide text block inside the frame image. Example: a 240-wide frame gives
        // a left inset of 30. The value goes negative if the frame is narrower than 180.
        this.panelX = ((this.frameImage.getWidth() - this.panelWidth) / 2);
        this.panelY = ((this.frameImage.getHeight() - this.panelHeight) / 2);
    }

    @Override
    public void advance() {
    }

    @Override
    public int getDepth() {
        return this.frame;
    }

    @Override
    public int getTimer() {
        return this.stage;
    }

    @Override
    public byte getKind() {
        return 0;
    }

    @Override
    public void press(int x, int y) {
        // Once set, running is never cleared in this class.
        this.running = true;
    }

    @Override
    public void release(int x, int y) {
        // Each release after any press lowers elapsedMillis by 5000.
        if (this.running)
            this.elapsedMillis -= 5000L;
    }

    @Override
    public void draw(Graphics g) {
        // Shifts the render point 24 px right and 63 px up from the offsets that setSlot and
        // setScreenY store.
        render(g, this.offsetX + 24, this.offsetY - 63);
    }

    @Override
    public void render(Graphics g, int x, int y) {
        // The order matters: each later placement reads the bounds of an element placed before it.
        // Moving a line would make the layout use stale positions.
        this.frameImage.place(x, y, 33);
        this.frameImage.draw(g);
        this.titleLabel.place(this.frameImage.getPosX(), this.frameImage.getTop() + this.panelY - 5, 17);
        this.titleLabel.draw(g);
        this.headIcon.place(this.frameImage.getLeft() + this.panelX + 10, this.titleLabel.getBottom() + 6, 20);
        this.lineTop.place(this.frameImage.getLeft() + this.panelX + 12, this.headIcon.getBottom() + 4, 36);
        // Both text rows start 43 px right of their separator line's left edge, and sit 4 px above
        // its bottom.
        this.seedLabel.place(this.lineTop.getLeft() + 43, this.lineTop.getBottom() - 4, 36);
        this.headIcon.draw(g);
        this.lineTop.draw(g);
        this.seedLabel.draw(g);
        // The clock row takes its left edge from the head icon and hangs one pixel below the upper
        // line.
        this.clockIcon.place(this.headIcon.getLeft(), this.lineTop.getBottom() + 1, 20);
        this.lineBottom.place(this.lineTop.getLeft(), this.clockIcon.getBottom() + 4, 36);
        this.timeLabel.place(this.lineBottom.getLeft() + 43, this.lineBottom.getBottom() - 4, 36);
        this.clockIcon.draw(g);
        this.lineBottom.draw(g);
        this.timeLabel.draw(g);

        // The tick happens after drawing, so the label shows the new value only on the next frame.
        if (this.countdown != null) {
            this.countdown.tick();
            this.timeLabel.setText(this.countdown.format());
        }
    }

    @Override
    public boolean contains(int x, int y) {
        return this.frameImage.isInside(x, y);
    }

    @Override
    public boolean isClosed() {
        return finished;
    }

    @Override
    public int getSlot() {
        return index;
    }

    @Override
    public void setSlot(int slot) {
        offsetX = slot;
    }

    @Override
    public void setScreenY(int alpha) {
        offsetY = alpha;
    }

    @Override
    public byte getFlags() {
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public short getEndCol() {
        return 0;
    }

    @Override
    public short getEndRow() {
        return 0;
    }

    @Override
    public byte getGroup() {
        return 0;
    }

    @Override
    public void close() {
        this.finished = true;
    }
}
