/*
 * Shows a mine panel. Construction asks the server for the mine's state, and MineInfoHandler
 * parses the reply (two rows of item records and an optional status block) into a MineData.
 * loadMineData turns that into item slots, a day counter and one of three bottom buttons, and
 * nothing is drawn until it sets ready. Touches work as press-then-release: press marks the
 * control under the finger, and release fires onClaim only if it ends on that control. The buy
 * button's reply leaves a PayOrder in pendingPayItem, which the next draw hands to the payment
 * call before removing the panel.
 */
package game.ui.panel2;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import app.game.GameManager;
import app.game4.GameMain;
import app.engine.Component;
import app.engine.GameCanvas;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import protocol.command.BytePairCommand27;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.PacketBuilder;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.widget.button.ButtonBase;
import app.digits.LargeDigits;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import app.net2.ServerInfo;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import ysj.main.GameActivity;
import ysj.sdk.PayOrder;

/**
 * Fields are filled in two stages: background at construction, everything else only once the
 * server reply reaches loadMineData. Until then mineButton and dayCounter are null, both rows are
 * empty and ready is false.
 */
public class MiningScreen extends Component {
    // 背景图
    private ImageLayer background = new ImageLayer(ImageLoader.acquireImage("mine_background.png", 21));
    // 挖矿按钮
    private ButtonBase mineButton;

    // 上排物品
    private Vector<ItemSlot> topItems = new Vector<ItemSlot>();
    // 下排物品
    private Vector<ItemSlot> bottomItems = new Vector<ItemSlot>();

    // 剩余天数计数器
    private DayCounter dayCounter;
    // 待处理的支付订单
    private PayOrder pendingPayItem;
    // 是否已加载完成
    private boolean ready;
    // 是否曾在面板外按下（用于判断关闭）
    private boolean clickedOutside;

    /** 构造矿山面板，并请求矿山数据 */
    public MiningScreen() {
        // The constructor does no layout; all UI waits on the asynchronous reply handled by
        // MineInfoHandler.
        this.registerHandlers();
    }

    /** 初始化各按钮、物品槽和剩余天数等 UI 组件，设置 ready=true */
    private void loadMineData(MineData data) {
        // remaining > 0 with mining > 0 gives the busy button, remaining > 0 with mining == 0
        // gives the explore button, and remaining <= 0 gives the buy button. A reply without a
        // status block leaves remaining at 0, so it shows the buy button and no day counter.
        if (data.remaining > 0) {// 可以挖矿，显示剩余天数和按钮
            // The counter is created only in this branch, so draw skips it when no days remain.
            this.dayCounter = new DayCounter(data.remaining);
            if (data.mining > 0) {
                this.mineButton = new BusyMineButton();// 正在挖矿，按钮显示“挖矿中”
            } else {
                this.mineButton = new ExploreButton(data);// 不在挖矿，按钮可点击
            }
        } else {
            this.mineButton = new BuyMineButton(data);// 无剩余天数，按钮发起购买
        }
        // Both rows are built the same way: each BaseStats is wrapped in an ItemCard and set on a
        // CharacterSlot, then turned into a scaled bitmap by ItemSlot. The vectors keep server
        // order, which draw uses for left-to-right columns.
        for (int i = 0; i < data.topItems.size(); ++i) {// 初始化上排物品槽
            BaseStats item = data.topItems.elementAt(i);
            ItemCard itemCard = new ItemCard(item);// 创建物品卡片
            CharacterSlot slot = new CharacterSlot();// 创建角色槽来显示物品
            slot.setCard(itemCard);// 把物品卡片放到角色槽里
            this.topItems.add(new ItemSlot(slot));// 把角色槽包装为可点击的物品槽
        }
        for (int i = 0; i < data.bottomItems.size(); ++i) {// 初始化下排物品槽
            BaseStats item = data.bottomItems.elementAt(i);
            ItemCard itemCard = new ItemCard(item);// 创建物品卡片
            CharacterSlot slot = new CharacterSlot();// 创建角色槽来显示物品
            slot.setCard(itemCard);// 把物品卡片放到角色槽里
            this.bottomItems.add(new ItemSlot(slot));// 把角色槽包装为可点击的物品槽
        }
        // Set last so draw never sees half-built rows; press and release do not check it, and
        // before this point they can only track outside presses.
        this.ready = true;// 数据加载完成
    }

