/*
 * Shows a row of HeroCards for the party and reports the chosen card through a SelectionListener.
 * The constructor starts an asynchronous request: PartyData registers a reader and sends command
 * 0x80, and when the reply arrives the reader parses the members, calls buildCards and sets
 * loaded. Until then cardList is null; press, release, onReleased, draw and onDetach check for
 * that, while selectFirst, indexOfCard and getCards expect isLoaded to be true. For touch input,
 * press highlights the card under the finger, and release turns it into the single pressed card
 * and notifies the listener.
 */
package game.lottery;

import app.game4.GameMain;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.map.BattleScene;

/**
 * 队伍面板组件
 * 显示队伍成员卡片列表，支持滚动选择
 */
public class PartyPanel extends app.sprite.Sprite {

    // 卡片列表容器
    private app.sprite.ContainerSprite cardList;

    // 背景装饰条和标题文字
    private Image divider;
    private Image header;

    // 当前选中的卡片
    private HeroCard selectedCard;

    // 选择监听器
    private SelectionListener listener;

    // 是否已加载完成
    private boolean loaded;

    // 是否已执行滚动动画
    private boolean animated;

    // 为真时不添加玩家自己的卡片
    private boolean leaderHidden;

    // 默认选中的卡片索引
    private int selectedIndex;

    // 卡片尺寸
    private final int cardWidth = 92;
    private final int cardHeight = 96;

    /**
     * 构造函数
     * 自动加载队伍数据
     *
     * @param index 默认选中的卡片索引
     */
    public PartyPanel(int index) {
        // -1 means no default selection, which buildCards checks.
        selectedIndex = index;

        setRect(posX, posY, 600, 64, alignment);

        divider = loadImage("line9.png", 5);
        header = loadImage("eg_word_character.png", 7);

        // The instance isn't stored. The registered reader is an inner-class object of it, so it
        // keeps it reachable and fills this panel when the reply arrives.
        new PartyData();
    }

    /**
     * 构建卡片列表
     *
     * @param data 队伍数据
     */
    private void buildCards(PartyData data) {
        // At most four card widths are allotted. With 2 members and the leader card, nums = 3 and
        // the container is 276 pixels wide.
        int nums = Math.min(4, data.members.size() + 1);
        int width = nums * 92;

        cardList = new app.sprite.ContainerSprite(width, 96);

        // The leader card is built from the local player's data, not from the reply, and it sits
        // at index 0 whenever it is shown.
        if (!leaderHidden) {
            PlayerStats model = new PlayerStats();
            model.setLevel(BattleScene.player.userId);
            model.setJob(BattleScene.player.job);
            model.setStatValues(BattleScene.player.getStats());

            cardList.addChild(new HeroCard(model, true, cardWidth, cardHeight));
        } else {
            width = Math.min(4, data.members.size()) * 92;
        }

        for (int i = 0; i < data.members.size(); i++) {
            PlayerStats model = (PlayerStats) data.members.elementAt(i);
            cardList.addChild(new HeroCard(model, false, cardWidth, cardHeight));
        }

        // The default index counts the leader card when it is present. An out-of-range index
        // selects nothing, and the listener is told only if it was set before the reply arrived.
        if (selectedIndex != -1 && selectedIndex < cardList.getCount()) {
            selectedCard = (HeroCard) cardList.getChild(selectedIndex);
            selectedCard.setPressed(true);

            if (listener != null) {
                listener.onSelect(selectedCard);
            }
        }
    }

    public int indexOfCard(HeroCard card) {
        return cardList.getChildren().indexOf(card);
    }

    @Override
    public void press(int x, int y) {
        // Press only marks the touched card highlighted; the selection itself is committed in
        // release.
        if (cardList != null && cardList.isInside(x, y)) {
            cardList.press(x, y);

            HeroCard card = (HeroCard) cardList.childAt(x, y);

            if (card != null) {
                selectedCard = card;
                selectedCard.setHighlighted(true);
            }
        }
    }

