/*
 * Shows a recharge product list. Building the panel asks the server for the catalog, whose reply
 * is parsed into CatalogEntry records, sorted by getMaxHp and loaded into a paged grid through the
 * single category tab. Tapping a product opens a TradeDialog whose PayHandler sends a pay request.
 * The reply becomes a PayOrder that is parked in pendingPay and handed to GameActivity.onPay on
 * the next draw. Both network exchanges register a MessageHandler before sending and unregister it
 * after the reply. isModal reports whether the catalog has arrived, which RechargeScreen2 uses to
 * dismiss its loading animation.
 */
package app.recharge;

import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.map.BattleScene;
import app.digits.DecimalDigits;
import app.digits.PointDigits;
import app.game.GameManager;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import net.prinono.MessageHandler;
import app.net2.ServerInfo;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import protocol.command.BytePairCommand27;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import ysj.main.GameActivity;
import ysj.sdk.PayOrder;

/**
 * 充值主面板。
 * <p>
 * 显示充值界面，包含标题、分页列表和分页按钮。
 * </p>
 *
 */
public class RechargePanel extends Sprite implements ViewListener {
	// 所有者
	private Refreshable owner;
	// 分页列表
    private ItemListView itemList;
    // 标题列表
    private TabBar tabBar;
    // 标题图片
    private Image titleImage;
    private final byte pageMode;
    // 分页控制器
    private PageNavigator pager;
    // 充值项目
    private ProductCatalog catalog;
    // 是否加载目录
    private boolean catalogLoaded;

    /**
     * Order built by PayResponseListener from a successful pay reply. flushPendingPay passes it to
     * GameActivity.onPay from draw and then clears it, so each order is handed over once.
     */
    private PayOrder pendingPay;

    public RechargePanel(Refreshable o, int x, int y, int w, int h, int margin) {
    	super();
    	this.pageMode = 0;
        this.setRect(x, y, w, h, margin);
        this.owner = o;
        this.titleImage = this.loadImage("screen_title_secret_larger.png", 5);
        // The tab bar sits 112 pixels below the panel top at its left edge, and the item list
        // starts at the tab bar's right edge on the same row, so the tab bar must exist before the
        // list.
        this.tabBar = new TabBar(getLeft(), this.getTop() + 112, 260, 272, 20);
        this.itemList = new ItemListView(this.tabBar.getRight(), this.getTop() + 112, 20);
        this.pager = new PageNavigator(this.itemList);
        // The catalog is built last because its constructor sends the request, and the reply calls
        // draw(ProductCatalog), which needs tabBar and itemList to exist.
        this.catalog = new ProductCatalog();
    }

    /**
     * 按价格排序（插入排序算法）。
     * <p>
     * 将充值项目按价格从小到大排序。
     * </p>
     *
     * @param v 待排序的向量
     * @return 排序后的向量
     */
    private Vector sortByPrice(Vector v) {
        // Binary insertion sort keyed on product.getMaxHp(). Each element of v is placed into a
        // new result vector at a position found by binary search, so v itself is left untouched
        // and an empty v gives an empty result. Every element must be a CatalogEntry.
        Vector result = new Vector();
        if (!v.isEmpty()) {
            result.addElement(v.firstElement());
        }

        for (int i = 1; i < v.size(); i++) {
            BaseStats stats = ((CatalogEntry) v.elementAt(i)).product;
            int high = result.size() - 1;
            int low = 0;
            int mid = 0;
            boolean moveForward = false;

            while (low <= high) {
                // Parsed as (low + high) >> 1, because + binds tighter than >>.
                mid = low + high >> 1;
                BaseStats insertBefore = ((CatalogEntry) result.elementAt(mid)).product;
                // 切换到参考点之前（1/2、1/4、1/8，...）
                if (stats.getMaxHp() < insertBefore.getMaxHp()) {
                    high = mid - 1;
                    moveForward = true;
                // 切换到参考点之后（3/4，7/8，...）
                } else {
                    // Equal keys move right, so a new entry goes after existing entries with the
                    // same value and the input order among ties is kept.
                    low = mid + 1;
                    moveForward = false;
                }
            }
            // 将项目插入到结果集中的对应位置
            if (moveForward) {
                // moveForward records the last comparison: a smaller value goes at mid, otherwise
                // after it. Example: result holds keys 100 and 300; inserting 200 probes mid 0
                // (not smaller, low becomes 1), then mid 1 (smaller, high becomes 0), so it is
                // inserted at index 1.
                result.insertElementAt(v.elementAt(i), mid);
            } else {
                result.insertElementAt(v.elementAt(i), mid + 1);
            }
        }
        return result;
    }

