/*
 * Shows a shop list of unlockable items fetched from the server. The list is drawn into an
 * offscreen image sized to an 800x518 panel, which is then drawn at 0.75 scale centred on the
 * screen. Construction creates a ShopDataLoader that registers itself and sends command 0xdb with
 * 5. Until its loaded flag is set, draw shows a LoadingAnimation and touches are ignored; on the
 * first draw after loading, the data becomes paged ProductCards. A card can open a detail panel of
 * its items, or an unlock dialog whose confirm step sends 0xdb with 6, the item id and a mode.
 * UnlockResultHandler handles the reply and reloads everything through resetState on success.
 */
package app.battle.deploy;

import android.graphics.Matrix;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.digits.NumberLabelC;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.map.MapNames;
import app.proto.MenuPanel;
import app.quest.BaseQuestScreen;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.menu2.Stepper;
import app.ui.widget.button.ButtonBase;
import game.state.GameState;
import game.stats.BaseStats;
import game.ui.panel2.RechargeScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ui.panel.GemLabel;

import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 特产商店屏幕。
 * 包含一个商品列表和详细的特产列表。
 */
public class ShopScreen extends Component {
	private ItemPanel gameCanvas;
	private ProductListPanel mainLayer;
	
	private Image backgroundImage;
	private Graphics shopTexture;
	
	/**
	 * Used both for scaleMatrix and, inverted, for mapping touches, so drawing and hit testing
	 * stay aligned.
	 */
	private final float scaleX = 0.75f , scaleY = 0.75f;
	private Matrix scaleMatrix;
	/**
	 * Centre the scaled image. With a canvas 800 wide and a screen 1280 wide, offsetX = (1280 -
	 * 600) >> 1 = 340.
	 */
	private int offsetX , offsetY;
	
	private ShopDataLoader loadState; // 数据加载器
	/**
	 * A non-null popup marks a pending load; it blocks all input and is what checkPendingAction
	 * tests.
	 */
	private LoadingAnimation popup; // 通讯动画

	{
		gameCanvas = new ItemPanel(800, 518); // 整体面板
		mainLayer = new ProductListPanel(); // 商品列表
		
		// Back button: closes this screen and opens ExpeditionScreen in its place.
		gameCanvas.setRightPanel(mainLayer);
		// 返回按钮
		gameCanvas.setListener(new Callback() {
			@Override
			public void onAction() {
				GameMain.removeScreen(ShopScreen.this);
				// 返回上一屏幕
				GameMain.pushScreen(new ExpeditionScreen());
			}
		});
		
		// 初始化图像并创建画布
		backgroundImage = GameMain.createImage(gameCanvas.getWidth() , gameCanvas.getHeight());
		shopTexture = backgroundImage.getGraphics();
		scaleMatrix = new Matrix();
		scaleMatrix.setScale(scaleX, scaleY);
		offsetX = (GameCanvas.screenWidth - (int)(backgroundImage.getWidth() * scaleX)) >> 1;
		offsetY = (GameCanvas.screenHeight - (int)(backgroundImage.getHeight() * scaleY)) >> 1;
		loadState = new ShopDataLoader();
		popup = new LoadingAnimation();
	}
	
	/**
	 * Polled once per draw. When the loader has finished, it drops popup and hands the parsed
	 * entries to the list; because popup is then null, each loader's data is handed over once.
	 */
	private void checkPendingAction() {
		if(popup != null) {
			if(loadState.loaded) {
				popup = null;
				mainLayer.listView.setProducts(loadState.pendingItems);
			}
		}
	}
	
	// 重新加载数据
	private void resetState() {
		// A fresh loader sends a new request from its initializer, and the new popup blocks input
		// again until that reply is parsed.
		loadState = new ShopDataLoader();
		popup = new LoadingAnimation();
	}
	
	@Override public void press(int x, int y) {
		if(popup == null) {
			// 节点变换
			x = (int)((x - offsetX) / scaleX);
			y = (int)((y - offsetY) / scaleY);
			
			gameCanvas.press(x, y);
		}
	}