    /** 发送购买请求，结果由 248 处理器接收 */
    private void sendMineRequest(int mineId) {
        // The result handler is registered before the packet is sent, so the reply keyed 248 finds
        // it waiting; that handler is what hides the wait screen.
        try {
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new ShopResultHandler());// 注册购买结果处理器
            PacketBuilder builder = new PacketBuilder();
            ExtendedDataOutput out = builder.getWriter();
            // The channel id is written as a one-character UTF string made by casting it to char,
            // while the log line prints the same id as a number.
            out.writeUTF(String.valueOf((char) GameActivity.getInstance().getChannelID()));
            Log.i("moveber", ">>>>>>>>>:channelid:" + (int) GameActivity.getInstance().getChannelID());// 当前渠道id
            // The payload order is fixed: channel string, mine id, the byte 1, then the firm value
            // as a short, all sent under command -8.
            out.writeInt(mineId);// 矿山id
            out.writeByte(1);
            out.writeShort(GameActivity.getInstance().getFirm());
            builder.send((byte) -8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 注册 203 消息处理器并请求矿山数据 */
    private void registerHandlers() {
        // MineInfoHandler hides this wait screen whatever the reply holds, since its catch
        // swallows parse errors before the hide call.
        Fonts.showWaitScreen();
        try {
            // The handler is keyed by the string "203"; the request goes out as command -53 with
            // the value 0, the same command the explore button later sends with a different
            // payload.
            GameMain.screenFont.registerHandler(new MineInfoHandler());// 注册203处理器
            GameMain.screenFont.sendCommandWithValue((byte) -53, (byte) 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 服务器返回开采成功后，设置为"开采中.."状态 */
    private void showBusyButton() {
        // Replacing the button object drops the explore button's pressed state; the day counter is
        // kept as it was.
        this.mineButton = new BusyMineButton();
    }

    @Override
    public void press(int x, int y) {
        // An outside press only arms closing; the panel closes in release only if the finger also
        // lifts outside the background.
        if (!this.background.isInside(x, y)) {// 点击背景外部，准备关闭
            this.clickedOutside = true;
        } else if (this.mineButton != null && this.mineButton.isInside(x, y)) {// 点击开采按钮
            this.mineButton.setSelected(true);// 修改开采按钮被选择状态
        }
        // Each row selects at most the first slot that contains the point, and rows are checked
        // even after an outside press. Slots get positions only from place in draw, so hit tests
        // use the layout of the last frame.
        for (int i = 0; i < this.topItems.size(); ++i) {// 点击上排物品槽
            ItemSlot slot = this.topItems.elementAt(i);
            if (slot.isInside(x, y)) {
                slot.setSelected(true);// 修改上排物品槽被选择状态
                break;
            }
        }
        for (int i = 0; i < this.bottomItems.size(); ++i) {// 点击下排物品槽
            ItemSlot slot = this.bottomItems.elementAt(i);
            if (slot.isInside(x, y)) {
                slot.setSelected(true);// 修改下排物品槽被选择状态
                break;
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // Before the mine data arrives nothing is drawn, not even the overlay.
        if (this.ready) {
            Fonts.drawOverlay(g);
            // 放置并绘制背景图
            this.background.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            this.background.draw(g);
            // 绘制上排物品（横向排列，间距53像素）
            for (int i = 0; i < this.topItems.size(); ++i) {
                ItemSlot slot = this.topItems.elementAt(i);
                // Columns step 53 px from left + 56: slot 0 at left + 56, slot 1 at left + 109,
                // slot 2 at left + 162. There is no wrapping; x grows with the index.
                slot.place(this.background.getLeft() + 56 + i * 53, this.background.getTop() + 237, 20);
                slot.draw(g);
            }
            // 绘制下排物品（横向排列，间距53像素）
            for (int i = 0; i < this.bottomItems.size(); ++i) {
                ItemSlot slot = this.bottomItems.elementAt(i);
                // The bottom row uses the same columns, 76 px lower (top + 313 versus top + 237).
                slot.place(this.background.getLeft() + 56 + i * 53, this.background.getTop() + 313, 20);
                slot.draw(g);
            }
            // 绘制底部按钮（开采/续矿/挖矿中）
            if (this.mineButton != null) {
                // Button and counter share the background's x from getPosX, at 32 px and 40 px
                // above its bottom edge, with different alignment codes.
                this.mineButton.place(this.background.getPosX(), this.background.getBottom() - 32, 33);
                this.mineButton.draw(g);
            }
            // 绘制剩余天数计数器
            if (this.dayCounter != null) {
                this.dayCounter.place(this.background.getPosX(), this.background.getBottom() - 40, 17);
                this.dayCounter.draw(g);
            }
            // The order is set by the network handler but consumed here. It is passed to onPay
            // once and cleared before the panel removes itself, so a later frame cannot pay again.
            if (this.pendingPayItem != null) {// 有待处理的支付订单
                GameActivity.getInstance().onPay(this.pendingPayItem, GameActivity.instance);// 调起支付
                this.pendingPayItem = null;
                GameMain.removeScreen(this);
            }
        }
    }

    @Override
    public void release(int x, int y) {
        // When this branch closes the panel, the button's selection is left untouched, but the
        // item rows below are still processed in the same call.
        if (this.clickedOutside && !this.background.isInside(x, y)) {// 之前点击背景外部，现在释放背景外部，准备关闭面板
            GameMain.removeScreen(this);
        } else if (this.mineButton != null) {// 点击了按钮
            // The action runs only if the button was selected by press and the release point is
            // still inside it. Dragging off and lifting cancels it, and the selection is cleared
            // either way.
            if (this.mineButton.onNormalClick() && this.mineButton.isInside(x, y)) {// 之前点过按钮，现在释放按钮
                this.mineButton.onClaim();// 执行操作（开采/续费）
            }
            this.mineButton.setSelected(false);
        }
        // Every slot is deselected on release, not just the pressed one, so no selection carries
        // over to the next touch.
        for (int i = 0; i < this.topItems.size(); ++i) {// 点击上排物品槽
            ItemSlot slot = this.topItems.elementAt(i);
            // A slot's claim opens the detail screen for the item in that slot.
            if (slot.onNormalClick() && slot.isInside(x, y)) {// 之前点过物品槽，现在释放物品槽
                slot.onClaim();// 执行操作
            }
            slot.setSelected(false);
        }
        for (int i = 0; i < this.bottomItems.size(); ++i) {// 点击下排物品槽
            ItemSlot slot = this.bottomItems.elementAt(i);
            if (slot.onNormalClick() && slot.isInside(x, y)) {// 之前点过物品槽，现在释放物品槽
                slot.onClaim();// 执行操作
            }
            slot.setSelected(false);
        }
    }

    /**
     * Holds one parsed reply. mining and remaining pick the bottom button in loadMineData, and
     * mineId is the value the buy button sends.
     */
    private class MineData {
        public int mineId;
        public int level;
        public Vector<BaseStats> topItems = new Vector<BaseStats>();
        public Vector<BaseStats> bottomItems = new Vector<BaseStats>();
        public byte state;
        public byte mining;
        public int remaining;
    }

    /**
     * A clickable icon made from a one-time snapshot of a CharacterSlot. The slot itself is kept
     * only so onClaim can look up its selected item.
     */
    private class ItemSlot extends ButtonBase {
        private CharacterSlot item;
        private ImageLayer icon;
        private final float scaleX = 0.7f;
        private final float scaleY = 0.7f;

        public ItemSlot(CharacterSlot item) {
            this.item = item;
            // The slot is drawn into an image of its own size, then scaled by 0.7 on each axis
            // with int truncation. An 80 x 100 slot becomes 56 x 70, and a width of 75 becomes 52.
            // Later changes to the slot's content are not reflected in the icon.
            Image i = GameMain.createImage(item.getWidth(), item.getHeight());// 创建空白图片
            Graphics g = i.getGraphics();
            item.place(0, 0, 20);// 把物品槽绘制到空白图片上
            item.draw(g);
            i = Image.scaledOf(i, (int) (i.getWidth() * this.scaleX), (int) (i.getHeight() * this.scaleY));
            this.icon = new ImageLayer(i);// 转图层组件
            // The hit rectangle takes the scaled icon's size; its position is provisional until
            // draw calls place.
            this.setRect(this.posX, this.posY, this.icon.getWidth(), this.icon.getHeight(), this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // While selected, the icon is drawn one pixel right and down, giving a pressed look
            // without a second image.
            if (this.onNormalClick()) {
                this.icon.place(this.getPosX() + 1, this.getPosY() + 1, 3);
            } else {
                this.icon.place(this.getPosX(), this.getPosY(), 3);
            }
            this.icon.draw(g);
        }

        @Override
        public void onClaim() {
            // Nothing opens when the slot has no selected item. Otherwise an ItemInfoScreen is
            // built from that item's getSex() and getHp() values and pushed above this panel at
            // half the screen width and height.
            if (this.item != null && this.item.getSelectedItem() != null) {
                BaseStats baseStats = this.item.getSelectedItem();
                ItemInfoScreen screen = new ItemInfoScreen(new BytePairCommand27(
                        baseStats.getSex(), baseStats.getHp()));
                screen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                GameMain.pushScreen(screen);
            }
        }
    }

    /**
     * Shown when no days remain; claiming it starts the purchase flow for this mine.
     */
    private class BuyMineButton extends ButtonBase {
        private MineData data;
        private ImageLayer onIcon;
        private ImageLayer offIcon;

        /**
         * The hit area uses the on image's size for both states.
         */
        public BuyMineButton(MineData data) {
            this.data = data;
            this.onIcon = new ImageLayer(ImageLoader.acquireImage("button0_on.png", 21));
            this.offIcon = new ImageLayer(ImageLoader.acquireImage("button0_off.png", 21));
            this.setRect(this.posX, this.posY, this.onIcon.getWidth(), this.onIcon.getHeight(),
                    this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The off image is drawn while the button is held and the on image otherwise, both
            // placed from the button's right and bottom edges.
            if (this.onNormalClick()) {
                this.offIcon.place(this.getRight(), this.getBottom(), 40);
                this.offIcon.draw(g);
            } else {
                this.onIcon.place(this.getRight(), this.getBottom(), 40);
                this.onIcon.draw(g);
            }
        }

        @Override
        public void onClaim() {
            // The mine id comes from the reply that created this button.
            MiningScreen.this.sendMineRequest(this.data.mineId);
        }
    }

    /**
     * Shown while days remain and no mining is running; claiming it sends a mining request.
     */
    private class ExploreButton extends ButtonBase {
        private MineData data;
        private ImageLayer onIcon;
        private ImageLayer offIcon;

        public ExploreButton(MineData data) {
            this.data = data;
            this.onIcon = new ImageLayer(ImageLoader.acquireImage("button1_on.png", 21));
            this.offIcon = new ImageLayer(ImageLoader.acquireImage("button1_off.png", 21));
            this.setRect(this.posX, this.posY, this.onIcon.getWidth(), this.onIcon.getHeight(),
                    this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            if (this.onNormalClick()) {
                this.offIcon.place(this.getRight(), this.getBottom(), 40);
                this.offIcon.draw(g);
            } else {
                this.onIcon.place(this.getRight(), this.getBottom(), 40);
                this.onIcon.draw(g);
            }
        }

        @Override
        public void onClaim() {
            Fonts.showWaitScreen();
            // The reply uses key "203", the same key as MineInfoHandler. That handler has already
            // unregistered itself by the time this button exists, because the button is created
            // from its reply.
            GameMain.screenFont.registerHandler(new ExploreResultHandler());// 注册处理器
            try {
                PacketBuilder builder = new PacketBuilder();
                ExtendedDataOutput out = builder.getWriter();
                // The payload is the byte 1, then the int 1, under command -53, unlike the initial
                // request's single value 0.
                out.writeByte(1);
                out.writeInt(1);
                builder.send((byte) -53);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private class ExploreResultHandler implements MessageHandler {
            @Override
            public String prepare() {
                return String.valueOf(203);
            }

            @Override
            public void handle(ByteArrayInputStream is) {
                // Unregistering first makes each handler one-shot; each button press registers a
                // fresh one.
                GameMain.screenFont.unregisterHandler(this.prepare());
                try {
                    ExtendedDataInput input = new ExtendedDataInput(is);
                    // Only a leading byte of 1 is parsed; any other value skips straight to hiding
                    // the wait screen.
                    if (input.readByte() == 1) {
                        try {
                            // State 0 is success and carries one more byte. For example, success
                            // followed by 1 switches to the busy button, while success followed by
                            // 0 keeps the explore button. States 1 and 2 map to fixed messages,
                            // and anything else to an unknown-error message.
                            int state = input.readByte();
                            switch (state) {
                                case 0: {// 开采成功
                                    Fonts.broadcastMessage("开采成功，请注意查收邮件！", 2);
                                    if (input.readByte() > 0) {
                                        MiningScreen.this.showBusyButton();// 显示"开采中.."状态
                                    }
                                    break;
                                }
                                case 1: {
                                    Fonts.broadcastMessage("今日开采次数已达上限！", 2);
                                    break;
                                }
                                case 2: {
                                    Fonts.broadcastMessage("矿山尚未授权", 2);
                                    break;
                                }
                                default: {
                                    Fonts.broadcastMessage("未知错误", 2);
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This sits after both try blocks, so the wait screen is hidden even when reading
                // fails.
                Fonts.hideWaitScreen();
            }
        }
    }

    /**
     * Shown while mining is running; claiming it only shows a message and sends nothing.
     */
    private class BusyMineButton extends ButtonBase {
        private ImageLayer onIcon = new ImageLayer(ImageLoader.acquireImage("button2_on.png", 21));
        private ImageLayer offIcon = new ImageLayer(ImageLoader.acquireImage("button2_off.png", 21));

        public BusyMineButton() {
            this.setRect(this.posX, this.posY, this.onIcon.getWidth(), this.onIcon.getHeight(),
                    this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            if (this.onNormalClick()) {
                this.offIcon.place(this.getRight(), this.getBottom(), 40);
                this.offIcon.draw(g);
            } else {
                this.onIcon.place(this.getRight(), this.getBottom(), 40);
                this.onIcon.draw(g);
            }
        }

        @Override
        public void onClaim() {
            Fonts.broadcastMessage("矿山开采中", 2);
        }
    }

    /**
     * A 32-px-high box showing a label, the day count and a day icon. Its width is the three
     * parts' widths plus 16 px, so widths of 60, 30 and 20 give 126.
     */
    private class DayCounter extends Sprite {
        private ImageLayer dateWord;
        private ImageLayer tianIcon;
        private LargeDigits countView;

        public DayCounter(final int days) {
            this.dateWord = new ImageLayer(loadImage("date_word.png", 21));
            this.tianIcon = new ImageLayer(loadImage("tian.png", 21));
            this.countView = new LargeDigits();
            this.countView.setText(String.valueOf(days));
            this.setRect(this.posX, this.posY, this.dateWord.getWidth() + this.tianIcon.getWidth()
                    + this.countView.getWidth() + 16, 32, this.alignment);
        }

        @Override
        public void draw(Graphics g) {
            // The label is placed from the box's left edge and the icon from its right edge. The
            // digits are placed 4 px left of the icon's left edge, tied to the icon rather than to
            // the box.
            this.dateWord.place(this.getLeft(), this.getPosY(), 6);
            this.dateWord.draw(g);
            this.tianIcon.place(this.getRight(), this.getPosY(), 10);
            this.tianIcon.draw(g);
            this.countView.place(this.tianIcon.getLeft() - 4, this.getPosY(), 10);
            this.countView.draw(g);
        }
    }

    /**
     * Parses the reply to the initial request. Only on success does it build MineData and call
     * loadMineData, the only path that sets ready; otherwise the panel stays blank.
     */
    private class MineInfoHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(203);
        }

        @Override
        public void handle(ByteArrayInputStream is) {
            GameMain.screenFont.unregisterHandler(this.prepare());
            try {
                ExtendedDataInput input = new ExtendedDataInput(is);
                // A result of 0 means the query succeeded; the next byte is read and discarded to
                // keep the stream aligned.
                int ret = input.readByte();
                if (ret == 0) {// 查询成功
                    input.readByte();
                    MineData data = new MineData();
                    data.mineId = input.readInt();// 当前矿山id
                    data.level = input.readInt();// 当前矿山等级
                    // The count is a signed byte, so a row holds at most 127 items, and a negative
                    // count yields an empty row.
                    byte count = input.readByte();
                    for (int i = 0; i < count; ++i) {// 获取上排物品信息
                        int id = input.readInt();
                        String name = input.readUTF();
                        String desc = input.readUTF();
                        byte type = input.readByte();
                        // Rank, star and width are read as unsigned bytes (0 to 255). Rank and
                        // star are cast back to byte when stored, so 200 becomes -56, while width
                        // stays an int.
                        int rank = input.readByte() & 0xFF;
                        int iconId = input.readInt();
                        int star = input.readByte() & 0xFF;
                        int maxExp = input.readInt();
                        byte sex = input.readByte();
                        byte element = input.readByte();
                        short baseAtk = input.readShort();
                        int width = input.readByte() & 0xFF;
                        byte baseDef = input.readByte();
                        String title = input.readUTF();
                        byte locked = input.readByte();
                        BaseStats stats = null;
                        if (type == 7) {
                            // Type 7 records carry an extra block of character fields, read right
                            // after the common ones in this exact order. Reading one field more or
                            // less misaligns every item that follows in the stream.
                            stats = new CharacterStats();
                            ((CharacterStats) stats).setIceResist(input.readByte());
                            ((CharacterStats) stats).setStars(input.readByte());
                            ((CharacterStats) stats).setMoveSpeed(input.readShort());
                            ((CharacterStats) stats).setAttackSpeed(input.readShort());
                            ((CharacterStats) stats).setHitRate(input.readShort());
                            ((CharacterStats) stats).setDodgeRate(input.readShort());
                            ((CharacterStats) stats).setMinAttack(input.readShort());
                            ((CharacterStats) stats).setMaxAttack(input.readShort());
                            ((CharacterStats) stats).setDefense(input.readShort());
                            ((CharacterStats) stats).setAccuracy(input.readShort());
                            ((CharacterStats) stats).setEvasion(input.readShort());
                            ((CharacterStats) stats).setBaseAtk(input.readShort());
                            ((CharacterStats) stats).setCritDamage(input.readShort());
                            ((CharacterStats) stats).setSpeed(input.readShort());
                            ((CharacterStats) stats).setLuck(input.readShort());
                            ((CharacterStats) stats).setResistance(input.readShort());
                            ((CharacterStats) stats).setFireResist(input.readByte());
                            ((CharacterStats) stats).setMagicAttack(input.readShort());
                            ((CharacterStats) stats).setMagicDefense(input.readShort());
                        }
                        // Every other type gets a plain BaseStats holding only the common fields.
                        if (stats == null) {
                            stats = new BaseStats();
                        }
                        // The item id is stored through setMp.
                        stats.setMp(id);
                        stats.setName(name);
                        stats.setDescription(desc);
                        stats.setType(type);
                        stats.setRank((byte) rank);
                        stats.setIconId(iconId);
                        stats.setStar((byte) star);
                        stats.setMaxExp(maxExp);
                        stats.setSex(sex);
                        stats.setElement(element);
                        stats.setBaseAtk(baseAtk);
                        stats.setWidth(width);
                        stats.setBaseDef(baseDef);
                        stats.setText(title);
                        stats.setLocked(locked);
                        stats.loadFont();
                        data.topItems.add(stats);
                    }
                    // The bottom row repeats the top row's record layout field for field, starting
                    // right after the last top item.
                    byte bottomCount = input.readByte();
                    for (int i = 0; i < bottomCount; ++i) {// 获取下排物品信息
                        int id = input.readInt();
                        String name = input.readUTF();
                        String desc = input.readUTF();
                        byte type = input.readByte();
                        int rank = input.readByte() & 0xFF;
                        int iconId = input.readInt();
                        int star = input.readByte() & 0xFF;
                        int maxExp = input.readInt();
                        byte sex = input.readByte();
                        byte element = input.readByte();
                        short baseAtk = input.readShort();
                        int width = input.readByte() & 0xFF;
                        byte baseDef = input.readByte();
                        String title = input.readUTF();
                        byte locked = input.readByte();
                        BaseStats stats = null;
                        if (type == 7) {
                            stats = new CharacterStats();
                            ((CharacterStats) stats).setIceResist(input.readByte());
                            ((CharacterStats) stats).setStars(input.readByte());
                            ((CharacterStats) stats).setMoveSpeed(input.readShort());
                            ((CharacterStats) stats).setAttackSpeed(input.readShort());
                            ((CharacterStats) stats).setHitRate(input.readShort());
                            ((CharacterStats) stats).setDodgeRate(input.readShort());
                            ((CharacterStats) stats).setMinAttack(input.readShort());
                            ((CharacterStats) stats).setMaxAttack(input.readShort());
                            ((CharacterStats) stats).setDefense(input.readShort());
                            ((CharacterStats) stats).setAccuracy(input.readShort());
                            ((CharacterStats) stats).setEvasion(input.readShort());
                            ((CharacterStats) stats).setBaseAtk(input.readShort());
                            ((CharacterStats) stats).setCritDamage(input.readShort());
                            ((CharacterStats) stats).setSpeed(input.readShort());
                            ((CharacterStats) stats).setLuck(input.readShort());
                            ((CharacterStats) stats).setResistance(input.readShort());
                            ((CharacterStats) stats).setFireResist(input.readByte());
                            ((CharacterStats) stats).setMagicAttack(input.readShort());
                            ((CharacterStats) stats).setMagicDefense(input.readShort());
                        }
                        if (stats == null) {
                            stats = new BaseStats();
                        }
                        stats.setMp(id);
                        stats.setName(name);
                        stats.setDescription(desc);
                        stats.setType(type);
                        stats.setRank((byte) rank);
                        stats.setIconId(iconId);
                        stats.setStar((byte) star);
                        stats.setMaxExp(maxExp);
                        stats.setSex(sex);
                        stats.setElement(element);
                        stats.setBaseAtk(baseAtk);
                        stats.setWidth(width);
                        stats.setBaseDef(baseDef);
                        stats.setText(title);
                        stats.setLocked(locked);
                        stats.loadFont();
                        data.bottomItems.add(stats);
                    }
                    // The status block is optional. Without it, state, mining and remaining stay
                    // 0, which loadMineData treats as no days left.
                    if (input.readByte() > 0) {// 附带矿山状态
                        data.state = input.readByte();// 矿山状态
                        data.mining = input.readByte();// 是否正在挖矿
                        data.remaining = input.readInt();// 剩余天数
                    }
                    MiningScreen.this.loadMineData(data);
                }
                input.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Fonts.hideWaitScreen();
        }
    }

    /**
     * Handles the purchase reply: result 0 carries a pay order, 1 to 3 map to fixed messages, and
     * any other value shows an unknown-error message.
     */
    private class ShopResultHandler implements MessageHandler {
        @Override
        public String prepare() {
            return String.valueOf(248);
        }

        @Override
        public void handle(ByteArrayInputStream bais) {
            GameMain.screenFont.unregisterHandler(this.prepare());
            try {
                ExtendedDataInput in = new ExtendedDataInput(bais);
                int result = in.readByte();
                switch (result) {
                    case 0: {// 支付订单
                        PayOrder payInfo = new PayOrder();
                        // Both the player and role ids come from the current player's getMp value.
                        payInfo.playerId = BattleScene.player.getMp();
                        payInfo.roleId = BattleScene.player.getMp();
                        // The server id is filled only when a ServerInfo is cached under the
                        // current server address; otherwise server keeps PayOrder's default.
                        ServerInfo serverInfo = (ServerInfo) Fonts.tableCache.get(GameManager.serverAddress);
                        if (serverInfo != null) {
                            payInfo.server = serverInfo.getServerId();
                        }
                        // Fields follow in fixed order: name, description, price, pay type, order
                        // id, status, flag, time, then a list of strings preceded by an int count.
                        payInfo.productName = in.readUTF();
                        payInfo.description = in.readUTF();
                        payInfo.price = in.readInt();
                        payInfo.payType = in.readByte();
                        payInfo.orderId = in.readUTF();
                        payInfo.status = in.readByte();
                        payInfo.flag = in.readByte();
                        payInfo.time = in.readInt();
                        int itemCount = in.readInt();
                        Vector<String> items = new Vector<String>();
                        // A count of 0 or below gives an empty array.
                        for (int m = 0; m < itemCount; ++m) {
                            items.add(in.readUTF());
                        }
                        payInfo.items = items.toArray(new String[items.size()]);
                        // The order is only stored here; the payment call happens in draw, outside
                        // this handler.
                        MiningScreen.this.pendingPayItem = payInfo;
                        break;
                    }
                    case 1: {
                        Fonts.broadcastMessage("操作失败", 2);
                        break;
                    }
                    case 2: {
                        Fonts.broadcastMessage("商品编号错误", 2);
                        break;
                    }
                    case 3: {
                        Fonts.broadcastMessage("充值功能暂未开放", 2);
                        break;
                    }
                    default: {
                        Fonts.broadcastMessage("未知错误", 2);
                        break;
                    }
                }
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Called outside the try, so a malformed reply still clears the wait screen.
            Fonts.hideWaitScreen();
        }
    }
}
