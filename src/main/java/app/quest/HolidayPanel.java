/*
 * Shows the titles of ongoing holiday events in a scrollable list inside an ItemPanel centred on
 * screen. The constructor sets the panel's callback to remove this screen, puts a HolidayList
 * built from the given vector on the right and a caption on the left. HolidayList adds one yellow
 * wrapped label per string. When drawing, it shows a scroll bar if the list has items, or a grey
 * "no events" message if it has none. Presses reach the panel only when inside it, while releases
 * always pass through.
 */
package app.quest;

import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import javax.graphics.Graphics;

import java.util.Vector;

/**
 * 正在进行的节日活动列表。
 */
public class HolidayPanel extends Component {

    /**
     * Created as a field initializer, so it already exists when the constructor builds
     * HolidayList, which sizes itself from this panel.
     */
    private ItemPanel container = new ItemPanel(320);

    /**
     * 当前还在的活动标题名称。
     */
    public HolidayPanel(Vector events) {

        // 用来存储和呈现正式的节日列表的组件。
        // 设置最外层的面板的关闭事件，点击可返回上层页面。
        container.setListener(new Callback() {

            @Override
            public void onAction() {
                GameMain.removeScreen(HolidayPanel.this);
            }
        });
        // 将节日列表放置在面板中。
        container.setRightPanel(new HolidayList(events));
        // 给出面板的标题文字。
        TextLabel caption = new TextLabel(Fonts.fontSize24, " · 当前节日活动一览");
        caption.setBaseColor(0xffffff);
        container.setLeftPanel(caption);
    }

    @Override
    public void press(int x, int y) {
        if (container.isInside(x, y)) {
            container.press(x, y);
        }
    }

    @Override
    public void draw(Graphics g) {
        container.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                3);
        container.draw(g);
    }

    @Override
    public void release(int x, int y) {
        container.release(x, y);
    }

    @Override
    public void onReleased(int x, int y) {
        container.onReleased(x, y);
    }

    /**
     * 正在进行的活动列表的存放面板。
     */
    private class HolidayList extends Sprite {

        // 整体的节日活动列表清单。
        private ScrollPanel listView;
        // 没有节日活动时的提示文字。
        private TextLabel empty;

        // 列表的滚动条。
        private TimedBar scrollBar;

        public HolidayList(Vector content) {
            // The list is 48 narrower and 96 shorter than the container.
            setRect(posX, posY, container.getWidth() - 48, container.getHeight() - 96, alignment);

            // 创建整体的列表面板。
            listView = new ScrollPanel(getWidth(), getHeight());
            listView.setVGap(20);
            // Multiplying before dividing keeps integer precision: a list 224 high gets a bar 192
            // long.
            scrollBar = new TimedBar(listView.getHeight() * 6 / 7);

            // 如果没有任何的活动，则显示该文字。
            empty = new TextLabel(Fonts.fontSize20, "当前无任何进行中的节日活动");
            empty.setBaseColor(0xC0C0C0);
            addTitles(content);
        }

        /*
         * 添加所有的活动标题。
         */
        private void addTitles(Vector events) {
            // 创建所有的活动标签。
            for (int i = 0; i < events.size(); i++) {

                // 创建规定尺寸的文字标题面板。
                String title = (String) events.elementAt(i);
                // Each element must be a String, or the cast above throws ClassCastException; the
                // label wraps at the list's width.
                TextLabel content = new TextLabel(Fonts.fontSize20, title, getWidth());
                content.setBaseColor(0xffff00);
                listView.addItem(content);
            }
        }

        @Override
        public void draw(Graphics g) {
            // 放置并绘制面板。
            listView.place(getPosX(), getTop(), 17);
            listView.draw(g);

            // 当面板内容不为空时，绘制滚动时间条。
            if (!listView.isEmpty()) {
                // 放置并绘制滚动时间条。
                scrollBar.place(listView.getRight() + 8, listView.getPosY(), 3);
                // 调整时间条的当前位置及区间。
                scrollBar.adjust(listView.getTop(), listView.onNormalClick().getTop(),
                        listView.getContentHeight(), listView.getHeight(),
                        listView.getScrollOffset());

                scrollBar.draw(g);
            } else {
                // 当内容面板为空时绘制没有活动的信息。
                empty.place(getPosX(), getPosY(), 3);
                empty.draw(g);
            }
        }
    }
}