	@Override public void draw(Graphics g) {
		gameCanvas.place(0, 0, Graphics.TOP | Graphics.LEFT);
		// The panel is drawn into the offscreen image first, then that image is copied scaled onto
		// g. The offscreen graphics are cleared afterwards, ready for the next frame.
		gameCanvas.draw(shopTexture);
		
		g.translate(offsetX, offsetY);
		g.drawImageMatrix(backgroundImage , scaleMatrix);
		g.translate(-offsetX, -offsetY);
		shopTexture.clear();
		
		// 处理通讯动画
		checkPendingAction();
		if(popup != null) {
			popup.draw(g);
		}
	}

	@Override public void release(int x, int y) {
		if(popup == null) {
			// 节点变换
			x = (int)((x - offsetX) / scaleX);
			y = (int)((y - offsetY) / scaleY);
			
			gameCanvas.release(x, y);
		}
	}

	@Override public void onReleased(int x, int y) {
		if(popup == null) {
			// 节点变换
			x = (int)((x - offsetX) / scaleX);
			y = (int)((y - offsetY) / scaleY);
			
			gameCanvas.onReleased(x, y);
		}
	}
	
	/**
	 * 特产信息。
	 */
	private class ProductData {
		/**
		 * One shop entry as decoded from the reply. extraItems feeds the detail panel and
		 * materials fills the card's three slots.
		 */
		public int itemId; // 特产编号
		public Vector extraItems = new Vector(); // 特产列表
		public int level; // 平均等级
		public int price; // 价格(宝石)
		public boolean unlocked; // 是否已解锁
		public BaseStats[] materials; // 解锁所需材料
		
	}

	/**
	 * 从服务器上获取特产信息。
	 */
	private class ShopDataLoader implements MessageHandler {
		public Vector<ProductData> pendingItems = new Vector<ProductData>(); // 存放特产列表
		public boolean loaded; // 载入完毕
		
