/*
 * A centred, scrollable text window. The text wraps inside a ScrollPanel 48 pixels smaller than
 * the nine-patch frame. Whenever there is content, a TimedBar beside it shows the scroll position.
 * A tap closes the window only when both press and release fall outside the frame; scroll input
 * goes to the panel.
 */
package app.ui2;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.ui.frame.NinePatch;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 可拖动窗口，支持长文本滚动显示和滚动条显示
 */
public class DraggableWindow extends Component
{
    private ImageLayer panel;
    private TimedBar gauge;
    private ScrollPanel slider;
    private boolean dismissed;

    public DraggableWindow(String text, int width, int height) {
        Image panelImage = (new NinePatch(ImageLoader.acquireImage("rect14.png", 5), width, height)).getImage();
        this.panel = new ImageLayer(panelImage);
        this.slider = new ScrollPanel(this.panel.getWidth() - 48, this.panel.getHeight() - 48);
        TextLabel textLabel = new TextLabel(Fonts.fontSize20, text, this.slider.getWidth(), 4);
        textLabel.setBaseColor(16777215);
        this.slider.addItem(textLabel);
        // The bar is five sevenths as long as the scroll area, e.g. a 280-pixel area gives 200.
        this.gauge = new TimedBar(this.slider.getHeight() * 5 / 7);
    }

    /**
     * 触笔按下推滑动条一下
     */
    @Override
    public void press(int x, int y) {
        // Only sets a flag; removal waits for the release, so pressing outside and releasing
        // inside keeps the window open.
        if(!this.panel.isInside(x, y)) {
            this.dismissed = true;
        }

        if(this.slider.isInside(x, y)) {
            this.slider.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.panel.draw(g);
        this.slider.place(this.panel.getPosX(), this.panel.getPosY(), 3);
        this.slider.draw(g);

        // No bar is drawn for empty content.
        if(!this.slider.isEmpty()) {
            this.gauge.place(this.slider.getRight() + 8, this.slider.getPosY(), 3);
            // The bar is recomputed every frame from the panel top, content top, content height,
            // viewport height and scroll offset.
            this.gauge.adjust(this.slider.getTop(), this.slider.onNormalClick().getTop(), this.slider.getContentHeight(), this.slider.getHeight(), this.slider.getScrollOffset());
            this.gauge.draw(g);
        }

    }

    /**
     * 切断触笔推力
     */
    @Override
    public void release(int x, int y) {
        if(this.dismissed && !this.panel.isInside(x, y)) {
            GameMain.removeScreen(this);
        }

        // The panel gets the release even when the window has just been removed.
        this.slider.release(x, y);
    }

    @Override
    public void onReleased(int x, int y)
    {
        this.slider.onReleased(x, y);
        // Restarts the bar only if the panel is still scrolling after the release.
        if(this.slider.isScrolling())
        {
            this.gauge.start();
        }

    }
}