    /**
     * 绘制充值项目。
     *
     * @param project 充值项目目录
     */
    private void draw(ProductCatalog project) {
        // 对充值项按价格排序
        for (int i = 0; i < project.lists.length; i++) {
            // Each list is replaced by its sorted copy, so CategoryTab.loadCategory later reads
            // the sorted order.
            project.lists[i] = this.sortByPrice(project.lists[i]);
        }
        // 更新标题菜单的项目数
        this.tabBar.draw(project);
        // 更新列表项
        this.tabBar.refreshTab();
    }

    /**
     * Runs from every draw. catalogLoaded latches true the first time the catalog reports loaded
     * and never goes back. A parked order is paid and then cleared, so later frames do not send it
     * again.
     */
    private void flushPendingPay() {
        if (!this.catalogLoaded && this.catalog != null && this.catalog.loaded) {
            this.catalogLoaded = true;
        }
        if (this.pendingPay != null) {
            GameActivity.getInstance().onPay(this.pendingPay, GameActivity.instance);
            this.pendingPay = null;
        }
    }

    /**
     * 处理触摸按下事件。
     *
     * @param x 触摸位置 x 坐标
     * @param y 触摸位置 y 坐标
     */
    public void press(int x, int y) {
        // Only the first widget containing the point gets the press, checked in the order pager,
        // tab bar, item list.
        if (this.pager.isInside(x, y)) {
            this.pager.press(x, y);
        } else if (this.tabBar.isInside(x, y)) {
            this.tabBar.press(x, y);
        } else {
        	if (this.itemList.isInside(x, y)) {
                this.itemList.press(x, y);
            }
        }
    }

    /**
     * 绘制所有元素。
     *
     * @param g 图形上下文
     */
    public void draw(Graphics g) {
        g.drawImageAligned(this.titleImage, this.getLeft() + 128, this.getTop() + 54, Graphics.HCENTER | Graphics.VCENTER);
        this.tabBar.draw(g);
        this.itemList.draw(g);
        // The pager is repositioned on every draw, centered at tabBar.getPosX() - 8 and 8 pixels
        // below the tab bar's bottom.
        this.pager.place(this.tabBar.getPosX() - 8, this.tabBar.getBottom() + 8, Graphics.HCENTER | Graphics.TOP);
        this.pager.draw(g);
        // 处理待支付订单
        this.flushPendingPay();
    }

    public void release(int x, int y) {
        // All three widgets get the release wherever it lands, so each can clear the pressed or
        // highlighted state left from the press.
        this.pager.release(x, y);
        this.tabBar.release(x, y);
        this.itemList.release(x, y);
    }

    /**
     * 处理释放事件。
     *
     * @param x 释放位置 x 坐标
     * @param y 释放位置 y 坐标
     */
    public void onReleased(int x, int y) {
        this.tabBar.onReleased(x, y);
        this.itemList.onReleased(x, y);
    }

    /**
     * 检查充值目录是否已加载。
     *
     * @return 如果目录已加载，则为 true
     */
    public boolean isModal() {
        // Becomes true only after the catalog reply has been parsed and drawn and a later draw has
        // run flushPendingPay.
        return this.catalogLoaded;
    }

    protected void onDetach() {
        if (this.tabBar != null) {
            this.tabBar.dispose();
        }
        if (this.itemList != null) {
            this.itemList.dispose();
        }
    }

    /**
     * 处理充值请求（实现 IndexedListener 接口）。
     * <p>
     * 向服务器发送充值请求，等待充值页面响应。
     * </p>
     */
    private class PayHandler implements IndexedListener {
        // 充值项
        private BaseStats product;

        /**
         * Holds the product chosen in ItemListView; its getMp value is the product ID read from
         * the catalog.
         */
        public PayHandler(BaseStats it) {
        	this.product = it;
        }

