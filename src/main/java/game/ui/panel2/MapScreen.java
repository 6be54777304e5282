/*
 * Shows a full-screen help overlay. It has a dark banner with rule images at the top and bottom, a
 * translucent strip holding the title, page dots and a close button, and a horizontally swipeable
 * pager of help images. MapScreen only centers a MapPanel, forwards input to it and disposes it on
 * removal. The pager follows the pointer through onReleased, which shifts the page by the x
 * movement. On release it either moves on to the next or previous page or eases back to center,
 * and the dot list follows pageIndex through selectItem. With one entry in pageImages, neither
 * dragging nor page changes happen, so that page stays centered.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.ui.FrameButton;
import app.ui.widget.Dot;
import app.ImageFilter;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

public class MapScreen extends Component {
    private MapPanel mapPanel;

    public MapScreen() {
        mapPanel = new MapPanel(GameCanvas.screenWidth >> 1, GameCanvas
                .screenHeight >> 1, 3);
    }

    @Override
    public void onRemoved() {
        mapPanel.dispose();
    }

    @Override
    public void press(int x, int y) {
        if (mapPanel.isInside(x, y))
            mapPanel.press(x, y);
    }

    @Override
    public void draw(Graphics g) {
        mapPanel.draw(g);
    }

    @Override
    public void release(int x, int y) {
        mapPanel.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        mapPanel.onReleased(x, y);
    }

    // 帮助面板
    private class MapPanel extends Sprite {
        /**
         * Field initializers run before the constructor body, so header already exists when its
         * width is read there.
         */
        private HeaderBar header = new HeaderBar();
        private CloseButton closeButton = new CloseButton();

        private ShadeLayer shade = new ShadeLayer();
        private TextLabel helpText;
        private HelpPager helpPager;
        private ItemList itemList;

        public MapPanel(int x, int y, int align) {
            this.helpText = new TextLabel(Fonts.fontSize24, "帮助 · 地图操作图示");
            helpText.setBaseColor(0x00FFFFFF);

            // The pager must be built before ItemList, because ItemList's constructor calls
            // helpPager.pageCount() to decide how many dots to create.
            this.helpPager = new HelpPager(header.getWidth(), 440);
            this.itemList = new ItemList();
            // The panel takes the header's size: the full screen width by 536 px.
            setRect(x, y, header.getWidth(), header.getHeight(), align);
        }

        @Override
        public void press(int x, int y) {
            // The close button takes precedence: a press inside it never reaches the pager.
            if (closeButton.isInside(x, y)) {
                closeButton.setSelected(true);
            } else if (helpPager.isInside(x, y)) {
                helpPager.press(x, y);
            }
        }

        @Override
        public void draw(Graphics g) {
            // Each element below is placed relative to one placed before it, so this order must be
            // kept.
            header.place(getPosX(), getPosY(), 3);
            header.draw(g); // 背景面板

            shade.place(header.getPosX(), header.getTop() + 32, 17);
            shade.draw(g); // 阴影层

            closeButton.place(shade.getRight() - 48, shade.getPosY(), 10);
            closeButton.draw(g); // 关闭按钮

            helpText.place(shade.getLeft() + 40, shade.getPosY(), 6);
            helpText.draw(g); // 帮助标题

            itemList.place(helpText.getRight() + 40, helpText.getPosY(), 6);
            itemList.draw(g); // 小圆点选项列表

            helpPager.place(getPosX(), getBottom() - 4, 33);
            helpPager.draw(g); // 帮助说明内容
        }

        @Override
        public void release(int x, int y) {
            // Close fires only when onNormalClick holds and the release is inside the button. The
            // pager always receives the release, and the button is always deselected afterwards.
            if (closeButton.onNormalClick()) {
                if (closeButton.isInside(x, y)) {
                    closeButton.onClaim();
                }
            }
            helpPager.release(x, y);
            closeButton.setSelected(false);
        }

        @Override
        public void onReleased(int x, int y) {
            helpPager.onReleased(x, y);
        }

        @Override
        protected void onDetach() {
            if (header != null)
                header.dispose();
            if (shade != null)
                shade.dispose();
            if (helpText != null)
                helpText.dispose();
            if (itemList != null)
                itemList.dispose();
            if (helpPager != null)
                helpPager.dispose();
            if (closeButton != null)
                closeButton.dispose();
        }

        private class HeaderBar extends Sprite {
            private Image titleImage;
            private Image bannerImage;

            public HeaderBar() {
                // The filled banner is built once at full screen width and 536 px tall, then run
                // through ImageFilter.adjustColor. Only the filtered result is kept.
                setRect(posX, posY, GameCanvas.screenWidth, 536, alignment);
                titleImage = loadImage("line10.png", 5);
                bannerImage = Image.createEmpty(getWidth(), getHeight());
                Graphics graphics = bannerImage.getGraphics();
                graphics.setRgb(0);
                graphics.fillRect(0, 0, bannerImage.getWidth(), bannerImage
                        .getHeight());
                bannerImage = ImageFilter.adjustColor(bannerImage, 0xbf, 0, 0,
                        0);
                System.gc();
            }

            @Override
            public void draw(Graphics g) {
                // bannerImage is null after onDetach, so drawing then shows only the two rule
                // images: one on the top edge and one on the bottom edge.
                if (bannerImage != null) {
                    g.drawImageAligned(bannerImage, getLeft(), getTop(),
                            Graphics.TOP | Graphics.LEFT);
                }
                g.drawImageAligned(titleImage, getPosX(), getTop(),
                        Graphics.TOP | Graphics.HCENTER);
                g.drawImageAligned(titleImage, getPosX(), getBottom(),
                        Graphics.BOTTOM | Graphics.HCENTER);// 底边标题样图
            }

            @Override
            protected void onDetach() {
                bannerImage = null;
            }
        }

        private class CloseButton extends FrameButton {
            @Override
            public Image loadIcon() {
                return loadImage("word_close.png", 7);
            }

            @Override
            public void onClaim() {
                SoundEffects.playSound((byte) 3, 1);
                GameMain.pushScreen((Component) null);
            }
        }

        private class ShadeLayer extends Sprite {
            private int[] pixels;

            public ShadeLayer() {
                setRect(posX, posY, GameCanvas.screenWidth, 48, alignment);
                // One ARGB int is stored per pixel, all set to the same value. A 480-px-wide
                // screen, for example, needs 480 × 48 = 23,040 entries.
                pixels = new int[getWidth() * getHeight()];
                for (int i = 0; i < pixels.length; i++)
                    pixels[i] = 0xD8000000; // 透明度(0~255)
            }

            @Override
            public void draw(Graphics g) {
                if (pixels != null)
                    g.drawPixels(pixels, 0, getWidth(), getLeft(), getTop(),
                            getWidth(), getHeight(), true);
            }
        }

        private class ItemList extends Sprite {
            /* 小圆点选项列表 */
            private Dot selected;
            private Vector items;
            private final byte itemSpacing = 12;// 圆点尺寸
            private final byte itemPadding = 8;// 圆点间距

            public ItemList() {
                setRect(posX, posY, width, 40, alignment);
                items = new Vector();
                // There is one dot per help page. selectItem(0) then needs at least one page,
                // which pageImages provides.
                for (int i = 0; i < helpPager.pageCount(); i++)
                    addItem();
                selectItem(0);
            }

            public void selectItem(int index) {
                // The previous dot is unhighlighted first so that only one dot is lit. The index
                // must be within the items vector.
                if (selected != null)
                    selected.setHighlighted(false);
                selected = (Dot) items.elementAt(index);
                selected.setHighlighted(true);
            }

            @Override
            public void draw(Graphics g) {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    Dot dot = (Dot) items.elementAt(i);
                    // Dots are stepped 20 px apart: the 12 px dot size plus the 8 px gap that
                    // addItem adds to the width.
                    dot.place(getLeft() + i * 20, getPosY(), Graphics.LEFT | Graphics.VCENTER);
                    dot.draw(g);
                }
            }

            public void addItem() {
                Dot dot = new Dot(itemSpacing, itemSpacing);
                // Width grows by each dot's width, plus the gap only from the second dot on. If
                // each dot is 12 px, three dots give 12 + 8 + 12 + 8 + 12 = 52.
                width += dot.getWidth();
                if (!items.isEmpty())
                    width += itemPadding;
                items.add(dot);
            }
        }

        private class HelpPager extends Sprite {
            private ImageLayer pageView;
            private int pageIndex;
            private int dragStartX;
            /**
             * While true, the animation in draw is paused and the page follows the pointer.
             */
            private boolean dragging;
            private boolean pageShown;

            private final byte stateIdle = 0;// 静止
            private final byte statePrev = 1;// 向前
            private final byte stateNext = 2;// 向后
            /**
             * Set to statePrev or stateNext only by release, and reset to stateIdle by draw once
             * the outgoing page has fully left.
             */
            private byte pageState = stateIdle;// 动画状态

            private final String[] pageImages = { "gamehelp0.png", };

            public HelpPager(int width, int height) {
                setRect(posX, posY, width, height, alignment);
                // The pager has not been positioned by MapPanel yet at this point, so draw centers
                // the page again on its first frame.
                showPage(pageIndex, getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
            }

            private void showPage(int index, int x, int y, int align) {
                // The current view is dropped before the image for index is loaded and placed at
                // the given anchor.
                if (pageView != null) {
                    ImageLoader.releaseImage(pageImages[index], 27);
                    pageView = null;
                    System.gc();
                }
                pageView = new ImageLayer(loadImage(pageImages[index], 27));
                pageView.place(x, y, align);
            }

            private void nextPage() {
                if (pageIndex < pageImages.length - 1) {
                    pageState = stateNext;
                }
            }

            private void prevPage() {
                if (pageIndex > 0) {
                    pageState = statePrev;
                }
            }

            @Override
            public void press(int x, int y) {
                dragStartX = x;
                dragging = true;
            }

            @Override
            public void draw(Graphics g) {
                if (pageView != null) {
                    if (!pageShown) {
                        pageShown = true;
                        pageView.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (!dragging) {
                        switch (pageState) {
                        // The page x is eased toward the pager center on each frame, which snaps a
                        // dragged page back after a short release.
                        case stateIdle:
                            pageView.place(Interpolator.approachShift(getPosX(),
                                    pageView.getPosX(), 2), getPosY(),
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case statePrev:
                            // The old page slides right toward 1.5 screen widths until its left
                            // edge passes the pager's right edge. The previous page is then loaded
                            // with its right edge on the pager's left, and the idle state eases it
                            // in from the left.
                            if (pageView.getLeft() >= getRight()) {
                                if (pageIndex > 0) {
                                    pageIndex--;
                                    itemList.selectItem(pageIndex);
                                    showPage(pageIndex, getLeft(), getPosY(),
                                            Graphics.RIGHT | Graphics.VCENTER);
                                }
                                pageState = stateIdle;
                            } else {
                                pageView
                                        .place(Interpolator.approachShift(
                                                GameCanvas.screenWidth * 3 / 2,
                                                pageView.getPosX(),
                                                2),
                                                getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case stateNext:
                            // This mirrors statePrev. The page slides toward minus half a screen
                            // width until its right edge passes the pager's left, and the next
                            // page enters from the right.
                            if (pageView.getRight() <= getLeft()) {
                                if (pageIndex < pageImages.length - 1) {
                                    pageIndex++;
                                    itemList.selectItem(pageIndex);
                                    showPage(pageIndex, getRight(), getPosY(),
                                            Graphics.LEFT | Graphics.VCENTER);
                                }
                                pageState = stateIdle;
                            } else {
                                pageView
                                        .place(Interpolator.approachShift(
                                                -(GameCanvas.screenWidth >> 1),
                                                pageView.getPosX(),
                                                2),
                                                getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    pageView.draw(g);
                }
            }

            @Override
            public void release(int x, int y) {
                if (dragging) {
                    if (pageView != null) {
                        dragging = false;
                        // The page must have been dragged more than a fifth of the pager width
                        // from center. The pager is screen-wide, so on a 480-px screen that is 96
                        // px. Otherwise no state is set and the idle state pulls the page back.
                        if (pageImages.length > 1
                                && pageView.getPosX() < getPosX()
                                        - (getWidth() / 5)) {
                            nextPage();
                        } else if (pageImages.length > 1
                                && pageView.getPosX() > getPosX()
                                        + (getWidth() / 5)) {
                            prevPage();
                        }
                    }
                }
            }

            @Override
            public void onReleased(int x, int y) {
                if (pageImages.length > 1 && dragging) {
                    if (pageView != null) {
                        // The page is shifted by the movement since the last call, and then
                        // dragStartX is reset. For example, a press at x=100 followed by moves to
                        // 130 and 140 shifts the page by 30 and then by 10.
                        pageView.place(pageView.getLeft() + (x - dragStartX),
                                pageView.getTop(), Graphics.TOP | Graphics.LEFT);
                        dragStartX = x;
                    }
                }
            }

            public int pageCount() {
                return pageImages.length;
            }
        }
    }

}