		{
			// Each loader sends its request on construction. If this throws, the stack trace is
			// printed and loaded stays false, so the loading popup never goes away.
			try {
				GameMain.screenFont.registerHandler(this);
				GameMain.screenFont.sendCommandWithValue((byte)0xdb, (byte)5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public ShopDataLoader() {}

		@Override
		public String prepare() {
			// Key "219", the decimal form of 0xdb; UnlockResultHandler returns the same key.
			return String.valueOf(0xdb);
		}

		@Override
		public void handle(ByteArrayInputStream handle) {
			try {
				ExtendedDataInput in = new ExtendedDataInput(handle);
				in.readByte(); // HEAD
				
				// readByte is signed, so a count above 127 reads as negative and the loop adds
				// nothing.
				int length = in.readByte(); // 特产数量
				for (int i = 0; i < length; i ++) {
					ProductData data = new ProductData();
					data.itemId = in.readShort(); // 特产编号
					data.level = in.readShort(); // 平均等级
					data.price = in.readInt(); // 解锁所需宝石数量
					data.materials = new BaseStats[in.readByte()]; // 读取材料
					for (int j = 0; j < data.materials.length; j++) {
						BaseStats stats = new BaseStats();
						stats.setText(in.readUTF()); // 名称
						stats.setIconId(in.readInt()); // ID
						stats.setStar(in.readByte()); // 品级
						stats.setMaxSp(in.readShort()); // 介绍宽度
						// ProductItem shows this value as its number when it is above zero.
						stats.setMaxExp(in.readShort()); // 介绍行数
						stats.setDescription(in.readUTF()); // 介绍
						stats.loadFont();
						data.materials[j] = stats;
					}
					
					// 读取特产列表
					int extraLength = in.readShort(); // 数量
					for (int j = 0; j < extraLength; j ++) {
						BaseStats stats = new BaseStats();
						stats.setText(in.readUTF()); // 名称
						stats.setIconId(in.readInt()); // ID
						stats.setStar(in.readByte()); // 品级
						stats.setMaxSp(in.readShort()); // 介绍宽度
						stats.setMaxExp(in.readShort()); // 介绍行数
						stats.setDescription(in.readUTF()); // 介绍
						stats.loadFont();
						data.extraItems.addElement(stats);
					}
					
					data.unlocked = in.readBoolean(); // 是否已解锁
					pendingItems.add(data);
				}
				
				in.close();
				// Set only after the whole reply parsed. On an exception, the entries read so far
				// stay in pendingItems but are never handed over.
				loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	// 商品列表
	private class ProductListPanel extends Sprite {
		private ProductListView listView;
		private ProductScrollbar scrollbar;
		{
			// If the panel reports 800x518, this panel is 752x422 and its list view 688x374.
			setRect(posX, posY, gameCanvas.getWidth() - 48, gameCanvas.getHeight() - 96, alignment);
			listView = new ProductListView(getWidth() - 64, getHeight() - 48);
			scrollbar = new ProductScrollbar(listView);
		}
		
		public ProductListPanel() {}

		@Override public void press(int x, int y) {
			listView.press(x, y);
			scrollbar.press(x, y);
		}

		@Override public void draw(Graphics g) {
			listView.place(getPosX(), getTop(), Graphics.TOP | Graphics.HCENTER);
			listView.draw(g);
			
			scrollbar.place(listView.getPosX(), getBottom() - 8, Graphics.BOTTOM | Graphics.HCENTER);
			scrollbar.draw(g);
		}

		@Override public void release(int x, int y) {
			listView.release(x, y);
			scrollbar.release(x, y);
		}
		
		@Override public void onReleased(int x, int y) {
			// Only the list view gets onReleased; the stepper takes just press and release.
			listView.onReleased(x, y);
		}
		
		/**
		 * Stepper whose decrement and increment turn the list's pages, and which reads the page
		 * index and page count back from the list.
		 */
		private class ProductScrollbar extends Stepper {
			private ProductListView view;
			public ProductScrollbar(ProductListView view) {
				super(400);
				this.view = view;
			}
			
			@Override
			protected void onDecrement() {
				if (view != null) {
					view.prevPage();
				}
			}

			@Override
			protected void onIncrement() {
				if (view != null) {
					view.nextPage();
				}
			}

			@Override
			protected int getCurrentIndex() {
				return view == null ? 0 : view.getPageIndex();
			}

			@Override
			protected int getTotal() {
				return view == null ? 1 : view.getPageCount();
			}
			
		}
		
		// 特产列表
		private class ProductListView extends Sprite {
			/**
			 * items holds every card; visibleItems holds the slice for pageIndex and is the only
			 * set drawn and touched.
			 */
			private Vector items;
			private Vector visibleItems;
			private TextLabel emptyLabel;
			
			private int pageIndex;
			private final int itemsPerPage = 3; //每页最大显示个数
			
			//当前页的展示数据
			private void refreshVisibleItems(){
				visibleItems.removeAllElements();
				
				if(pageIndex * itemsPerPage < items.size()) {
					int endIndex = pageIndex * itemsPerPage + Math.min(itemsPerPage, items.size() - pageIndex * itemsPerPage);
					for(int i = pageIndex * itemsPerPage ; i < endIndex ; i++) {
						Sprite item = (Sprite)items.elementAt(i);
						visibleItems.addElement(item);
					}
				}
			}
			
			public ProductListView(int width, int height) {
				setRect(posX, posY, width, height, alignment);
				items = new Vector();
				visibleItems = new Vector();
				emptyLabel = new TextLabel(Fonts.fontSize18, "");
				emptyLabel.setBaseColor(0x00C0C0C0); // 灰色
			}

			@Override public void press(int x, int y) {
				for (Enumeration e = visibleItems.elements() ; e.hasMoreElements();) {
					Sprite item = (Sprite)e.nextElement();
					// Only the first visible card under the touch gets the press.
					if (item.isInside(x, y)) {
						item.press(x, y);
						break;
					}
				}
			}
			
			/**
			 * Only the first card that is still locked gets an unlock button, so at most one
			 * unlock is offered at a time. visibleItems is emptied so the next draw rebuilds it.
			 */
			public void setProducts(Vector<ProductData> pendingItems) {
				visibleItems.removeAllElements();
				items.removeAllElements();
				
				boolean firstLocked = true;
				for (int i = 0; i < pendingItems.size(); i ++) {
					ProductData data = pendingItems.elementAt(i);
					ProductCard card = new ProductCard(data); // 新建卡片
					card.setMaterials(data.materials); // 材料
					
					if (!data.unlocked) {
						card.setLocked();
						if (firstLocked) {
							card.showUnlockButton();
							firstLocked = false;
						}
					}
					
					items.addElement(card);
				}
				
			}

			@Override public void draw(Graphics g) {
				// 刷新
				if(pageIndex * itemsPerPage < items.size()) {
					// On a final page holding fewer than three cards this stays true, so the slice
					// is rebuilt on every draw.
					if(visibleItems.size() < itemsPerPage){
						refreshVisibleItems();
					}
				}
				
				if(items.isEmpty()) {
					emptyLabel.place(getPosX(), getPosY(), Graphics.HCENTER | Graphics.VCENTER);
					emptyLabel.draw(g);
				}
				
				for(int i = 0 ; i < visibleItems.size() ; i++){
					ProductCard item = (ProductCard)visibleItems.elementAt(i);
					// Cards 112 pixels tall are stacked 120 pixels apart.
					item.place(getPosX(), getTop() + i * 120, Graphics.TOP | Graphics.HCENTER);
					item.draw(g);
				}
			}

			@Override public void release(int x, int y) {
				for (Enumeration e = visibleItems.elements() ; e.hasMoreElements();) {
					Sprite item = (Sprite)e.nextElement();
					item.release(x, y);
				}
			}
			
			public void prevPage() {
				if (pageIndex > 0) {
					pageIndex --;
				} else {
					// Wraps from the first page to the last: 7 cards give (7 - 1) / 3 = 2. With no
					// cards, -1 / 3 truncates to 0 and the slice stays empty.
					pageIndex = (items.size() - 1) / itemsPerPage;
				}
				
				visibleItems.removeAllElements();
				int endIndex = pageIndex * itemsPerPage + Math.min(itemsPerPage, items.size() - pageIndex * itemsPerPage);
				for (int i = pageIndex * itemsPerPage; i < endIndex; i ++) {
					Sprite item = (Sprite)items.elementAt(i);
					visibleItems.addElement(item);
				}
			}
			
			public void nextPage() {
				// Wraps to page 0 when the next page would start at or past the end: with 6 cards
				// on page 1, 2 * 3 = 6 is not below 6.
				if ((pageIndex + 1) * itemsPerPage < items.size()) {
					pageIndex ++;
				} else {
					pageIndex = 0;
				}
				
				visibleItems.removeAllElements();
				int endIndex = pageIndex * itemsPerPage + Math.min(itemsPerPage, items.size() - pageIndex * itemsPerPage);
				for (int i = pageIndex * itemsPerPage; i < endIndex; i ++) {
					Sprite item = (Sprite)items.elementAt(i);
					visibleItems.addElement(item);
				}
			}
			
			public int getPageIndex() {
				return pageIndex;
			}
			
			public int getPageCount() {
				// Rounds up: 7 cards give 2 + 1 = 3 pages; no cards give 0.
				return items.size() / itemsPerPage + (items.size() % itemsPerPage == 0 ? 0 : 1);
			}
			
		}
		
	}
	
	// 商品卡片
	private class ProductCard extends Sprite {
		private ImageLayer icon;
		
		private ImageLayer priceTitle; // "解锁价格"标签
		private ImageLayer priceDivider; // 横线
		private ImageLayer bottomDivider; // 横线
		
		private GemLabel priceLabel; // 金额标签
		private TextLabel orLabel; // "或"标签
		
		private ImageLayer levelTitle; // "平均等级"标签
		private NumberLabelC levelLabel; // 平均等级标签
		
		private ButtonBase detailButton; // 查看按钮
		private ButtonBase unlockButton; // 解锁按钮
		
		private ProductData data;
		
		private ProductItem[] slots;
		private Matrix scaleMatrix;
		
		private ImageLayer lockIcon; // 未解锁图标
		private TextLabel lockLabel; // 未解锁标签
		
		{
			setRect(posX, posY, 736, 112, alignment);
		}
		
		public ProductCard(ProductData data) { 
			this.data = data;
			// The icon image is chosen by the entry id and drawn at 0.75 scale through
			// scaleMatrix.
			icon = new ImageLayer(loadImage(data.itemId + ".png", 0x0F));
			priceTitle = new ImageLayer(loadImage("word_title_unlock_price.png", 7));
			priceDivider = new ImageLayer(loadImage("line5.png", 5));
			bottomDivider = new ImageLayer(loadImage("line8.png", 5));
			
			slots = new ProductItem[3]; // 材料表
			for (int i = 0; i < slots.length; i ++) {
				slots[i] = new ProductItem(); 
			}
			
			scaleMatrix = new Matrix();
			scaleMatrix.setScale(0.75f, 0.75f);
			
			priceLabel = new GemLabel(data.price);
			orLabel = new TextLabel(Fonts.fontSize20, "或");
			orLabel.setBaseColor(0x00FFFFFF); // 白色
			
			levelTitle = new ImageLayer(loadImage("word_title_average_level.png", 7));
			levelLabel = new NumberLabelC(String.valueOf(data.level));
			
			icon.setTransform(scaleMatrix);
			detailButton = new DetailButton();
		}
		
		/**
		 * The details button wins. Material slots respond only when the card has no unlock button;
		 * otherwise the unlock button is checked instead.
		 */
		@Override public void press(int x, int y) {
			// 查看食材
			if (detailButton.isInside(x, y)) {
				detailButton.setSelected(true);
			} else if (unlockButton == null) {
				for (int i = 0; i < slots.length; i ++) {
					if (slots[i].isInside(x, y)) {
						slots[i].setHighlighted(true);
						break;
					}
				}
			} else if (unlockButton.isInside(x, y)) {
				unlockButton.setSelected(true);
			}
		}

		@Override public void draw(Graphics g) {
			icon.place(getLeft(), getTop(), Graphics.TOP | Graphics.LEFT);
			icon.draw(g);
			
			priceTitle.place(getLeft() + 240 , getTop() + 4, Graphics.TOP | Graphics.LEFT);
			priceTitle.draw(g);
			
			priceDivider.place(priceTitle.getLeft(), priceTitle.getBottom() + 8, Graphics.TOP | Graphics.LEFT);
			priceDivider.draw(g);
			
			priceLabel.place(priceDivider.getLeft() + 8, priceDivider.getBottom() + 40, Graphics.VCENTER | Graphics.LEFT);
			priceLabel.draw(g);
			
			orLabel.place(priceDivider.getLeft() + 120, priceDivider.getBottom() + 40, Graphics.VCENTER | Graphics.LEFT);
			orLabel.draw(g);
			
			for (int i = 0; i < slots.length; i ++) {
				// Slots are placed right to left: slot 2 at right - 104, slot 1 at right - 176,
				// slot 0 at right - 248, so they read in array order from left to right.
				slots[slots.length - 1 - i].place(getRight() - 104 - i * 72, priceDivider.getBottom() + 4, Graphics.TOP | Graphics.RIGHT);
				slots[slots.length - 1 - i].draw(g);
			}
			
			detailButton.place(getRight(), getBottom() - 6, Graphics.BOTTOM | Graphics.RIGHT);
			detailButton.draw(g);
			
			levelTitle.place(getLeft(), getBottom() - 40, Graphics.BOTTOM | Graphics.LEFT);
			levelTitle.draw(g);
			
			levelLabel.place(levelTitle.getRight() + 8, levelTitle.getPosY(), Graphics.VCENTER | Graphics.LEFT);
			levelLabel.draw(g);
			
			if(lockIcon != null){
				lockIcon.place(getLeft(), getBottom() - 14, Graphics.BOTTOM | Graphics.LEFT);
				lockIcon.draw(g);
				
				lockLabel.place(lockIcon.getRight() + 8, lockIcon.getPosY(), Graphics.VCENTER | Graphics.LEFT);
				lockLabel.draw(g);
			}
			
			if (unlockButton != null) {
				// The unlock button sits directly above the details button, its bottom on that
				// button's top.
				unlockButton.place(detailButton.getPosX(), detailButton.getTop(), Graphics.BOTTOM | Graphics.HCENTER);
				unlockButton.draw(g);
			}
			
			bottomDivider.place(getPosX(), getBottom(), Graphics.HCENTER | Graphics.VCENTER);
			bottomDivider.draw(g);
		}
		
		/**
		 * Fills slots in order. Slots past the material count keep no info, so they show only a
		 * frame and are skipped on release.
		 */
		public void setMaterials(BaseStats[] materials) {
			for (int i = 0; i < materials.length; i ++) {
				slots[i].setProductInfo(materials[i]);
			}
		}

		@Override public void release(int x, int y) {
			// A button acts only when its onNormalClick check passes and the release is still
			// inside it.
			if (detailButton.onNormalClick() && detailButton.isInside(x, y)) {
				detailButton.onClaim();
			} else if (unlockButton != null) {
				if(unlockButton.onNormalClick() && unlockButton.isInside(x, y)){
					unlockButton.onClaim();
				}
				unlockButton.setSelected(false);
			}
			
			for (int i = 0; i < slots.length; i ++) {
				if (slots[i].getSelectedItem() != null) {
					if (slots[i].isInside(x, y)) {
						Image font = slots[i].productInfo.getFont();
                        String name = slots[i].productInfo.getText();
                        String title = slots[i].productInfo.getDescription();
                        
                        GameMain.pushScreen(new SkillConfirmDialog(font, name, title));
					}
				}
				
				// Every slot's highlight is cleared on release, whether or not it was hit.
				slots[i].setHighlighted(false);
			}
			detailButton.setSelected(false);
		}
		
		public void setLocked() {
			// draw uses a non-null lockIcon as the locked flag.
			lockIcon = new ImageLayer(loadImage("lock.png", 0x05));
			lockLabel = new TextLabel(Fonts.fontSize18, "未解锁");
			lockLabel.setBaseColor(0x00FF0000); // 红色
		}
		
		// 显示解锁按钮
		public void showUnlockButton(){
			unlockButton = new UnlockButton();
		}
		
		// 解锁按钮
		private class UnlockButton extends FrameButton {
			public UnlockButton() {}

			@Override
			public Image loadIcon() {
				return loadImage("word_btn_unlock.png", 7);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound((byte) 4, 1); // 音效
				// Opens the unlock choice with this entry's id and gem price.
				GameMain.pushScreen(new UnlockDialog(data.itemId, data.price));
			}
			
		}
		
		// 查看按钮
		private class DetailButton extends FrameButton {
			public DetailButton() {}

			@Override public Image loadIcon() {
				return loadImage("word_detailed.png" , 7);
			}

			@Override public void onClaim() {
				SoundEffects.playSound((byte) 4, 1); // 音效
				// 查看食材
				GameMain.pushScreen(new ProductPanel(data.extraItems, MapNames.lookupName(data.itemId)));
			}
			
		}

	}
	
	// 检查是否解锁
	private class UnlockResultHandler implements MessageHandler {
		public UnlockResultHandler() {}
		
		@Override
		public String prepare() {
			return String.valueOf(0xdb);
		}

		@Override
		public void handle(ByteArrayInputStream handle) {
			GameMain.screenFont.unregisterHandler(prepare());
			
			try {
				ExtendedDataInput in = new ExtendedDataInput(handle);
				in.readByte(); // HEAD
				
				// 0：解锁成功；1：解锁失败；2：宝石数量不足
				switch (in.readByte()) {
					case 0 :
						GameState.sync();
						resetState(); // 重新加载数据
						Fonts.broadcastMessage("解锁成功", 2);
						break;
					case 1 :
						Fonts.broadcastMessage("解锁失败！！", 2);
						break;
					case 2 :
						GameMain.pushScreen(new RechargeScreen(1));
						break;
					case 3 :
						GameMain.pushScreen(new RechargeScreen(0));
						break;
					case 4 :
						Fonts.broadcastMessage("声望不足", 2);
						break;
					case 8 :
						Fonts.broadcastMessage("材料不足", 2);
						break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs after every reply, parsed or not, to remove the wait screen shown by getRight.
			Fonts.hideWaitScreen();
		}
	}
	
	// 解锁确认框
	private class UnlockDialog extends Component {
		private UnlockMessageBox messageBox;
		private int cost; // 宝石兑换数
		private int skillId; // 特产编号
		
		public UnlockDialog(int skillId, int cost) {
			this.skillId = skillId;
			this.cost = cost;
			buildMessage(cost);
		}
		
		private void buildMessage(int price){
			// Each coloured segment is a '¤' followed by a six-hex-digit code and its text, the
			// same markup getTitle builds.
			StringBuffer sb = new StringBuffer();
			sb.append("解锁该项需：");
			sb.append('$');
			
			// 使用...宝石
			sb.append('¤');
			sb.append("6666CC");
			sb.append(price + "宝石");
			
			// 或
			sb.append('¤');
			sb.append("FFFFFF");
			sb.append("    或    ");
			
			// 相应材料
			sb.append('¤');
			sb.append("FFFF00");
			sb.append("相应材料");
			
			messageBox = new UnlockMessageBox(sb.toString());
		}

		@Override
		public void press(int x, int y) {
			messageBox.press(x, y);
		}

		@Override
		public void draw(Graphics g) {
			messageBox.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			messageBox.draw(g);
		}

		@Override
		public void release(int x, int y) {
			messageBox.release(x, y);
		}
		
		// 解锁消息框
		private class UnlockMessageBox extends MenuPanel {

			public UnlockMessageBox(String message) {
				super(message);
			}

			@Override public Image getNormalImage() {
				return loadImage("word_materials.png" , 7);
			}

			@Override public Image getGemImage() {
				return loadImage("word_gem.png" , 7);
			}

			/**
			 * The materials choice confirms with mode 0 and the gem choice with mode 1; each
			 * closes this dialog first.
			 */
			@Override public void onNormalClick() {
				GameMain.removeScreen(UnlockDialog.this);
				GameMain.pushScreen(new UnlockConfirmDialog(skillId, 0, cost));
			}

			@Override public void onGemClick() {
				GameMain.removeScreen(UnlockDialog.this);
				GameMain.pushScreen(new UnlockConfirmDialog(skillId, 1, cost));
			}

			@Override public void onCloseClick() {
				GameMain.removeScreen(UnlockDialog.this);
			}
		}
		
		// 解锁确认框
		private class UnlockConfirmDialog extends BaseQuestScreen {
			private int skillId; // 特产编号
			private int mode; // 0表示材料：1表示宝石
			private int gemPrice; // 宝石兑换数
			
			public UnlockConfirmDialog(int skillId, int mode, int price) {
				this.skillId = skillId;
				this.mode = mode;
				this.gemPrice = price;
				super.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			@Override protected String getTitle() {
				StringBuffer sb = new StringBuffer();
				sb.append("确定进行此项操作吗？");
				sb.append('$');
				
				if(mode != 0){ // 花费宝石购买
					sb.append("价格：");
					sb.append('¤');
					sb.append("6666CC");
					sb.append(gemPrice + "宝石");
				}else{
					// 消耗
					sb.append('¤');
					sb.append("FFFFFF");
					sb.append("消耗");
					
					// 相应材料
					sb.append('¤');
					sb.append("FFFF00");
					sb.append("相应材料");
				}
				
				return sb.toString();
			}

			/**
			 * Closes itself and shows the wait screen, then registers the result handler before
			 * sending so the reply has a receiver. The packet holds 6, the id and the mode as
			 * bytes, sent under 0xdb.
			 */
			@Override protected void getRight() {
				GameMain.removeScreen(this);
				Fonts.showWaitScreen();
				
				try {
					// 增加解锁数据处理器
					GameMain.screenFont.registerHandler(new UnlockResultHandler());
					
					PacketBuilder menu = new PacketBuilder();
					ExtendedDataOutput out = menu.getWriter();
					out.writeByte(6);
					out.writeByte(skillId);
					out.writeByte(mode);
					menu.send((byte)0xdb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override protected void onDetach() {
				GameMain.removeScreen(this);
			}
			
		}
	}
	
	// 特产面板
	private class ProductPanel extends Component {
		private ProductPageView pageView;
		
		public ProductPanel(Vector products, String name) {
			// The detail panel is 280 wide.
			pageView = new ProductPageView(name, 280);
			pageView.grid.setProducts(products);
		}

		@Override
		public void press(int x, int y) {
			// Presses outside the panel are dropped, while releases always pass through so a press
			// that started inside can finish.
			if (pageView.isInside(x, y)) {
				pageView.press(x, y);
			}
		}

		@Override
		public void draw(Graphics g) {
			pageView.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			pageView.draw(g);
		}

		@Override
		public void release(int x, int y) {
			pageView.release(x, y);
		}
		
		@Override public void onReleased(int x, int y) {
			pageView.onReleased(x, y);
		}
		
		// 特产介绍界面
		private class ProductPageView extends ItemPanel {
			public ProductGrid grid = new ProductGrid();
			
			public ProductPageView(String name, int width) {
				super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, width, Graphics.VCENTER | Graphics.HCENTER);
				// 居中布局
				setLeftPanel(new ProductTitlePanel(name));
				setRightPanel(grid);
				setListener(new Callback() {
					@Override
					public void onAction() {
						GameMain.removeScreen(ProductPanel.this);
					}
				});
			}
			
			// 提示文字
			private class ProductTitlePanel extends Sprite {
				private TextLabel titleLabel;
				
				public ProductTitlePanel(String itemName) {
					titleLabel = new TextLabel(Fonts.fontSize24, "" + "●" + " 【" + itemName + "】特产一览表");
					titleLabel.setBaseColor(0x00FFFFFF); // 白色
					
					setRect(posX, posY, titleLabel.getWidth(), titleLabel.getHeight(), alignment);
				}
				
				@Override public void draw(Graphics g) {
					titleLabel.place(getPosX(), getPosY(), Graphics.VCENTER | Graphics.HCENTER);
					titleLabel.draw(g);
				}
			}
			
			private class ProductGrid extends Sprite {
				private ProductGridMap gridMap;
				
				{
					// The grid fills the panel minus 48 horizontally and 120 vertically.
					setRect(posX, posY, ProductPageView.this.getWidth() - 48, ProductPageView.this.getHeight() - 120, alignment);
					gridMap = new ProductGridMap(getWidth(), getHeight());
				}
				
				public ProductGrid() {}
				
				@Override public void press(int x, int y) {
					if (gridMap.isInside(x, y)) {
						gridMap.press(x, y);
					}
				}
				
				/**
				 * Each element must be a BaseStats and is wrapped in its own ProductItem before
				 * being given to the grid.
				 */
				public void setProducts(Vector products) {
					for (int i = 0; i < products.size(); i ++) {
						BaseStats skillInfo = (BaseStats) products.elementAt(i);
						ProductItem frame = new ProductItem();
						frame.setProductInfo(skillInfo);
						
						gridMap.draw((Sprite) frame);
					}
				}

				@Override public void draw(Graphics g) {
					gridMap.place(getPosX(), getTop() + 4, Graphics.TOP | Graphics.HCENTER);
					gridMap.draw(g);
				}

				@Override public void release(int x, int y) {
					gridMap.release(x, y);
				}
				
				@Override public void onReleased(int x, int y) {
					gridMap.onReleased(x, y);
				}
				
				private class ProductGridMap extends ItemSelectPanel {

					public ProductGridMap(int width, int height) {
						super(width, height);
						super.setHGap(4);
						super.setVGap(12);
					}

					/**
					 * Opens a skill dialog for the chosen tile's entry; tiles with no entry are
					 * ignored.
					 */
					@Override protected void rebuildFrame(Clickable frame) {
						if (frame.getSelectedItem() != null) {
							Image font = frame.getSelectedItem().getFont();
                            String name = frame.getSelectedItem().getText();
                            String title = frame.getSelectedItem().getDescription();
                            
                            GameMain.pushScreen(new SkillConfirmDialog(font, name, title));
						}
					}
				}
			}

		}
	}
	
}
