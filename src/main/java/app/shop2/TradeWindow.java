/*
 * Shop trading window that asks the server for the shop's stock on construction (command 60 with
 * the owner's shop id). It parses the reply into six per-category lists, sorts them, and fills a
 * category column, a 14-per-page item grid and a page stepper. Clicking a category rebuilds the
 * grid with one ItemCell per item. Clicking a cell opens a TradeDialog whose BuyAction sends a
 * purchase (command 61) and reacts to the reply's status byte. Each request registers a handler
 * keyed by its command number before sending, and the handler removes itself after handling. The
 * window reports itself modal only once draw sees the data loaded.
 */
package app.shop2;

import app.audio.SoundEffects;
import app.digits.DecimalDigits;
import app.battle6.Fonts;
import app.game4.GameMain;
import app.ui.listener3.Clickable;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.data2.ColorUtil;
import app.ui3.ListItem;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import protocol.command.IntPairCommand3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class TradeWindow extends Sprite implements ViewListener {
   /**
    * Set by updateReady once the stock reply has been applied; isModal reports it.
    */
   private boolean ready;
   private final byte tabIndex0 = 0;
   private final byte tabIndex1 = 1;
   private final byte tabIndex2 = 2;
   private final byte tabIndex3 = 3;
   private final byte tabIndex4 = 4;
   private final byte tabIndex5 = 5;
   private ShopFlow owner;
   private Image title;
   private CategoryList categories;
   private ItemList items;
   private PageScroller scroller;
   private ShopData data;

   public TradeWindow(ShopFlow owner, int x, int y, int width, int height, int anchor) {
      this.setRect(x, y, width, height, anchor);
      this.owner = owner;
      this.title = this.loadImage("screen_title_shop_larger.png", 5);
      this.categories = new CategoryList(260, 272);
      this.items = new ItemList();
      this.scroller = new PageScroller(this.items);
      // Created last because its constructor sends the stock request at once using owner's shop
      // id; the reply later uses categories and items.
      this.data = new ShopData();
   }

   // binary insertion sort by getMaxHp(), equal values keep their order
   private Vector sortItems(Vector source) {
      // Builds a new Vector rather than sorting in place, and applyData swaps it into the array;
      // an empty source gives an empty result.
      Vector sorted = new Vector();
      if (!source.isEmpty()) {
         sorted.addElement(source.firstElement());
      }

      for(int index = 1; index < source.size(); ++index) {
         BaseStats item = (BaseStats) source.elementAt(index);
         int high = sorted.size() - 1;
         int mid = 0;
         int low = 0;
         boolean insertBefore = false;

         while(low <= high) {
            // Parses as (low + high) >> 1 because + binds tighter than >>.
            mid = low + high >> 1;
            BaseStats pivot = (BaseStats) sorted.elementAt(mid);
            if (item.getMaxHp() < pivot.getMaxHp()) {
               high = mid - 1;
               insertBefore = true;
            } else {
               low = mid + 1;
               insertBefore = false;
            }
         }

         // insertBefore holds the last comparison, so the item goes at mid if smaller than the
         // last pivot, else just after it. Example with max HP [3, 5] and item 4: mid 0, 4 is not
         // below 3 so low 1; mid 1, 4 < 5 so high 0 and insertBefore; result [3, 4, 5].
         if (insertBefore) {
            sorted.insertElementAt(source.elementAt(index), mid);
         } else {
            sorted.insertElementAt(source.elementAt(index), mid + 1);
         }
      }

      return sorted;
   }

   /**
    * Called by the stock reply handler after parsing. It sorts all six lists, refreshes the button
    * counts, then shows the selected (or first-time default) category so the grid fills without a
    * click.
    */
   private void applyData(ShopData shopData) {
      for(int index = 0; index < shopData.categories.length; ++index) {
         shopData.categories[index] = this.sortItems(shopData.categories[index]);
      }

      this.categories.updateCounts(shopData);
      this.categories.selectDefault();
   }

   /**
    * Polled from draw; it flips ready once and never clears it.
    */
   private void updateReady() {
      if (!this.ready && this.data != null && this.data.loaded) {
         this.ready = true;
      }

   }

   /**
    * Hit-tests scroller, then categories, then items, and forwards only to the first that contains
    * the point, so the scroller wins where areas overlap.
    */
   public void press(int x, int y) {
      if (this.scroller.isInside(x, y)) {
         this.scroller.press(x, y);
      } else if (this.categories.isInside(x, y)) {
         this.categories.press(x, y);
      } else if (this.items.isInside(x, y)) {
         this.items.press(x, y);
      }

   }

   /**
    * Layout is redone every frame. The grid sits 8 right of the category column and the stepper 8
    * below it, so categories must be placed before the others read its edges.
    */
   public void draw(Graphics g) {
      g.drawImageAligned(this.title, this.getLeft() + 128, this.getTop() + 54, 3);
      this.categories.place(this.getLeft(), this.getTop() + 112, 20);
      this.categories.draw(g);
      this.items.place(this.categories.getRight() + 8, this.getTop() + 112, 20);
      this.items.draw(g);
      this.scroller.place(this.categories.getPosX() - 8, this.categories.getBottom() + 8, 17);
      this.scroller.draw(g);
      this.updateReady();
   }

   /**
    * Unlike press, release goes to all three children whatever the position, so a child pressed
    * earlier still receives it.
    */
   public void release(int x, int y) {
      this.scroller.release(x, y);
      this.categories.release(x, y);
      this.items.release(x, y);
   }

   public void onReleased(int x, int y) {
      this.scroller.onReleased(x, y);
      this.categories.onReleased(x, y);
      this.items.onReleased(x, y);
   }

   public boolean isModal() {
      return this.ready;
   }

   protected void onDetach() {
      if (this.categories != null) {
         this.categories.dispose();
      }

      if (this.items != null) {
         this.items.dispose();
      }

   }

   /**
    * Stepper whose minus and plus actions page the item grid; with no target it reports page 0 of
    * 1.
    */
   private class PageScroller extends Stepper {
      private PagedList target;

      public PageScroller(PagedList target) {
         super(200);
         this.target = target;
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

      protected int getCurrentIndex() {
         return this.target == null ? 0 : this.target.getPageIndex();
      }

      protected int getTotal() {
         return this.target == null ? 1 : this.target.getPageCount();
      }
   }

   /**
    * Paged grid of ItemCells, 680 by 328, with 14 cells per page.
    */
   public class ItemList extends PagedList {
      public ItemList() {
         this(0, 0, 20);
      }

      public ItemList(int x, int y, int anchor) {
         super(x, y, 680, 328, anchor);
      }

      /**
       * Receives the clicked cell and opens a TradeDialog for its item at the window's position,
       * with a BuyAction bound to the same item, pushed as a new screen.
       */
      protected void drawBackground(Clickable clicked) {
         BaseStats stats = clicked.getSelectedItem();
         TradeDialog dialog = new TradeDialog(stats, TradeWindow.this.getPosX(), TradeWindow.this.getPosY(), 368, 3);
         dialog.setListener(new BuyAction(stats));
         GameMain.pushScreen(dialog);
      }

      /**
       * Removes the first cell whose item is the same object as stats (identity, not equality),
       * and does nothing if none matches. Only the grid changes, so the item reappears when its
       * category is shown again.
       */
      public void selectItem(BaseStats stats) {
         for(int index = 0; index < this.getItemCount(); ++index) {
            ItemCell cell = (ItemCell)this.getItem(index);
            if (cell.getSelectedItem() == stats) {
               this.removeItem((Sprite)cell);
               break;
            }
         }

      }

      protected int getPageSize() {
         return 14;
      }
   }

   /**
    * Parsed stock of one shop: the header name and record count, plus six Vectors of BaseStats
    * indexed like the CategoryButtons. Lists 0–4 are filled by type and list 5 holds every item.
    * Constructing it sends the stock request.
    */
   private class ShopData {
      public String name;
      public int count;
      /**
       * Set only after a reply has been parsed and applied without an exception.
       */
      public boolean loaded;
      public Vector[] categories = new Vector[6];

      public ShopData() {
         for(int index = 0; index < this.categories.length; ++index) {
            this.categories[index] = new Vector();
         }

         this.requestItems();
      }

      /**
       * Registers the reply handler before sending; the payload is only the owner's shop id as an
       * int.
       */
      private void requestItems() {
         GameMain.screenFont.registerHandler(new ItemsResponseHandler());

         try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ExtendedDataOutput writer = new ExtendedDataOutput(stream);
            writer.writeInt(TradeWindow.this.owner.getShopId());
            byte[] payload = stream.toByteArray();
            writer.close();
            stream.close();
            GameMain.screenFont.sendCommandWithData((byte)60, payload);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Handler for command 60, keyed by that number as a string. It parses the whole stock list
       * and then unregisters itself, even if parsing failed.
       */
      private class ItemsResponseHandler implements MessageHandler {
         public String prepare() {
            return String.valueOf(60);
         }

         public void handle(ByteArrayInputStream input) {
            try {
               ExtendedDataInput reader = new ExtendedDataInput(input);
               ShopData.this.name = reader.readUTF();
               // This header count also becomes the number shown on the sixth button in
               // updateCounts.
               ShopData.this.count = (int)reader.readByte();

               // Each record starts with these common fields in this order. Type-7 records add a
               // stats block after description, read inside the switch, so the reads must match
               // the sender's layout exactly.
               for(int index = 0; index < ShopData.this.count; ++index) {
                  int id = reader.readInt();
                  String itemName = reader.readUTF();
                  byte category = reader.readByte();
                  byte stock = reader.readByte();
                  int code = reader.readInt();
                  byte quality = reader.readByte();
                  byte bindType = reader.readByte();
                  // Masked with 255 so the level reads 0 to 255; the other byte fields stay
                  // signed.
                  int level = reader.readByte() & 255;
                  byte flag = reader.readByte();
                  String iconName = reader.readUTF();
                  int amount = reader.readInt();
                  String description = reader.readUTF();
                  BaseStats stats = null;
                  // The type byte picks the list. Types 1, 2 and 33 go to list 2; 3 and 9 to list
                  // 3; 7 to list 0 or 1 by its fire-resist byte; anything else to list 4.
                  switch(category) {
                  case 1:
                  case 2:
                  case 33:
                     stats = new BaseStats();
                     ShopData.this.categories[2].addElement(stats);
                     break;
                  case 3:
                  case 9:
                     stats = new BaseStats();
                     ShopData.this.categories[3].addElement(stats);
                     break;
                  case 7:
                     stats = new CharacterStats();
                     CharacterStats equipment = (CharacterStats)stats;
                     equipment.setLevel(reader.readByte());
                     equipment.setIceResist(reader.readByte());
                     equipment.setStars(reader.readByte());
                     equipment.setMoveSpeed(reader.readShort());
                     equipment.setAttackSpeed(reader.readShort());
                     equipment.setHitRate(reader.readShort());
                     equipment.setDodgeRate(reader.readShort());
                     equipment.setMinAttack(reader.readShort());
                     equipment.setMaxAttack(reader.readShort());
                     equipment.setDefense(reader.readShort());
                     equipment.setAccuracy(reader.readShort());
                     equipment.setEvasion(reader.readShort());
                     equipment.setCritRate(reader.readShort());
                     equipment.setCritDamage(reader.readShort());
                     equipment.setSpeed(reader.readShort());
                     equipment.setLuck(reader.readShort());
                     equipment.setResistance(reader.readShort());
                     equipment.setFireResist(reader.readByte());
                     // A fire-resist value of 1–9 goes to list 0 and 10–23 to list 1; any other
                     // value leaves the item only in list 5.
                     switch(equipment.getFireResist()) {
                     case 1:
                     case 2:
                     case 3:
                     case 4:
                     case 5:
                     case 6:
                     case 7:
                     case 8:
                     case 9:
                        ShopData.this.categories[0].addElement(equipment);
                        break;
                     case 10:
                     case 11:
                     case 12:
                     case 13:
                     case 14:
                     case 15:
                     case 16:
                     case 17:
                     case 18:
                     case 19:
                     case 20:
                     case 21:
                     case 22:
                     case 23:
                        ShopData.this.categories[1].addElement(equipment);
                     }
                     break;
                  default:
                     stats = new BaseStats();
                     ShopData.this.categories[4].addElement(stats);
                  }

                  // Every switch branch creates stats, so each record is filled and added to list
                  // 5. id kept via setMp is later sent back as the item id when buying; amount via
                  // setSp is the price ItemCell shows. Stock fills both max exp and base attack,
                  // which the buy reply overwrites.
                  if (stats != null) {
                     stats.setMp(id);
                     stats.setName(itemName);
                     stats.setSex(category);
                     stats.setMaxExp((int)stock);
                     stats.setBaseAtk((int)stock);
                     stats.setIconId(code);
                     stats.setStar(quality);
                     stats.setLocked(bindType);
                     stats.setBaseDef(level);
                     stats.setSp(amount);
                     stats.setDescription(description);
                     stats.setRank(flag);
                     // getText later supplies the name in the purchase message.
                     stats.setText(iconName);
                     stats.loadFont();
                     ShopData.this.categories[5].addElement(stats);
                  }
               }

               reader.close();
               // applyData runs before loaded is set, so ready turns true only after the lists are
               // sorted and the grid is filled.
               TradeWindow.this.applyData(ShopData.this);
               ShopData.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }
   }

   /**
    * Grid cell showing a LevelCard with a PriceLabel 8 below it; selection, press and enabled
    * state all live in the card.
    */
   private class ItemCell extends ListItem implements Clickable {
      private LevelCard panel = new LevelCard();
      private TradeWindow.ItemCell.PriceLabel price = new TradeWindow.ItemCell.PriceLabel();

      /**
       * Height is card height + 8 + price height, e.g. 100 + 8 + 24 = 132, and width is the
       * card's. It is measured before setItem, so the price width never widens the cell.
       */
      public ItemCell() {
         int x = this.posX;
         int y = this.posY;
         int width = this.panel.getWidth();
         int height = this.panel.getHeight() + 8;
         this.setRect(x, y, width, height + this.price.getHeight(), this.alignment);
      }

      public void open() {
         this.panel.open();
      }

      /**
       * Binds the card and sets the price from getSp, the amount parsed from the stock reply.
       */
      public void setItem(BaseStats stats) {
         this.panel.bind(stats);
         this.price.setPrice(stats.getSp());
      }

      public void draw(Graphics g) {
         this.panel.place(this.getPosX(), this.getTop(), 17);
         this.panel.draw(g);
         this.price.place(this.panel.getPosX(), this.panel.getBottom() + 8, 17);
         this.price.draw(g);
      }

      public void setEnabled(boolean selected) {
         this.panel.setEnabled(selected);
      }

      public void close() {
         this.panel.close();
      }

      public void setPressed(boolean pressed) {
         this.panel.setPressed(pressed);
      }

      public boolean isReady() {
         return this.panel.isReady();
      }

      public BaseStats getSelectedItem() {
         return this.panel.getSelectedItem();
      }

      protected void onDetach() {
         if (this.panel != null) {
            this.panel.dispose();
         }

         if (this.price != null) {
            this.price.dispose();
         }

      }

      public boolean isEnabled() {
         return this.panel.isEnabled();
      }

      /**
       * Money icon followed by the price digits; the height is fixed at 24 and the width is 0
       * until setPrice.
       */
      private class PriceLabel extends Sprite {
         private DecimalDigits text;
         private Image icon = this.loadImage("icon_money.png", 6);

         public PriceLabel() {
            this.setRect(this.posX, this.posY, 0, 24, this.alignment);
         }

         /**
          * Rebuilds the digits and sets width to icon width + 4 + digit width, e.g. 20 + 4 + 36 =
          * 60, keeping position and height.
          */
         public void setPrice(int amount) {
            this.text = new DecimalDigits(String.valueOf(amount));
            int x = this.posX;
            int y = this.posY;
            int iconSpace = this.icon.getWidth() + 4;
            this.setRect(x, y, iconSpace + this.text.getWidth(), this.getHeight(), this.alignment);
         }

         /**
          * Draws nothing until setPrice has created the digits; the icon goes at the left edge and
          * the digits at the right edge.
          */
         public void draw(Graphics g) {
            if (this.text != null) {
               g.drawImageAligned(this.icon, this.getLeft(), this.getPosY(), 6);
               this.text.place(this.getRight(), this.getPosY(), 10);
               this.text.draw(g);
            }

         }

         protected void onDetach() {
            if (this.text != null) {
               this.text.dispose();
            }

         }
      }
   }

   /**
    * TradeDialog listener for one item: onItemChanged opens its info screen and onIndexChanged
    * buys the given quantity.
    */
   private class BuyAction implements IndexedListener {
      private BaseStats item;

      public BuyAction(BaseStats item) {
         this.item = item;
      }

      public void onItemChanged(BaseStats stats) {
         // The info request carries the shop id and the item id stored through setMp.
         GameMain.pushScreen(new ItemInfoScreen(new IntPairCommand3(TradeWindow.this.owner.getShopId(), stats.getMp())));
      }

      /**
       * Shows a wait screen, registers the reply handler, then sends command 61. The payload is
       * shop id, item id from getMp, quantity as a byte and a trailing 0 byte; BuyResponseHandler
       * hides the wait screen.
       */
      public void onIndexChanged(int quantity) {
         SoundEffects.playSound((byte)4, 1);

         try {
            Fonts.showWaitScreen();
            GameMain.screenFont.registerHandler(new BuyResponseHandler(this.item, quantity));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ExtendedDataOutput writer = new ExtendedDataOutput(stream);
            writer.writeInt(TradeWindow.this.owner.getShopId());
            writer.writeInt(this.item.getMp());
            writer.writeByte(quantity);
            writer.writeByte(0);
            byte[] payload = stream.toByteArray();
            stream.close();
            writer.close();
            GameMain.screenFont.sendCommandWithData((byte)61, payload);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Handler for the purchase reply; it keeps its own item and quantity so the stock update and
       * message match what was sent.
       */
      private class BuyResponseHandler implements MessageHandler {
         private BaseStats item;
         private int quantity;

         public BuyResponseHandler(BaseStats item, int quantity) {
            this.item = item;
            this.quantity = quantity;
         }

         public String prepare() {
            return String.valueOf(61);
         }

         public void handle(ByteArrayInputStream input) {
            try {
               // The wait screen is dismissed before any read that could throw.
               Fonts.hideWaitScreen();
               ExtendedDataInput reader = new ExtendedDataInput(input);
               // Status 0 succeeds and carries the remaining stock, and status 6 also removes the
               // cell. The other listed codes only play a sound and/or show a message; unlisted
               // codes are ignored.
               switch(reader.readByte()) {
               case 0:
                  SoundEffects.playSound((byte)6, 1);
                  GameState.sync();
                  byte remaining = reader.readByte();
                  System.out.println("9999999999999999    " + remaining);
                  // remaining replaces both stock fields set at parse time; at zero or below, the
                  // cell leaves the grid.
                  this.item.setMaxExp((int)remaining);
                  this.item.setBaseAtk((int)remaining);
                  if (remaining <= 0) {
                     TradeWindow.this.items.selectItem(this.item);
                  }

                  // The message is the item's getText name wrapped in color markers from ColorUtil
                  // (chosen by its type and quality), followed by × and the bought quantity.
                  Fonts.broadcastMessage((new StringBuffer()).append("获得" + '¤' + "ffffff").append("『" + '¤' + ColorUtil.getColorHex(this.item.getSex(), this.item.getStar())).append(this.item.getText()).append('¤' + "ffffff").append("』×").append(this.quantity).toString(), 2);
                  break;
               case 1:
                  Fonts.broadcastMessage("目标人物不存在", 1);
                  break;
               case 2:
                  SoundEffects.playSound((byte)0, 1);
                  Fonts.broadcastMessage("东西塞不下啦，记得及时扩充背包哟！", 2);
                  break;
               case 3:
                  SoundEffects.playSound((byte)0, 1);
                  Fonts.broadcastMessage("您的金钱不足", 2);
                  break;
               case 4:
                  Fonts.broadcastMessage("距离太远", 1);
                  break;
               case 5:
                  Fonts.broadcastMessage("无商店功能", 1);
                  break;
               case 6:
                  TradeWindow.this.items.selectItem(this.item);
                  Fonts.broadcastMessage("商品不存在", 1);
                  break;
               default:
                  break;
               case 7:
                  Fonts.broadcastMessage("数量错误", 1);
                  break;
               case 8:
                  Fonts.broadcastMessage("添加道具失败", 1);
                  break;
               case 9:
                  SoundEffects.playSound((byte)0, 1);
                  Fonts.broadcastMessage("您的宝石不够了，充值送宝石哦！", 2);
               }

               reader.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Runs after the catch, so the handler is removed even if the reply could not be read.
            GameMain.screenFont.unregisterHandler(this.prepare());
         }
      }
   }

   /**
    * Label button bound to one ShopData list index.
    */
   private class CategoryButton extends LabelButton {
      private int index;

      public CategoryButton(Font font, String label, int index) {
         super(font, label);
         this.index = index;
      }

      /**
       * Rebuilds the grid from scratch, replacing all previous cells with one new ItemCell per
       * item in this button's list, in sorted order. Cells removed by selectItem come back here
       * because the list itself is unchanged.
       */
      public void showCategory() {
         TradeWindow.this.items.clearItems();
         Vector source = TradeWindow.this.data.categories[this.index];
         Vector cells = new Vector();

         for(int position = 0; position < source.size(); ++position) {
            BaseStats stats = (BaseStats)source.elementAt(position);
            TradeWindow.ItemCell cell = TradeWindow.this.new ItemCell();
            cell.setItem(stats);
            cells.addElement(cell);
         }

         TradeWindow.this.items.setItems(cells);
      }
   }

   /**
    * Column of the six category buttons that tracks the selected one and switches the grid on
    * release.
    */
   private class CategoryList extends ListSprite {
      private TradeWindow.CategoryButton selected;

      public CategoryList(int width, int height) {
         super(0, 0, width, height, 20);
         // Buttons are added in index order 0–5, so getItem(i) in updateCounts is button i; the
         // last label, 全部, shows list 5.
         String[] labels = new String[]{"武器", "防具", "消耗品", "材料", "特殊", "全部"};
         Font font = Font.createFont(0, 1, 22);
         super.draw(TradeWindow.this.new CategoryButton(font, labels[0], 0));
         super.draw(TradeWindow.this.new CategoryButton(font, labels[1], 1));
         super.draw(TradeWindow.this.new CategoryButton(font, labels[2], 2));
         super.draw(TradeWindow.this.new CategoryButton(font, labels[3], 3));
         super.draw(TradeWindow.this.new CategoryButton(font, labels[4], 4));
         super.draw(TradeWindow.this.new CategoryButton(font, labels[5], 5));
      }

      /**
       * While isScrolling() is true, marks the button returned by setCount(x, y) as pressed.
       */
      public void press(int x, int y) {
         super.press(x, y);
         if (this.isScrolling()) {
            TradeWindow.CategoryButton button = (TradeWindow.CategoryButton)this.setCount(x, y);
            if (button != null) {
               button.setPressed(true);
            }
         }

      }

      /**
       * Buttons 0–4 show their list sizes, while button 5 shows the header record count rather
       * than list 5's size.
       */
      public void updateCounts(TradeWindow.ShopData shopData) {
         ((TradeWindow.CategoryButton)this.getItem(0)).setCount(shopData.categories[0].size(), 0);
         ((TradeWindow.CategoryButton)this.getItem(1)).setCount(shopData.categories[1].size(), 0);
         ((TradeWindow.CategoryButton)this.getItem(2)).setCount(shopData.categories[2].size(), 0);
         ((TradeWindow.CategoryButton)this.getItem(3)).setCount(shopData.categories[3].size(), 0);
         ((TradeWindow.CategoryButton)this.getItem(4)).setCount(shopData.categories[4].size(), 0);
         ((TradeWindow.CategoryButton)this.getItem(5)).setCount(shopData.count, 0);
      }

      public void release(int x, int y) {
         super.release(x, y);
         // When setHGap(y) is false, releasing on an enabled button other than the current one
         // deselects the old button, selects the new one and shows its category. Releasing the
         // current one again does not rebuild the grid.
         if (!this.setHGap(y)) {
            TradeWindow.CategoryButton button = (TradeWindow.CategoryButton)this.setCount(x, y);
            if (button != null && button.isEnabled() && this.selected != button) {
               if (this.selected != null) {
                  this.selected.setPressed(false);
                  this.selected.setSelected(false);
               }

               button.setSelected(true);
               this.selected = button;
               this.selected.showCategory();
            }
         }

         // Every button returned by clear() is then unpressed, whichever branch ran.
         Vector buttons = this.clear();
         int size = buttons.size();

         for(int index = 0; index < size; ++index) {
            ((TradeWindow.CategoryButton)buttons.elementAt(index)).setPressed(false);
         }

      }

      public void onReleased(int x, int y) {
         super.onReleased(x, y);
         // When setHGap(y) is true, only the selected button is unpressed.
         if (this.setHGap(y) && this.selected != null) {
            this.selected.setPressed(false);
         }

      }

      /**
       * The first call takes getItems() as the selected button; every call then re-shows the
       * selected category, so a later data load refills the grid with the current choice.
       */
      public void selectDefault() {
         if (this.selected == null) {
            this.selected = (TradeWindow.CategoryButton)this.getItems();
            this.selected.setSelected(true);
         }

         this.selected.showCategory();
      }
   }
}