        /**
         * The index argument is not used; a pay request is sent for the held product. The response
         * listener is registered before the packet goes out, so it is in place when the reply
         * arrives, and a wait screen is shown until PayResponseListener.handle hides it.
         */
        public void onIndexChanged(int index) {
            try {
                Fonts.showWaitScreen();
                GameMain.screenFont.registerHandler(new PayResponseListener());
                PacketBuilder builder = new PacketBuilder();
                ExtendedDataOutput output = builder.getWriter();
                // Packet layout: the channel ID as a one-character UTF string, the product ID as
                // an int, a byte 1, then the firm value as a short.
                output.writeUTF(String.valueOf((char) GameActivity.getInstance().getChannelID()));
                output.writeInt(this.product.getMp());
                output.writeByte(1);
                output.writeShort(GameActivity.getInstance().getFirm());
                // As an unsigned byte, -8 is 248, the same number PayResponseListener.prepare
                // returns as its key.
                builder.send((byte) -8);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Opens an ItemInfoScreen for the item, built from its getSex and getHp values.
         */
        public void onItemChanged(BaseStats item) {
            GameMain.pushScreen(new ItemInfoScreen(
            		new BytePairCommand27(item.getSex(), item.getHp())));
        }

        /**
         * 处理充值响应消息的监听器。
         */
        private class PayResponseListener implements MessageHandler {

            /**
             * 返回监听器注册的标识符。
             *
             * @return 标识符字符串
             */
            public String prepare() {
                return String.valueOf(248);
            }

			public void handle(ByteArrayInputStream buffer) {
                // The wait screen is hidden before parsing, so it closes even when the reply
                // carries an error code or fails to parse.
                Fonts.hideWaitScreen();
                try {
                    ExtendedDataInput input = new ExtendedDataInput(buffer);
                    // The first byte is a status: 0 carries an order, while 1, 2, 3 and any other
                    // value each only broadcast a message with argument 2.
                    switch (input.readByte()) {
                    case 0:
                        PayOrder order = new PayOrder();
                        // Player ID and role name come from the local player, not from the reply.
                        order.playerId = BattleScene.player.getMp();
                        order.roleName = BattleScene.player.getCharacterName();
                        // The server ID is looked up by the current server address; if nothing is
                        // cached for it, order.server keeps its default.
                        ServerInfo info = (ServerInfo) Fonts.tableCache.get(GameManager.serverAddress);
                        if (info != null) {
                            order.server = info.getServerId();
                        }
                        // The remaining fields must be read in exactly this order, since each read
                        // consumes bytes from the stream.
                        order.orderId = input.readUTF();
                        order.productName = input.readUTF();
                        order.price = input.readInt();
                        order.payType = input.readByte();
                        order.description = input.readUTF();
                        order.status = input.readByte();
                        order.flag = input.readByte();
                        order.time = input.readInt();
                        // A negative count throws here and is caught below, leaving pendingPay
                        // unchanged.
                        order.items = new String[input.readInt()];
                        for (int i = 0; i < order.items.length; i++) {
                            order.items[i] = input.readUTF();
                        }

                        // The order is not paid here; it waits in pendingPay until the next
                        // RechargePanel.draw calls flushPendingPay.
                        RechargePanel.this.pendingPay = order;
                        break;

                    case 1:
                        Fonts.broadcastMessage("\u64cd\u4f5c\u5931\u8d25", 2);
                        break;

                    case 2:
                        Fonts.broadcastMessage("\u5546\u54c1\u7f16\u53f7\u9519\u8bef", 2);
                        break;

                    case 3:
                        Fonts.broadcastMessage("\u5145\u503c\u529f\u80fd\u6682\u672a\u5f00\u653e", 2);
                        break;

                    default:
                        Fonts.broadcastMessage("\u672a\u77e5\u9519\u8bef", 2);
                        break;
                    }
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This call is outside the try, so the listener is removed after every reply,
                // including one that failed to parse.
                GameMain.screenFont.unregisterHandler(prepare());
            }
        }
    }

    /**
     * 列表控制器（继承自 PagedList）。
     */
    public class ItemListView extends PagedList {
        public ItemListView(int x, int y, int w) {
            // Fixed 680 by 328 area; only the position and the last argument come from the caller.
            super(x, y, 680, 328, w);
        }

        /**
         * 获取每页的项目数。
         *
         * @return 每页项目数
         */
        protected int getPageSize() {
            return 14;
        }

        /**
         * 处理项目点击事件。
         *
         * @param item 被点击的项目
         */
        protected void drawBackground(Clickable item) {
        	// Called with the clicked product tile. Opens a TradeDialog at the panel's position
        	// for that product, with the amount from getMaxExp, which the catalog parser sets to
        	// 1, and currency type 2. A PayHandler is the dialog's listener, and its
        	// onIndexChanged sends the pay request.
        	BaseStats it = item.getSelectedItem();
            TradeDialog dialog = new TradeDialog(
                    it,
                    RechargePanel.this.getPosX(),
                    RechargePanel.this.getPosY(),
                    368,
                    3);
            dialog.setAmount(it.getMaxExp());
            dialog.setCurrencyType((byte) 2);
            dialog.setListener(new PayHandler(it));
            GameMain.pushScreen(dialog);
        }
    }

    /**
     * 标题按钮（继承自 LabelButton）。
     */
    private class CategoryTab extends LabelButton {
        // 类型索引
        private int categoryIndex;

        public CategoryTab(Font font, String text, int index) {
            super(font, text);
            this.categoryIndex = index;
        }

        /**
     	 * 加载项目。
     	 */
        public void loadCategory() {
        	// Rebuilds the whole item list: old items are cleared, and each CatalogEntry of this
        	// category is wrapped in a new ProductItem bound to it. Called from refreshTab after
        	// sorting, and from TabBar.release when a different tab is selected.
        	itemList.clearItems();
            Vector src = catalog.lists[this.categoryIndex];
            Vector v = new Vector();
        	for (int i = 0; i < src.size(); i++) {
        		CatalogEntry entry = (CatalogEntry) src.elementAt(i);
        		ProductItem tile = new ProductItem();
                tile.bind(entry);
                v.addElement(tile);
            }
        	itemList.setItems(v);
        }
    }

    /**
     * 充值项目目录类。
     * <p>
     * 管理所有可用的充值项目。
     * </p>
     */
    private class ProductCatalog {
        // 类型列表
        public Vector[] lists;
        // 项目数量
        public int count;
        // 已加载标志
        public boolean loaded;

        // 构造函数
        public ProductCatalog() {
            // A single list holds every product, and CategoryTab index 0 reads it.
            this.lists = new Vector[1];
            for (int i = 0; i < this.lists.length; i++) {
                this.lists[i] = new Vector();
            }
            // The catalog request is sent as soon as the catalog is built, which happens in the
            // RechargePanel constructor.
            this.requestCatalog();
        }

        /**
         * 发送目录请求。
         */
        private void requestCatalog() {
            try {
                // Registering first means CatalogListener is ready before command 83 is sent; it
                // answers to key 83 from prepare.
                GameMain.screenFont.registerHandler(new CatalogListener());
                GameMain.screenFont.sendCommandWithValue(
                		(byte) 83,
                        (byte) 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 处理目录响应消息的监听器。
         */
        private class CatalogListener implements MessageHandler {
            public String prepare() {
                return String.valueOf(83);
            }

			public void handle(ByteArrayInputStream buffer) {
            		// Unregisters before parsing, so this listener handles only one reply.
            		GameMain.screenFont.unregisterHandler(prepare());
                try {
                    ExtendedDataInput in = new ExtendedDataInput(buffer);
                    // A nonzero status skips parsing, but draw and loaded below still run, so the
                    // panel shows an empty list and reports loaded.
                    if (in.readByte() == 0) {
                        Hashtable catalogCache = new Hashtable();
                        // The count is a signed byte, so at most 127 products are read, and a
                        // negative value reads none.
                        ProductCatalog.this.count = in.readByte();

                        for (int i = 0; i < ProductCatalog.this.count; i++) {
                            // Fields of one product in stream order; iconId and baseAtk are masked
                            // with 0xff to 0 to 255.
                            int productId = in.readInt();
                            String productName = in.readUTF();
                            byte type = in.readByte();
                            int iconId = in.readByte() & 0xff;
                            byte sex = in.readByte();
                            int hp = in.readInt();
                            byte star = in.readByte();
                            byte element = in.readByte();
                            int baseAtk = in.readByte() & 0xff;
                            int percentAtk = in.readInt();
                            String description = in.readUTF();
                            CatalogEntry product = new CatalogEntry();
                            product.rank = percentAtk;
                            // Type 7 carries an extra block of CharacterStats fields. That block
                            // must be consumed here, before the trailing long, or every later read
                            // would be misaligned. Other types build a plain BaseStats.
                            switch (type) {
                            case 1:
                            case 2:
                            case 33:
                            	product.product = new BaseStats();
                            	break;
                            case 3:
                            case 9:
                                product.product = new BaseStats();
                                break;
                            case 7:
                            	product.product = new CharacterStats();
                                ((CharacterStats) product.product).setIceResist(in.readByte());
                                ((CharacterStats) product.product).setStars(in.readByte());
                                ((CharacterStats) product.product).setMoveSpeed(in.readShort());
                                ((CharacterStats) product.product).setAttackSpeed(in.readShort());
                                ((CharacterStats) product.product).setHitRate(in.readShort());
                                ((CharacterStats) product.product).setDodgeRate(in.readShort());
                                ((CharacterStats) product.product).setMinAttack(in.readShort());
                                ((CharacterStats) product.product).setMaxAttack(in.readShort());
                                ((CharacterStats) product.product).setDefense(in.readShort());
                                ((CharacterStats) product.product).setAccuracy(in.readShort());
                                ((CharacterStats) product.product).setEvasion(in.readShort());
                                ((CharacterStats) product.product).setCritRate(in.readShort());
                                ((CharacterStats) product.product).setCritDamage(in.readShort());
                                ((CharacterStats) product.product).setSpeed(in.readShort());
                                ((CharacterStats) product.product).setLuck(in.readShort());
                                ((CharacterStats) product.product).setResistance(in.readShort());
                                ((CharacterStats) product.product).setFireResist(in.readByte());
                                break;
                            default:
                            	product.product = new BaseStats();
                                break;
                            }
                            if (product.product != null) {
                                // productId goes to setMp and is what PayHandler sends. hp goes to
                                // setMaxHp, the sort key. percentAtk goes to setSp, the displayed
                                // price. Max exp is fixed at 1 and becomes the trade dialog
                                // amount.
                                product.product.setMp(productId);
                                product.product.setIconId(iconId);
                                product.product.setText(productName);
                                product.product.setRank(type);
                                product.product.setSex(sex);
                                product.product.setMaxExp(1);
                                product.product.setMaxHp(hp);
                                product.product.setStar(star);
                                product.product.setElement(element);
                                product.product.setBaseAtk(baseAtk);
                                product.product.setSp(percentAtk);
                                product.product.setDescription(description);
                                // rank, first set from percentAtk, is reassigned from getSp;
                                // ProductItem passes it to PriceTag as the current price.
                                product.rank = product.product.getSp();
                                product.product.loadFont();
                                ProductCatalog.this.lists[0].addElement(product);
                                // 添加到目录缓存中
                                catalogCache.put(String.valueOf(productId), product);
                            }
                            // Every product record ends with a long, stored as expireTime;
                            // ProductItem shows a countdown when it is positive.
                            long lastTime = in.readLong();
                            GameActivity.log(">>>>>>>>>>>>>>>>>>>>>>lasttime:" + lastTime);
                            product.expireTime = lastTime;
                        }
                    }
                    in.close();
                    // 绘制充值项目
                    RechargePanel.this.draw(ProductCatalog.this);
                    // Set after draw, so flushPendingPay sees loaded only once the sorted list is
                    // in place; an exception earlier leaves it false.
                    ProductCatalog.this.loaded = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

	/**
	 * Pairs a parsed product with its current price (rank) and remaining time (expireTime).
	 * ProductItem.draw treats expireTime as milliseconds, subtracting the elapsed milliseconds
	 * from it.
	 */
	private class CatalogEntry {
		public BaseStats product;
		public int rank;
		public long expireTime;
		
	}

    /**
     * 充值项目条类（继承自 ListSprite）。
     * <p>
     * 显示充值项目的分类标题，支持点击切换。
     * </p>
     */
    private class TabBar extends ListSprite {
        /**
         * Tab whose category is shown. It is set by release or refreshTab, and it prevents a
         * reload when the same tab is tapped again.
         */
        private CategoryTab selectedTab;

        public TabBar(int x, int y, int w, int h, int margin) {
            super(x, y, w, h, margin);
            // Only one tab is built, so only category index 0 is reachable.
            String[] titles = {"\u5168\u90e8"};
            Font tabFont = Font.createFont(0, 1, 22);

            this.draw(new CategoryTab(tabFont, titles[0], 0));
        }

        public void press(int x, int y) {
            super.press(x, y);
            // The tab under the point is highlighted here; release later switches only to a tab
            // that is still highlighted.
            if (this.isScrolling()) {
                CategoryTab tab = (CategoryTab) this.setCount(x, y);
                if (tab != null) {
                    tab.setHighlighted(true);
                }
            }
        }

        public void draw(ProductCatalog project) {
            // Passes the parsed product count to the first tab.
            CategoryTab tab = (CategoryTab) this.getItem(0);
            tab.setCount(project.count, 0);
        }

        public void release(int x, int y) {
            super.release(x, y);
            // When setHGap(y) is false, a highlighted tab under the point that differs from the
            // current one becomes selected. The old tab loses highlight and selection, and the new
            // tab loads its products into the item list.
            if (!super.setHGap(y)) {
            	CategoryTab tab = (CategoryTab) super.setCount(x, y);
                if (tab != null && tab.isHighlighted() && this.selectedTab != tab) {
                    if (this.selectedTab != null) {
                        this.selectedTab.setHighlighted(false);
                        this.selectedTab.setSelected(false);
                    }
                    tab.setSelected(true);
                    this.selectedTab = tab;
                    this.selectedTab.loadCategory();
                }
            }
            // Highlights are cleared on every tab returned by clear() after each release, whatever
            // was hit.
            Vector v = super.clear();
            int count = v.size();
            for (int i = 0; i < count; i++) {
            	CategoryTab t = (CategoryTab) v.elementAt(i);
            	t.setHighlighted(false);
            }
        }

        public void onReleased(int x, int y) {
            super.onReleased(x, y);
            if (super.setHGap(y) && this.selectedTab != null) {
                this.selectedTab.setHighlighted(false);
            }
        }

        public void refreshTab() {
            // On the first call no tab is selected yet, so the value from getItems() becomes the
            // selection. The list is reloaded on every call, which is how a newly parsed catalog
            // reaches the item list.
            if (this.selectedTab == null) {
                this.selectedTab = (CategoryTab) this.getItems();
                this.selectedTab.setSelected(true);
            }
            this.selectedTab.loadCategory();
        }
    }

    private class PageNavigator extends Stepper {
    	// 列表
        private PagedList target;

        public PageNavigator(PagedList list) {
            super(200);
            this.target = list;
        }

        protected void onDecrement() {
            if (this.target != null) {
                this.target.previousPage();
            }
        }

        protected void onIncrement() {
            if (this.target != null) {
                this.target.nextPage();
            }
        }

        /**
         * Without a list, the stepper reports page 0 of 1.
         */
        protected int getCurrentIndex() {
            return this.target == null
                    ? 0
                    : this.target.getPageIndex();
        }

        protected int getTotal() {
            return this.target == null
                    ? 1
                    : this.target.getPageCount();
        }
    }

    private class ProductItem extends ListItem implements Clickable {
        private LevelCard header;
        private PriceTag priceView;
        private CatalogEntry entry;
        private long startTime;
        // 时间标签
        private TextLabel countdown;

        public ProductItem() {
            this.header = new LevelCard();
            this.priceView = new PriceTag();
            // Width is the card's; height stacks the level card, an 8-pixel gap and the price tag.
            this.setRect(
            		this.posX,
            		this.posY,
                    this.header.getWidth(),
                    this.header.getHeight() + 8 + this.priceView.getHeight(),
                    this.alignment);
        }

        public void open() {
            this.header.open();
        }

        public void setSelected(boolean selected) {
            this.header.setPressed(selected);
        }

        public void close() {
            this.header.close();
        }

        public void setEnabled(boolean enable) {
            this.header.setEnabled(enable);
        }

        public boolean isReady() {
            return this.header.isReady();
        }

        public BaseStats getSelectedItem() {
            return this.header.getSelectedItem();
        }

        public boolean isEnabled() {
            return this.header.isEnabled();
        }

        /**
         * Shows the entry's product in the card and its prices. A countdown label is made only for
         * a positive expireTime, and startTime marks the moment of binding so draw can measure
         * elapsed time.
         */
        public void bind(CatalogEntry item) {
            this.entry = item;
            this.header.bind(item.product);
            // The current price is rank and the original is getSp; PriceTag adds a struck original
            // price only when they differ.
            this.priceView.setPrices(item.rank, item.product.getSp());
            if (item.expireTime > 0L) {
                this.countdown = new TextLabel(Fonts.fontSize20,
                		Interpolator.formatDuration(item.expireTime));
                this.countdown.setBaseColor(0xFFFF00);
                this.startTime = System.currentTimeMillis();
            }
        }

        public void draw(Graphics g) {
            this.header.place(this.getPosX(), this.getTop(), Graphics.HCENTER | Graphics.TOP);
            this.header.draw(g);
            this.priceView.place(this.header.getPosX(), this.header.getBottom() + 8, Graphics.HCENTER | Graphics.TOP);
            this.priceView.draw(g);
            if (this.countdown != null) {
                // Remaining time is expireTime minus the milliseconds since bind. Example:
                // expireTime 60000 with 15000 ms elapsed leaves 45000.
                long rest = this.entry.expireTime
                		- (System.currentTimeMillis() - this.startTime);
                this.countdown.setText(Interpolator.formatDuration(rest));
                this.countdown.place(this.priceView.getPosX(),
                		this.priceView.getBottom(),
                		Graphics.HCENTER | Graphics.TOP);
                this.countdown.draw(g);
                // The label is dropped after the frame in which rest reaches zero or below, so it
                // is drawn once with that value and then no more.
                if (rest <= 0L) {
                    this.countdown = null;
                }
            }
        }

        /**
         * 价格显示控制器（继承自 Sprite）。
         */
        private class PriceTag extends Sprite {
            private DecimalDigits price;
            private PointDigits originalPrice;
            private ImageLayer badge;

            public PriceTag() {
                this.badge = new ImageLayer(loadImage("rmb.png", 8));
                // Height is fixed at 32; width stays 0 until setPrices measures the digits.
                this.setRect(this.posX, this.posY, 0, 32, this.alignment);
            }

            /**
             * 绘制所有元素。
             *
             * @param g 图形上下文
             */
            public void draw(Graphics g) {
                // Nothing is drawn until setPrices has created the price.
                if (this.price != null) {
                    this.badge.place(this.getLeft(), this.getPosY(), Graphics.LEFT | Graphics.VCENTER);
                    this.badge.draw(g);
                    // With an original price, the current price sits at the bottom right and the
                    // original at the top right, crossed by a 0xCCCCCC bar through its vertical
                    // center. Otherwise the current price is centered vertically.
                    if (this.originalPrice != null) {
                        this.price.place(this.getRight(), this.getBottom(), Graphics.BOTTOM | Graphics.RIGHT);
                        this.price.draw(g);
                        this.originalPrice.place(this.getRight(), this.getTop(), Graphics.TOP | Graphics.RIGHT);
                        this.originalPrice.draw(g);
                        g.setRgb(0xCCCCCC);
                        g.fillRect(this.originalPrice.getLeft() - 4,
                        		this.originalPrice.getPosY() - 2,
                        		this.originalPrice.getRight() + 4,
                                this.originalPrice.getPosY() + 2);
                    } else {
                        this.price.place(this.getRight(), this.getPosY(), Graphics.RIGHT | Graphics.VCENTER);
                        this.price.draw(g);
                    }
                }
            }

            /**
             * 设置当前价格和原价。
             *
             * @param price 当前价格
             * @param originalPrice 原价
             */

            public void setPrices(int price, int originalPrice) {
                // Prices are in hundredths and shown with two decimals, padding a remainder below
                // 10 with a 0: 1205 becomes 12.05 and 990 becomes 9.90.
                this.price = new DecimalDigits(price / 100 + "." + (price % 100 > 9
                		? String.valueOf(price % 100)
                        : "0" + price % 100));
                // The original price is created only when the two differ; a later call with equal
                // prices keeps any original from an earlier call.
                if (price != originalPrice) {
                    this.originalPrice = new PointDigits(originalPrice / 100 + "." + (originalPrice % 100 > 9
                    		? String.valueOf(originalPrice % 100)
                            : "0" + originalPrice % 100));
                }
                // Width is the badge, a 4-pixel gap and the current price digits; the original
                // price does not widen it.
                this.setRect(this.posX, this.posY,
                		this.badge.getWidth() + 4 + this.price.getWidth(),
                		this.getHeight(),
                		this.alignment);
            }
        }
    }
}
