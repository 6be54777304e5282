/*
 * Shows the items that can be redeemed, split into category tabs beside a scrolling grid, and runs
 * the redeem exchange with the server. Building the screen creates an InventoryLoader, which
 * registers a reply handler and sends a query. The reply is parsed into six shared item vectors,
 * and the tab counts and grid are then filled from them. Tapping a grid cell opens RedeemDialog,
 * and its redeem button opens a confirmation that sends a request. On success the reply handler
 * removes that item from the grid and every vector and recounts the tabs. The outer `loaded` flag,
 * set during drawing once the loader has finished, makes the screen modal and turns on the
 * empty-grid message.
 */
package app.consign;

import app.quest.BaseQuestScreen;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import game.ui.panel.ItemInfoScreen;
import protocol.command.IntCommand16;
import game.ui.panel2.RechargeScreen;
import shop.auction.RedemptionItemView;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.LabelButton;
import app.ui.MenuButton;
import app.ui.StarRating;
import app.data2.ColorUtil;
import app.model.MediaItem;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import ui.panel.AnimationList;
import ui.panel.MoneyLabel;
import app.ui.widget.button.ButtonBase;
import game.state.GameState;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.audio.SoundEffects;
import app.game2.TimedBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

import app.engine.Component;
import app.engine.GameCanvas;

/**
 * Routes pointer input to its three children and lays them out again on every frame; the nested
 * classes reach back into its fields for the inventory, the grid and the selected category.
 */
public class RedeemScreen extends Sprite implements ViewListener {
   /**
    * Used as the command id for both the query and the redeem request. Both reply handlers
    * register under the decimal string of this same value, and each one unregisters itself once it
    * has handled its reply.
    */
   private static final int ITEM_ID = 0x21;

   /**
    * Sent with ITEM_ID as the single value of the opening query; a redeem request sends a byte of
    * 1 instead.
    */
   private static final byte CMD_QUERY = 0x00;

   /**
    * The category constants index both InventoryLoader.itemLists and the tab list, so a tab's
    * index equals its category; CAT_COUNT sizes both.
    */
   private static final int CAT_WEAPON = 0;
   private static final int CAT_ARMOR = 1;
   private static final int CAT_CONSUME = 2;
   private static final int CAT_MATERIAL = 3;
   private static final int CAT_SPECIAL = 4;
   /**
    * CAT_ALL holds every parsed item in addition to that item's own category list, so each item
    * sits in two vectors.
    */
   private static final int CAT_ALL = 5;
   private static final int CAT_COUNT = 6;

   /**
    * Status codes read from the second byte of a redeem reply; any other value is ignored.
    */
   private static final int RSP_SUCCESS = 0;
   private static final int RSP_ERROR = 1;
   private static final int RSP_NO_STONE = 2;
   private static final int RSP_FULL = 3;

   private Image background;
   private CategoryTabs categoryTabs;
   private ItemGridPanel itemGrid;
   private InventoryLoader inventory;
   private ButtonList infoBar;
   /**
    * Set only by checkLoaded during draw, after the loader's own flag turns true, so it lags the
    * reply by at most one frame.
    */
   private boolean loaded;
   private Refreshable parent;
   private int selectedCategory = CAT_ALL;

   /**
    * The inventory is created last because its constructor sends the query at once, and the reply
    * handler needs categoryTabs and itemGrid to exist already.
    */
   public RedeemScreen(Refreshable parent, int x, int y, int w, int h, int anchor) {
      setRect(x, y, w, h, anchor);
      this.parent = parent;
      this.background = loadImage("screen_title_redemption_larger.png", 5);
      this.categoryTabs = new CategoryTabs(260, 320);
      this.itemGrid = new ItemGridPanel(680, 328);
      this.infoBar = new ButtonList();
      this.inventory = new InventoryLoader();
   }

   /**
    * Updates tab counts and fills the grid from the current category, then selectTab(CAT_ALL) runs
    * CategoryTab.select, which plays a sound, sets selectedCategory to CAT_ALL and refills the
    * grid. So after a load the grid always ends on the CAT_ALL list, whatever category was chosen
    * before.
    */
   private void refreshInventory(InventoryLoader inventory) {
      this.categoryTabs.updateCounts(inventory);
      this.itemGrid.setItems(inventory.itemLists[this.selectedCategory]);
      this.categoryTabs.selectTab(CAT_ALL);
   }

   /**
    * One-way latch: once true it is never cleared, even if the inventory is later changed by
    * redeeming.
    */
   private void checkLoaded() {
      if (!this.loaded && this.inventory != null && this.inventory.loaded) {
         this.loaded = true;
      }
   }

