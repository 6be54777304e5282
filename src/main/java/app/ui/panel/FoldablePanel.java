/*
 * Notice screen that shows a text in a framed ItemPanel 416 wide, centred on screen, with a title
 * image, a header line, a close button and a scrolling body. The body, ItemList, holds the whole
 * text as one wrapped label in a ScrollPanel. It draws a timed scroll bar when the panel has
 * content, plus a down arrow until the end is reached. setCallback adds an open button that
 * removes the screen and then runs the callback. Input is forwarded to PanelContent, and presses
 * only when they fall inside it.
 */
package app.ui.panel;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.notice.ArrowIndicator;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class FoldablePanel extends Component {

    private PanelContent panel;
    /**
     * Null until setCallback is given one; OpenButton checks it again when clicked.
     */
    private Callback callback;



    /**
     * 带有标题及文字内容的提示面板。
     * @param text 文本
     */
    public FoldablePanel(String text) {


        // 定义面板内容，包含文本及滚动条等信息。
        panel = new PanelContent(text, GameCanvas.screenWidth >> 1,
                GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    public void press(int x, int y) {
        // 如果按下的是面板所在区域，则将按下事件交给面板去处理。
        if (panel.isInside(x, y)) {
            panel.press(x, y);
        }
    }

    /**
     * Each non-null call adds another open button. A null call adds none but clears the callback,
     * so an open button added earlier then only closes the screen.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (callback != null) {
            // 添加一个确认按钮。
            panel.addItem(new OpenButton());
        }
    }

    @Override
    public void draw(Graphics g) {
        panel.draw(g);
    }

    @Override
    public void release(int x, int y) {
        panel.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        panel.onReleased(x, y);
    }

    /*
     * 返回前一屏。
     */
    private void returnToPrevious() {
        GameMain.removeScreen(this);
    }

    /**
     * 确认按钮。
     */
    private class OpenButton extends FrameButton {

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            // The callback runs only after this screen has been removed.
            returnToPrevious();
            if(callback != null){
                callback.onAction();
            }
        }

        @Override
        public Image loadIcon() {
            return loadImage("word_open.png", 7);
        }
    }

    /**
     * 面板关闭按钮。
     */
    private class CloseButton extends FrameButton {

        @Override
        public void onClaim() {
            SoundEffects.playSound((byte) 3, 1);
            returnToPrevious();
        }

        @Override
        public Image loadIcon() {
            return loadImage("word_close.png", 7);
        }
    }

    /**
     * 一个容纳各种元素的面板，包含标题及文字等内容。
     */
    private class PanelContent extends ItemPanel {

        /**
         * 带有插图及文字显示等内容的面板。
         * @param text
         */
        public PanelContent(String text, int x, int y, int alignment) {

            // 创建整体面板。
            super(x, y, 416, alignment);

            // 设置面板的边框。
            super.rebuildFrame(loadImage("rect13.png", 5));

            // 添加标题图片。
            super.addItem(new ImageLayer(loadImage("title_tips.png", 5)));

            // 添加一个面板来显示文字内容。
            super.setRightPanel(new ItemList(text));

            // 在面板的顶部添加标题文字。
            TextLabel title = new TextLabel(Fonts.fontSize24, "《示例网游》开发团队");
            title.setBaseColor(0xffffff);
            super.setTopPanel(title);

            // The close button is added after the title image, so it comes before any open button
            // that setCallback adds later.
            super.addItem(new CloseButton());
        }

        /**
         * 可滚动的文字内容。
         */
        private class ItemList extends Sprite {

            private ScrollPanel scrollPanel;
            private TimedBar timedBar;
            private ArrowIndicator arrowIndicator;
            /**
             * 创建显示文字内容的滚动面板。
             */
            public ItemList(String text) {

                // 设置整体内容面板。
                setRect(posX, posY, PanelContent.this.getWidth() - 96, 256, alignment);

                // 设置面板内容。
                TextLabel content = new TextLabel(Fonts.fontSize20, text, getWidth(),
                        8);
                content.setBaseColor(0xffffff);

                // 将具体文字内容加入规定大小的面板中。
                scrollPanel = new ScrollPanel(getWidth(), getHeight());
                // The body is 96 narrower than the panel and 256 high; text longer than that
                // scrolls inside this panel.
                scrollPanel.addItem(content);

                // 定义面板滚动时间条，再载入箭头。
                timedBar = new TimedBar(scrollPanel.getHeight() * 6 / 7);
                // The bar is 6/7 of the scroll panel's height, computed with integers: a height of
                // 256 gives 219.
                arrowIndicator = new ArrowIndicator();
            }

            @Override
            public void press(int x, int y) {
                // Presses outside the scroll panel are dropped, while release and onReleased are
                // always forwarded.
                if (scrollPanel.isInside(x, y)) {
                    scrollPanel.press(x, y);
                }
            }

            @Override
            public void draw(Graphics g) {
                // 放置并绘制面板。
                scrollPanel.place(getPosX(), getTop(), 17);
                scrollPanel.draw(g);

                // 当面板内容不为空时，绘制滚动时间条。
                if (!scrollPanel.isEmpty()) {
                    // 放置并绘制滚动时间条。
                    timedBar.place(scrollPanel.getRight() + 6, scrollPanel.getPosY(),
                            3);
                    // 调整时间条的当前位置及区间。
                    timedBar.adjust(scrollPanel.getTop(), scrollPanel.onNormalClick().getTop(),
                            scrollPanel.getContentHeight(), scrollPanel.getHeight(),
                            scrollPanel.getScrollOffset());
                    timedBar.draw(g);

                    // 尚未到达末尾时，绘制箭头（即提示还可以继续往下拉）。
                    if (!scrollPanel.atEnd()) {
                        // The arrow is drawn 4 below the panel's bottom edge, and only while more
                        // text remains below.
                        arrowIndicator.place(scrollPanel.getPosX(), scrollPanel.getBottom() + 4, 17);
                        arrowIndicator.draw(g);
                    }

                }
            }

            @Override
            public void release(int x, int y) {
                scrollPanel.release(x, y);
            }

            @Override
            public void onReleased(int x, int y) {
                scrollPanel.onReleased(x, y);

                // 在拖动列表时，显示时间条。
                if (scrollPanel.isScrolling()) {
                    // The timed bar is restarted only when the scroll panel reports scrolling at
                    // the time of release.
                    timedBar.start();
                }
            }
        }
    }
}