    /**
     * 设置选择监听器
     *
     * @param l 监听器
     */
    public void setListener(SelectionListener l) {
        listener = l;
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(divider, getLeft(), getBottom() - 24, 36);
        g.drawImageAligned(header, getLeft() + 8, getBottom() - 30, 36);

        if (cardList != null) {
            cardList.place(getLeft() + 160, getBottom(), 36);
            cardList.draw(g);

            if (!animated) {
                // This is a one-time jump. With more than four cards and a default index beyond
                // the first four, the first child moves left by (selectedIndex - 3) * 92. Index 5
                // shifts it 184 pixels, so that card lands at 460 - 184 = 276, which is the fourth
                // slot.
                if (cardList.getCount() > 4 && selectedIndex > 3) {
                    animated = true;
                    cardList.getFirst().place(cardList.getLeft() - (selectedIndex - 3) * 92, cardList.getTop(), 20);
                }
            }
        }
    }

    @Override
    public void release(int x, int y) {
        if (cardList == null) return;

        cardList.release(x, y);

        if (selectedCard != null) {
            // The selection commits only if the finger lifts on the same card that was pressed.
            // Tapping the card that is already selected returns early.
            if (selectedCard.isHighlighted() && selectedCard.isInside(x, y)) {
                if (selectedCard.isCardSelected()) return;

                int c = cardList.getCount();

                // Every card is unpressed first so that exactly one stays pressed.
                for (int i = 0; i < c; i++) {
                    ((HeroCard) cardList.getChild(i)).setPressed(false);
                }

                selectedCard.setPressed(true);

                if (listener != null) {
                    listener.onSelect(selectedCard);
                }
            }

            selectedCard.setHighlighted(false);
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (cardList == null) return;

        if (cardList.hasChildAt(x)) {
            if (selectedCard != null) {
                selectedCard.setHighlighted(false);
            }
        }

        cardList.onReleased(x, y);
    }

    /**
     * Does nothing without a listener. Otherwise it selects index 0, which is the leader card when
     * shown, and resets the container.
     */
    public void selectFirst() {
        if (listener != null) {
            selectedCard = (HeroCard) cardList.getFirst();
            selectedCard.setPressed(true);
            listener.onSelect(selectedCard);
            cardList.reset();
        }
    }

    @Override
    public void onDetach() {
        if (cardList != null) {
            cardList.dispose();
        }
    }

    public Vector getCards() {
        return cardList.getChildren();
    }

    public HeroCard getSelected() {
        return selectedCard;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 队伍数据内部类
     * 从服务器获取队伍信息
     */
    private class PartyData {
        public int rank;

        public Vector members = new Vector();

        public PartyData() {
            try {
                // The reader is registered before the command is sent so that the reply has a
                // handler. prepare returns "128", the decimal form of 0x80, and the same string is
                // used to unregister.
                GameMain.screenFont.registerHandler(new PartyDataReader());
                GameMain.screenFont.sendCommand((byte) 0x80);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class PartyDataReader implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(128);
            }

            @Override
            public void handle(ByteArrayInputStream in) {
                try {
                    ExtendedDataInput dataInput = new ExtendedDataInput(in);
                    // The reply is read in this order: a rank byte and a member-count byte; then,
                    // for each member, an int, a stat-count byte with that many ints, a race byte
                    // and a job byte; then one gender byte per member in the same order.
                    rank = dataInput.readByte();

                    // The count is a signed byte, so a value of 128 or more reads as negative and
                    // no members are added.
                    byte nums = dataInput.readByte();

                    for (int i = 0; i < nums; i++) {
                        PlayerStats model = new PlayerStats();
                        model.setLevel(dataInput.readInt());

                        int[] attrs = new int[dataInput.readByte()];

                        for (int j = 0; j < attrs.length; j++) {
                            attrs[j] = dataInput.readInt();
                        }

                        model.setStatValues(attrs);
                        model.setRace(dataInput.readByte());
                        model.setJob(dataInput.readByte());

                        members.addElement(model);
                    }

                    for (int i = 0; i < members.size(); i++) {
                        byte gender = dataInput.readByte();
                        ((PlayerStats) members.elementAt(i)).setGender(gender);
                    }

                    dataInput.close();

                    // loaded becomes true only after buildCards returns. An exception while
                    // parsing skips both, which leaves cardList null.
                    buildCards(PartyData.this);
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is outside the try, so the handler is removed whether parsing succeeded or
                // failed.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }
}