   /**
    * Gives the tab label for a category; any value outside 0..5 yields an empty string.
    */
   private String categoryName(int category) {
      String name;
      switch (category) {
         case CAT_WEAPON:
            name = "武器";
            break;
         case CAT_ARMOR:
            name = "防具";
            break;
         case CAT_CONSUME:
            name = "消耗品";
            break;
         case CAT_MATERIAL:
            name = "材料";
            break;
         case CAT_SPECIAL:
            name = "特殊";
            break;
         case CAT_ALL:
            name = "全部";
            break;
         default:
            name = "";
      }

      return name;
   }

   /**
    * Only the first child containing the point gets the press, checked in the order tabs, grid,
    * info bar.
    */
   public void press(int x, int y) {
      if (this.categoryTabs.isInside(x, y)) {
         this.categoryTabs.press(x, y);
      } else if (this.itemGrid.isInside(x, y)) {
         this.itemGrid.press(x, y);
      } else if (this.infoBar.isInside(x, y)) {
         this.infoBar.press(x, y);
      }
   }

   /**
    * The grid is placed at categoryTabs.getRight(), so the tabs must be placed before it on each
    * frame for the grid to follow them.
    */
   public void draw(Graphics g) {
      g.drawImageAligned(this.background, this.getLeft() + 128, this.getTop() + 54, Graphics.HCENTER | Graphics.VCENTER);
      this.infoBar.place(this.getRight() - 16, this.getTop() + 96, Graphics.BOTTOM | Graphics.RIGHT);
      this.infoBar.draw(g);
      this.categoryTabs.place(this.getLeft(), this.getTop() + 112, Graphics.TOP | Graphics.LEFT);
      this.categoryTabs.draw(g);
      this.itemGrid.place(this.categoryTabs.getRight(), this.getTop() + 112, Graphics.TOP | Graphics.LEFT);
      this.itemGrid.draw(g);
      this.checkLoaded();
   }

   /**
    * Release goes to every child whatever the position, so a child that was pressed can clear its
    * pressed state even when the pointer moved off it.
    */
   public void release(int x, int y) {
      this.categoryTabs.release(x, y);
      this.itemGrid.release(x, y);
      this.infoBar.release(x, y);
   }

   /**
    * Unlike release, this is not forwarded to the info bar.
    */
   public void onReleased(int x, int y) {
      this.categoryTabs.onReleased(x, y);
      this.itemGrid.onReleased(x, y);
   }

   /**
    * Turns true only after the first inventory reply has been parsed successfully.
    */
   public boolean isModal() {
      return this.loaded;
   }

   protected void onDetach() {
      if (this.categoryTabs != null) {
         this.categoryTabs.dispose();
      }

      if (this.itemGrid != null) {
         this.itemGrid.dispose();
      }

      if (this.infoBar != null) {
         this.infoBar.dispose();
      }

   }

   /**
    * Owns the category vectors and the query exchange; the query is sent from the constructor, so
    * each instance asks the server once.
    */
   private class InventoryLoader {
      public boolean loaded;
      /**
       * Each vector is created before the handler is registered, so a reply can never find a null
       * slot.
       */
      public Vector[] itemLists = new Vector[CAT_COUNT];

      public InventoryLoader() {
         for(int i = 0; i < this.itemLists.length; ++i) {
            this.itemLists[i] = new Vector();
         }

         try {
            // The handler is registered before the command is sent so the reply cannot arrive with
            // no listener; if either call throws, the trace is printed and `loaded` stays false.
            GameMain.screenFont.registerHandler(new InventoryResponseHandler());
            GameMain.screenFont.sendCommandWithValue((byte) RedeemScreen.ITEM_ID, RedeemScreen.CMD_QUERY);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Removes the item from all six vectors, which covers both its category list and CAT_ALL.
       */
      public void removeItem(MediaItem item) {
         for(int i = 0; i < this.itemLists.length; ++i) {
            this.itemLists[i].remove(item);
         }

      }

      private class InventoryResponseHandler implements MessageHandler {
         public String prepare() {
            return String.valueOf(0x21);
         }

         /**
          * After the skipped lead byte and the record count, each record is a fixed sequence of
          * fields read in wire order; type 7 records carry an extra stats block in the middle, so
          * any change to the field order misaligns every later record.
          */
         public void handle(ByteArrayInputStream stream) {
            try {
               ExtendedDataInput input = new ExtendedDataInput(stream);
               // leading byte is skipped, then the number of item records follows
               input.readByte();
               int count = input.readInt();

               for (int i = 0; i < count; i++) {
                  int itemId = input.readInt();
                  String itemName = input.readUTF();
                  int cost = input.readInt();
                  long flags = input.readLong();
                  String text = input.readUTF();
                  String description = input.readUTF();
                  byte type = input.readByte();
                  // Masking with 255 makes the byte unsigned, so a wire byte of -1 becomes 255;
                  // weaponType below is read the same way.
                  int rarity = input.readByte() & 255;
                  byte flag5 = input.readByte();
                  int price = input.readInt();
                  byte damageType = input.readByte();
                  byte minDamage = input.readByte();
                  // Read and discarded so the stream stays aligned with the record layout.
                  input.readShort();
                  int weaponType = input.readByte() & 255;
                  byte star = input.readByte();
                  String path = input.readUTF();
                  byte flag3 = input.readByte();
                  BaseStats stats = null;
                  MediaItem item = null;
                  // Types 1, 2 and 0x21 go to consumables, 3 and 9 to materials, 7 to weapon or
                  // armour, and any other type to special.
                  switch (type) {
                     case 1:
                     case 2:
                     case 0x21:
                        stats = new BaseStats();
                        item = new MediaItem(stats);
                        InventoryLoader.this.itemLists[CAT_CONSUME].addElement(item);
                        break;
                     case 3:
                     case 9:
                        stats = new BaseStats();
                        item = new MediaItem(stats);
                        InventoryLoader.this.itemLists[CAT_MATERIAL].addElement(item);
                        break;
                     case 7:
                        // equipment records carry an extra block of stats
                        stats = new CharacterStats();
                        CharacterStats character = (CharacterStats) stats;
                        // These reads must keep this exact order and these widths, since they
                        // consume the middle of the record before the common fields that follow in
                        // the stream.
                        character.setIceResist(input.readByte());
                        character.setStars(input.readByte());
                        character.setMoveSpeed(input.readShort());
                        character.setAttackSpeed(input.readShort());
                        character.setHitRate(input.readShort());
                        character.setDodgeRate(input.readShort());
                        character.setMinAttack(input.readShort());

                        character.setMaxAttack(input.readShort());
                        character.setDefense(input.readShort());
                        character.setAccuracy(input.readShort());
                        character.setEvasion(input.readShort());
                        character.setCritRate(input.readShort());

                        character.setCritDamage(input.readShort());
                        character.setSpeed(input.readShort());
                        character.setLuck(input.readShort());
                        character.setResistance(input.readShort());
                        character.setFireResist(input.readByte());

                        character.setMagicAttack(input.readShort());
                        character.setMagicDefense(input.readShort());

                        // The byte just stored by setFireResist picks the list: 1 to 9 gives a
                        // weapon, while any other value, including 0 or a negative byte, gives
                        // armour.
                        switch (character.getFireResist()) {
                           case 1:
                           case 2:
                           case 3:
                           case 4:
                           case 5:
                           case 6:
                           case 7:
                           case 8:
                           case 9:
                              item = new MediaItem(character);
                              InventoryLoader.this.itemLists[CAT_WEAPON].addElement(item);
                              break;
                           default:
                              item = new MediaItem(character);
                              InventoryLoader.this.itemLists[CAT_ARMOR].addElement(item);
                        }
                        break;
                     default:
                        stats = new BaseStats();
                        item = new MediaItem(stats);
                        InventoryLoader.this.itemLists[CAT_SPECIAL].addElement(item);
                  }

                  // Every branch of the switch assigns both stats and item, so this block runs for
                  // each record and copies the shared fields into the stats object.
                  if (stats != null) {
                     stats.setMp(itemId);
                     stats.setText(text);
                     stats.setName(description);
                     stats.setRank(type);
                     stats.setSex((byte) rarity);
                     stats.setMaxHp(flag5);
                     stats.setHp(price);
                     stats.setStar(damageType);
                     stats.setSp(minDamage);
                     stats.setMaxSp(cost);
                     stats.setBaseAtk(weaponType);
                     stats.setMaxExp(star);
                     stats.setDescription(path);
                     stats.setBaseDef(flag3);
                     stats.loadFont();
                     if (item != null) {
                        item.setTitle(itemName);
                        // The count is set to the record's cost, and that value is what the
                        // confirm title and CargoPriceRow later show as the price.
                        item.setCount(cost);
                        item.setDuration(flags);
                        // The same instance added to the category list is added here, so removal
                        // by identity works on both lists.
                        InventoryLoader.this.itemLists[CAT_ALL].addElement(item);
                     }
                  }
               }

               // The refresh and the loaded flag come only after all records are read; if parsing
               // throws, neither happens, and the vectors keep whatever records were parsed before
               // the failure.
               input.close();
               refreshInventory(InventoryLoader.this);
               InventoryLoader.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Outside the try, so the handler is unregistered even when parsing failed.
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }
   }

   /**
    * The scrolling cell list; pressing a cell and releasing it with a normal state opens the
    * redeem dialog for that cell's item.
    */
   private class ItemGrid extends ScrollPanel {
      private RedemptionItemView selectedCell;
      private TimedBar highlight;

      public ItemGrid(int w, int h) {
         super(w, h);
         this.setVGap(8);
         this.setSelected(true);
         // The TimedBar works as the scroll indicator, sized to six sevenths of the grid height,
         // and start() is called whenever the grid scrolls.
         this.highlight = new TimedBar(this.getHeight() * 6 / 7);
      }

      /**
       * The cell lookup uses only the pointer position, so the loop settles on its first pass:
       * either the cell under the point is marked pressed and remembered, or nothing is.
       */
      public void press(int x, int y) {
         super.press(x, y);
         if (this.isInside(x, y)) {
            int count = this.onCloseClick();

            for(int i = 0; i < count; ++i) {
               RedemptionItemView cell = (RedemptionItemView) this.itemAt(x, y);
               if (cell != null) {
                  cell.setPressed(true);
                  this.selectedCell = cell;
                  break;
               }
            }
         }

      }

      /**
       * Matches by reference on the bound MediaItem and removes only the first matching cell.
       */
      public void removeItem(MediaItem item) {
         if (!this.isEmpty()) {
            for(int i = 0; i < this.onCloseClick(); ++i) {
               RedemptionItemView cell = (RedemptionItemView) this.getItem(i);
               if (cell != null && cell.getItem() != null && cell.getItem() == item) {
                  this.removeItem(cell);
                  break;
               }
            }

         }
      }

      /**
       * A non-empty grid gets the scroll indicator; an empty grid shows the "nothing to redeem"
       * text only after loading, so nothing appears while the query is still pending.
       */
      public void draw(Graphics g) {
         super.draw(g);
         if (!this.isEmpty()) {
            TimedBar scrollBar = this.highlight;
            scrollBar.place(this.getRight() + 8, this.getPosY(), Graphics.VCENTER | Graphics.LEFT);
            scrollBar.adjust(this.getTop(), this.onNormalClick().getTop(), this.getContentHeight(), this.getHeight(), this.getScrollOffset());
            scrollBar.draw(g);
         } else if (RedeemScreen.this.loaded) {
            g.setRgb(12632256);
            g.setFont(Fonts.fontSize20);
            // Subtracting half the line height centres the text vertically on the grid's centre.
            g.drawText("没有可以赎回的道具", this.getPosX(), this.getPosY() - (Fonts.fontSize20.getLineHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            g.setFont(GameCanvas.defaultFont);
         }

      }

      /**
       * The dialog opens only when the remembered cell reports getNormalImage() true; the cell's
       * pressed state is cleared either way.
       */
      public void release(int x, int y) {
         super.release(x, y);
         if (this.selectedCell != null) {
            if (this.selectedCell.getNormalImage()) {
               SoundEffects.playSound((byte)4, 1);
               if (this.selectedCell.getItem() != null) {
                  GameMain.pushScreen(new RedeemDialog(this.selectedCell.getItem()));
               }
            }

            this.selectedCell.setPressed(false);
         }

      }

      /**
       * A drag beyond the threshold unpresses the cell, so the later release does not treat the
       * drag as a tap.
       */
      public void onReleased(int x, int y) {
         super.onReleased(x, y);
         if (this.isScrolling()) {
            this.highlight.start();
         }

         if (this.isDragBeyond(y) && this.selectedCell != null) {
            this.selectedCell.setPressed(false);
         }

      }
   }

   /**
    * A tab bound to one category, labelled through categoryName.
    */
   private class CategoryTab extends LabelButton {
      private int category;

      public CategoryTab(int category) {
         super(Fonts.fontSize20, RedeemScreen.this.categoryName(category));
         this.category = category;
      }

      /**
       * Selecting a tab always refills the grid from the shared inventory vector, even if the same
       * category was already showing.
       */
      public void select() {
         SoundEffects.playSound((byte)4, 1);
         this.setSelected(true);
         RedeemScreen.this.selectedCategory = this.category;
         RedeemScreen.this.itemGrid.setItems(RedeemScreen.this.inventory.itemLists[RedeemScreen.this.selectedCategory]);
      }
   }

   /**
    * Builds one tab per category in a vertical list and keeps track of the single selected tab.
    */
   private class CategoryTabs extends Sprite {
      private ListSprite tabs;
      private CategoryTab selectedTab;

      public CategoryTabs(int w, int h) {
         // posX, posY and alignment are inherited fields that still hold their current values
         // here; only the size is meaningful at this point.
         this.setRect(posX, posY, w, h, alignment);
         this.tabs = new ListSprite(w, h);

         // Tabs are passed to the list in category order, and later code looks each one up by an
         // index equal to its category constant.
         for(int i = 0; i < CAT_COUNT; ++i) {
            this.tabs.draw(new CategoryTab(i));
         }

         // The starting CAT_ALL tab is only marked selected, without select(), so no sound plays
         // and the grid stays empty until the inventory arrives.
         if (!this.tabs.getScrollOffset()) {
            this.selectedTab = (CategoryTab)this.tabs.getItem(CAT_ALL);
            this.selectedTab.setSelected(true);
         }

      }

      /**
       * Ignores categories at or past the tab count; otherwise it deselects every tab, then
       * selects and activates the requested one.
       */
      public void selectTab(int category) {
         if (!this.tabs.getScrollOffset() && category < this.tabs.isScrollable()) {
            for(int i = 0; i < this.tabs.isScrollable(); ++i) {
               ((CategoryTab)this.tabs.getItem(i)).setSelected(false);
            }

            this.selectedTab = (CategoryTab)this.tabs.getItem(category);
            this.selectedTab.setSelected(true);
            this.selectedTab.select();
         }

      }

      /**
       * Relies on the tab list holding at least as many tabs as there are vectors, six of each
       * here.
       */
      public void updateCounts(InventoryLoader inventory) {
         for(int i = 0; i < inventory.itemLists.length; ++i) {
            ((CategoryTab)this.tabs.getItem(i)).setCount(inventory.itemLists[i].size(), 0);
         }

      }

      /**
       * Marks only the first tab under the point as pressed.
       */
      public void press(int x, int y) {
         if (this.tabs.isInside(x, y)) {
            this.tabs.press(x, y);
            int count = this.tabs.isScrollable();

            for(int i = 0; i < count; ++i) {
               CategoryTab tab = (CategoryTab)this.tabs.getItem(i);
               if (tab.isInside(x, y)) {
                  tab.setPressed(true);
                  break;
               }
            }

         }
      }

      public void draw(Graphics g) {
         this.tabs.place(this.getLeft(), this.getTop(), Graphics.TOP | Graphics.LEFT);
         this.tabs.draw(g);
      }

      /**
       * The first loop switches to a tab only if it is both in a normal state and under the
       * pointer, and re-releasing the current tab does not reload the grid. The second loop clears
       * every pressed flag and deselects all but the current tab.
       */
      public void release(int x, int y) {
         this.tabs.release(x, y);
         int count = this.tabs.isScrollable();

         int i;
         for(i = 0; i < count; ++i) {
            CategoryTab tab = (CategoryTab)this.tabs.getItem(i);
            if (tab.getNormalImage() && tab.isInside(x, y)) {
               if (this.selectedTab != tab) {
                  this.selectedTab = tab;
                  this.selectedTab.select();
               }
               break;
            }
         }

         for(i = 0; i < count; ++i) {
            CategoryTab tab = (CategoryTab)this.tabs.getItem(i);
            tab.setPressed(false);
            if (tab != this.selectedTab) {
               tab.setSelected(false);
            }
         }

      }

      public void onReleased(int x, int y) {
         this.tabs.onReleased(x, y);
      }
   }

   /**
    * A modal window pushed by the grid: item name and icon on the left, the price row on top, and
    * actions on the right.
    */
   private class RedeemDialog extends Component {
      private ItemPanel window;

      public RedeemDialog(MediaItem item) {
         // Centred on the screen, using half the screen width and height as the anchor point.
         this.window = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 368, Graphics.HCENTER | Graphics.VCENTER);
         this.window.setLeftPanel(new ItemInfoPanel(item));
         this.window.setRightPanel(new RedeemItemPanel(item));
         this.window.setTopPanel(new CargoPriceRow(item));
         this.window.addItem(new CloseButton());
      }

      /**
       * Also called from the confirm step, so confirming a redeem closes this dialog as well.
       */
      private void close() {
         GameMain.removeScreen(this);
      }

      public void onRemoved() {
         if (this.window != null) {
            this.window.dispose();
         }

      }

      public void press(int x, int y) {
         if (this.window.isInside(x, y)) {
            this.window.press(x, y);
         }

      }

      public void draw(Graphics g) {
         this.window.draw(g);
      }

      public void release(int x, int y) {
         this.window.release(x, y);
      }

      public void onReleased(int x, int y) {
         this.window.onReleased(x, y);
      }


      /**
       * Shows the item kind and level, the item's address text between two divider lines, and the
       * action buttons at the bottom.
       */
      public class RedeemItemPanel extends Sprite {
         private ImageLayer nameFrame;
         private TextLabel nameLabel;
         private ActionBar actionBar;
         private Image divider;
         private TextLabel countLabel;

         public RedeemItemPanel(MediaItem item) {
            this.setRect(posX, posY, RedeemDialog.this.window.getWidth(), 216, alignment);
            this.nameFrame = new ImageLayer(loadImage("name_strip.png", 5));
            this.nameLabel = new TextLabel(Font.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 24), ColorUtil.getItemKind(item.getType()) + " · " + "Lv" + item.getTimeout());
            this.nameLabel.setBaseColor(16777215);
            this.actionBar = new ActionBar(item);
            this.divider = loadImage("line9.png", 5);
            this.countLabel = new TextLabel(Fonts.fontSize20, "" + item.getAddress(), 448, 20);
            this.countLabel.setBaseColor(16777215);
         }

         public void press(int x, int y) {
            if (this.actionBar.isInside(x, y)) {
               this.actionBar.press(x, y);
            }

         }

         public void draw(Graphics g) {
            this.nameFrame.place(this.getLeft(), this.getTop(), Graphics.TOP | Graphics.LEFT);
            this.nameFrame.draw(g);
            this.nameLabel.place(this.nameFrame.getLeft() + 40, this.nameFrame.getPosY(), 6);
            this.nameLabel.draw(g);
            this.actionBar.place(this.getPosX(), this.getBottom(), Graphics.BOTTOM | Graphics.HCENTER);
            this.actionBar.draw(g);
            // The label is centred in the gap between the bottom of the name strip and the top of
            // the action bar, then moved up 4 pixels.
            this.countLabel.place(this.getPosX(), this.nameFrame.getBottom() + (this.actionBar.getTop() - this.nameFrame.getBottom() >> 1) - 4, 3);
            this.countLabel.draw(g);

            // Two dividers 40 pixels apart, the first 22 pixels below the label's top.
            for(int i = 0; i < 2; ++i) {
               g.drawImageAligned(this.divider, this.countLabel.getPosX(), this.countLabel.getTop() + 22 + i * 40, 3);
            }

         }

         public void release(int x, int y) {
            this.actionBar.release(x, y);
         }


         /**
          * A horizontal row of buttons; press remembers one button, and release fires it only if
          * it is still under the pointer.
          */
         public class ActionBar extends Sprite {
            private final int buttonWidth = 120;
            private ButtonBase selectedButton;
            private MediaItem item;
            private Vector buttons;

            public ActionBar(MediaItem item) {
               this.setRect(posX, posY, RedeemDialog.this.window.getWidth(), 64, alignment);
               this.item = item;
               this.buttons = new Vector();
               this.buttons.addElement(new InfoButton());
               this.buttons.addElement(new RedeemButton());
            }

            public void press(int x, int y) {
               int count = this.buttons.size();

               for(int i = 0; i < count; ++i) {
                  ButtonBase button = (ButtonBase)this.buttons.elementAt(i);
                  if (button.isInside(x, y)) {
                     button.setSelected(true);
                     this.selectedButton = button;
                     break;
                  }
               }

            }

            public void draw(Graphics g) {
               int count = this.buttons.size();

               for(int i = 0; i < count; ++i) {
                  ButtonBase button = (ButtonBase)this.buttons.elementAt(i);
                  // The row of buttons is centred on posX. With two buttons the first is placed at
                  // posX - 120 + 60 = posX - 60 and the second at posX + 60.
                  button.place(this.getPosX() - (count * 120 >> 1) + 60 + i * 120, this.getPosY(), 3);
                  button.draw(g);
               }

            }

            /**
             * onClaim fires only when onNormalClick() is true and the pointer is still inside; the
             * button is deselected in every case.
             */
            public void release(int x, int y) {
               if (this.selectedButton != null) {
                  if (this.selectedButton.onNormalClick()) {
                     if (this.selectedButton.isInside(x, y)) {
                        this.selectedButton.onClaim();
                     }
                  }

                  this.selectedButton.setSelected(false);
               }

            }


            private class RedeemButton extends MenuButton {
               public void onClaim() {
                  SoundEffects.playSound((byte)4, 1);
                  // Redeeming always goes through a confirmation step before any request is sent.
                  GameMain.pushScreen(new RedeemConfirmDialog(ActionBar.this.item));
               }

               public Image createIcon() {
                  return this.loadImage("function_icon_redemption.png", 5);
               }
            }

            private class InfoButton extends MenuButton {
               public void onClaim() {
                  SoundEffects.playSound((byte)4, 1);
                  // The info screen gets an IntCommand16 built from getDevice().getMp(), the same
                  // value the redeem request sends.
                  ItemInfoScreen infoDialog = new ItemInfoScreen(new IntCommand16(ActionBar.this.item.getDevice().getMp()));
                  infoDialog.setLayout(RedeemDialog.this.window.getPosX(), RedeemDialog.this.window.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                  GameMain.pushScreen(infoDialog);
               }

               public Image createIcon() {
                  return this.loadImage("function_icon_info.png", 5);
               }
            }

            /**
             * The confirmation prompt; confirming runs getRight, which sends the redeem request.
             */
            private class RedeemConfirmDialog extends BaseQuestScreen {
               private MediaItem item;

               public RedeemConfirmDialog(MediaItem item) {
                  this.item = item;
                  this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
               }

               /**
                * The title interleaves '¤' markers with six-digit hex colours: the name and
                * quantity use ColorUtil.getColorHex, the price uses FFD700, and ffffff comes
                * between them.
                */
               protected String getTitle() {
                  return (new StringBuffer())
                     .append("赎回物品『")
                     .append('¤')
                     .append(ColorUtil.getColorHex(this.item.getType(), this.item.getFlags()))
                     .append(this.item.getName() + "×" + this.item.getPort())
                     .append('¤')
                     .append("ffffff")
                     .append("』需『")
                     .append('¤')
                     .append("FFD700")
                     .append(this.item.getCount() + "金币")
                     .append('¤')
                     .append("ffffff")
                     .append("』，确定购买吗？")
                     .toString();
               }

               /**
                * Both dialogs are closed and the wait screen shown before sending. The handler is
                * registered before the send so the reply is caught. The payload is a byte of 1
                * followed by the item id as an int.
                */
               protected void getRight() {
                  RedeemDialog.this.close();
                  GameMain.removeScreen(this);
                  Fonts.showWaitScreen();

                  try {
                     GameMain.screenFont.registerHandler(new RedeemResponseHandler(this.item));
                     ByteArrayOutputStream bout = new ByteArrayOutputStream();
                     ExtendedDataOutput output = new ExtendedDataOutput(bout);
                     output.writeByte(1);
                     output.writeInt(this.item.getDevice().getMp());
                     byte[] data = bout.toByteArray();
                     bout.close();
                     output.close();
                     GameMain.screenFont.sendCommandWithData((byte) RedeemScreen.ITEM_ID, data);
                  } catch (Exception e) {
                     e.printStackTrace();
                     Fonts.hideWaitScreen();
                     GameMain.screenFont.unregisterHandler(String.valueOf(0x21));
                  }

               }

               protected void onDetach() {
                  GameMain.removeScreen(this);
               }
            }

            /**
             * Handles exactly one redeem reply and keeps the item that was requested, so the
             * matching entry can be removed on success.
             */
            private class RedeemResponseHandler implements MessageHandler {
               private MediaItem item;

               public RedeemResponseHandler(MediaItem item) {
                  this.item = item;
               }

               public String prepare() {
                  return String.valueOf(0x21);
               }

               /**
                * The wait screen and the registration are cleared before parsing, so a malformed
                * reply still releases them.
                */
               public void handle(ByteArrayInputStream stream) {
                  Fonts.hideWaitScreen();
                  GameMain.screenFont.unregisterHandler(this.prepare());

                  try {
                     ExtendedDataInput input = new ExtendedDataInput(stream);
                     input.readByte();
                     switch (input.readByte()) {
                        // On success the same MediaItem instance is dropped from the grid and from
                        // all six vectors, then the tab counts are recomputed.
                        case RedeemScreen.RSP_SUCCESS:
                           SoundEffects.playSound((byte)6, 1);
                           Fonts.broadcastMessage("赎回物品成功", 2);
                           GameState.sync();
                           RedeemScreen.this.itemGrid.removeItem(this.item);
                           RedeemScreen.this.inventory.removeItem(this.item);
                           RedeemScreen.this.categoryTabs.updateCounts(RedeemScreen.this.inventory);
                           break;
                        case RedeemScreen.RSP_ERROR:
                           Fonts.broadcastMessage("赎回物品失败", 2);
                           break;
                        case RedeemScreen.RSP_NO_STONE:
                           GameMain.pushScreen(new RechargeScreen(0));
                           break;
                        case RedeemScreen.RSP_FULL:
                           Fonts.broadcastMessage("您的背包满了，赶快去扩充背包吧！", 2);
                     }

                     input.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            }
         }
      }

      /**
       * Lays out the icon, the coloured name and an optional star badge on one row.
       */
      private class ItemInfoPanel extends Sprite {
         private AnimationList icon;
         private TextLabel nameLabel;
         private StarRating countBadge;

         public ItemInfoPanel(MediaItem item) {
            this.icon = new AnimationList(item.getConfig());
            StringBuffer buffer = new StringBuffer();
            buffer.append("¤" + ColorUtil.getColorHex(item.getType(), item.getFlags()) + item.getName());
            // Type 7 items, the ones parsed with a stats block, get no quantity suffix.
            if (item.getType() != 7) {
               buffer.append("¤ffffff x" + item.getPort());
            }

            this.nameLabel = new TextLabel(Font.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, 28), buffer.toString());
            this.nameLabel.setBaseColor(16777215);
            // The badge appears only when flags is positive, and its value is capped by
            // ColorUtil.capAtSix.
            if (item.getFlags() > 0) {
               this.countBadge = new StarRating(ColorUtil.capAtSix(item.getFlags()));
            }

            // The width is icon plus label plus an 8-pixel gap, so the label can be right-aligned
            // against the panel edge.
            this.setRect(posX, posY, this.icon.getWidth() + this.nameLabel.getWidth() + 8, this.nameLabel.getHeight(), alignment);
         }

         public void draw(Graphics g) {
            this.icon.place(this.getLeft(), this.getPosY(), Graphics.VCENTER | Graphics.LEFT);
            this.icon.draw(g);
            this.nameLabel.place(this.getRight(), this.getPosY(), Graphics.VCENTER | Graphics.RIGHT);
            this.nameLabel.draw(g);
            if (this.countBadge != null) {
               // The badge starts 16 pixels past the label's right edge, which is the panel's own
               // right edge, so it is drawn outside the panel's rect.
               this.countBadge.place(this.nameLabel.getRight() + 16, this.nameLabel.getPosY(), Graphics.VCENTER | Graphics.LEFT);
               this.countBadge.draw(g);
            }

         }
      }

      /**
       * Shows the price, taken from the item's count, which the loader set to the record's cost.
       */
      private class CargoPriceRow extends Sprite {
         private Image icon;
         private Sprite priceLabel;

         public CargoPriceRow(MediaItem item) {
            this.icon = loadImage("word_ui_cargoprice.png", 7);
            this.priceLabel = new MoneyLabel(item.getCount());
            this.setRect(posX, posY, 256, this.icon.getHeight(), alignment);
         }

         public void draw(Graphics g) {
            g.drawImageAligned(this.icon, this.getLeft(), this.getPosY(), Graphics.VCENTER | Graphics.LEFT);
            this.priceLabel.place(this.getRight(), this.getPosY(), Graphics.VCENTER | Graphics.RIGHT);
            this.priceLabel.draw(g);
         }
      }

      private class CloseButton extends FrameButton {
         public Image loadIcon() {
            return loadImage("word_close.png", 7);
         }

         public void onClaim() {
            SoundEffects.playSound((byte)3, 1);
            RedeemDialog.this.close();
         }
      }
   }

   /**
    * Wraps the scrolling grid, making it 8 pixels narrower than the panel.
    */
   private class ItemGridPanel extends Sprite {
      private ItemGrid grid;

      public ItemGridPanel(int w, int h) {
         this.setRect(posX, posY, w, h, alignment);
         this.grid = new ItemGrid(this.getWidth() - 8, this.getHeight());
      }

      public void press(int x, int y) {
         if (this.grid.isInside(x, y)) {
            this.grid.press(x, y);
         }

      }

      public void removeItem(MediaItem item) {
         this.grid.removeItem(item);
      }

      /**
       * Rebuilds every cell from the vector in order and binds each cell to the same MediaItem
       * instance, which is why removal by reference finds the right cell.
       */
      public void setItems(Vector items) {
         this.grid.clear();

         for(int i = 0; i < items.size(); ++i) {
            MediaItem item = (MediaItem)items.elementAt(i);
            RedemptionItemView cell = new RedemptionItemView();
            cell.bind(item);
            this.grid.addItem(cell);
         }

      }

      public void draw(Graphics g) {
         this.grid.place(this.getLeft(), this.getTop(), Graphics.TOP | Graphics.LEFT);
         this.grid.draw(g);
      }

      public void release(int x, int y) {
         this.grid.release(x, y);
      }

      public void onReleased(int x, int y) {
         this.grid.onReleased(x, y);
      }
   }
}
