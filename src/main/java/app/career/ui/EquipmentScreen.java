/*
 * Shows and edits the equipment of the hero selected in a party panel, with an equipment tab and a
 * fashion tab. Selecting a hero creates three loaders for player stats, equipped slots and bag
 * items. Each loader registers a MessageHandler with GameMain.screenFont, then sends its request,
 * and fills the stat panels, the six-slot bar or the paged bag grid when its response arrives.
 * draw calls checkLoaded on every frame, and that call sets dataLoaded once all three loaders
 * report done. Equip and unequip requests use different commands depending on whether the hero's
 * getMember().getLevel() value equals BattleScene.player.userId. A success response calls
 * reloadData, which builds fresh loaders. The fashion tab swaps the bag grid for a three-cell slot
 * panel and a fusion list, both fed by command 64 responses that ItemSyncHandler dispatches on
 * their first byte.
 */
package app.career.ui;

import android.graphics.Matrix;

import app.arena.ItemListPacket;
import app.arena.PlayerDataPacket;
import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.battle6.TextLabel;
import app.game4.GameMain;
import app.item2.FusionScreen;
import app.item2.ItemData;
import app.map.BattleScene;
import app.model.BaseConfig;
import app.model.ExtendedConfig;
import game.tutorial.FeatureGate;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.tutorial.equip.GuideProgress;
import app.tutorial.equip.detail.ItemDetailGuide;
import app.tutorial.equip.panel.EquipPanelGuide;
import app.ui.BagWindow;
import app.ui.ButtonList;
import app.ui.listener3.Callback;
import app.ui.equip.EquipPanel;
import app.ui.notice.ClickListener;
import app.ui3.Carousel;
import app.ui3.InventoryGrid;
import app.ui3.LinearCarousel;
import app.ui3.ListItem;
import app.ui3.SlotGrid;
import app.ui.listener.SlotListener;
import app.ui.listener.ViewListener;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemSlot;
import app.ui.widget.button.ButtonBase;
import app.ui.widget.button.themed.TextButton;
import app.data2.ColorUtil;
import game.lottery.CharacterCard;
import game.lottery.CombatStatPanel;
import game.lottery.HeroCard;
import game.lottery.PartyPanel;
import game.lottery.SecondaryStatPanel;
import game.lottery.SelectionListener;
import game.lottery.SlotCallback;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel.ItemInfoScreen;
import game.ui.panel2.StatusDialog;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Graphics;
import javax.graphics.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import net.prinono.MessageHandler;
import protocol.command.BytePayloadCommand2;
import protocol.command.IntByteCommand11;

public class EquipmentScreen extends Sprite implements ViewListener {
   /**
    * Each hero selection and each reloadData replaces all three loaders. checkLoaded reads their
    * completion state, so a response for an older loader only updates that loader object.
    */
   private PlayerInfoLoader playerLoader;
   private SlotLoader slotLoader;
   private BagLoader bagLoader;
   /**
    * Set by SlotClickListener.onSelected. While it exists and is not finished it takes every
    * press, release and onReleased. A press outside a finished tooltip disposes it and then goes
    * on to normal routing.
    */
   private EquipPanel tooltip;
   /**
    * Set only by checkLoaded once the player, slot and bag loaders have all completed. It is
    * cleared by clearLoaded and by reloadData, and isModal returns it.
    */
   private boolean dataLoaded;
   /**
    * Only the two tab callbacks change this flag. It decides whether draw and press use the bag
    * grid or the fashion slot panel, and whether the equip button sends a fashion item query.
    */
   private boolean fashionMode;
   /**
    * Its tabIndex receives the index of the chosen hero card, and its showLockScreen is called
    * each time a reload starts.
    */
   private RunePanel context;
   private Image titleImage;
   public LinearCarousel bagGrid;
   private TabPanel tabPanel;
   private EquipSlotPanel slotPanel;
   private PartyPanel playerPanel;
   public ButtonList buttonPanel;
   private CombatStatPanel attrPanel;
   private SecondaryStatPanel extraPanel;
   private game.lottery.EquipSlotPanel slotBar;
   private ItemActionListener itemListener;
   private TextLabel tipLabel;

   /**
    * Builds the child panels, then registers ItemSyncHandler once. That handler never unregisters
    * itself in handle, so this single registration serves every later command 64 response,
    * including those triggered by the tabs, slot cells and fusion grid.
    */
   public EquipmentScreen(RunePanel panel, int x, int y, int width, int height, int alignment) {
      this.setRect(x, y, width, height, alignment);
      this.context = panel;
      this.titleImage = this.loadImage("screen_title_equip_larger.png", 5);
      this.bagGrid = new LinearCarousel(344, 312);
      this.tabPanel = new TabPanel();
      this.slotPanel = new EquipSlotPanel();
      // The bag carousel starts with one 4 by 4 page. refreshBagList adds more pages only when the
      // existing ones fill up.
      this.bagGrid.addSlotGrid(new SlotGrid(this.bagGrid.getWidth(), this.bagGrid.getHeight(), 4, 4));
      this.bagGrid.setListener(new SlotClickListener());
      // The party panel is created with the panel's saved tabIndex. ContextListener.onSelect
      // writes the index back whenever a hero is chosen, so the last choice survives reopening.
      this.playerPanel = new PartyPanel(panel.tabIndex);
      this.playerPanel.setListener(new ContextListener());
      this.buttonPanel = new ButtonList();
      this.buttonPanel.add(new UnequipButton());
      this.buttonPanel.add(new EquipButton());
      this.attrPanel = new CombatStatPanel();
      this.extraPanel = new SecondaryStatPanel();
      this.slotBar = new game.lottery.EquipSlotPanel();
      this.itemListener = new ItemActionListener();
      this.slotBar.setListener(this.itemListener);
      // The tip label is drawn only in fashion mode (see draw).
      this.tipLabel = new TextLabel(Fonts.fontSize20, "小贴士：时装界面长按图标可查看详细信息");
      this.tipLabel.setBaseColor(16777215);
      GameMain.screenFont.registerHandler(new ItemSyncHandler());
   }

   /**
    * Equips a bag item on the selected hero. The request carries the item's getMp() value as an
    * int. For the player's own hero it goes as command 30 and is answered through
    * EquipItemHandler. For any other hero the hero id is appended and it goes as command 37,
    * answered through EquipSlotHandler. The method expects a selected hero card, because
    * getSelected() is used without a null check.
    */
   private void equipItem(CharacterStats item) {
      HeroCard card = this.playerPanel.getSelected();
      int mode = card.getMember().getLevel();
      if (mode == BattleScene.player.userId) {
         try {
            // The response handler is registered before the command is sent, so a reply that
            // arrives quickly still finds its handler.
            GameMain.screenFont.registerHandler(new EquipItemHandler(item));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ExtendedDataOutput dos = new ExtendedDataOutput(baos);
            dos.writeInt(item.getMp());
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            GameMain.screenFont.sendCommandWithData((byte) 30, data);
         } catch(Exception e) {
            e.printStackTrace();
         }
      } else {
         try {
            GameMain.screenFont.registerHandler(new EquipSlotHandler(item));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ExtendedDataOutput dos = new ExtendedDataOutput(baos);
            dos.writeInt(item.getMp());
            // Only the other-hero request carries the hero id. The server tells the player's own
            // request apart by its command number alone.
            dos.writeInt(mode);
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            GameMain.screenFont.sendCommandWithData((byte) 37, data);
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Clears the slot bar and puts loader.items[i] into slot i for each of the six indexes. Entries
    * the server did not fill stay null and are passed as null. The order of the calls does not
    * change which slot gets which entry.
    */
   private void applySlots(SlotLoader loader) {
      this.slotBar.resetSlots();
      this.slotBar.setSlotCharacter(loader.items[0], 0);
      this.slotBar.setSlotCharacter(loader.items[3], 3);
      this.slotBar.setSlotCharacter(loader.items[1], 1);
      this.slotBar.setSlotCharacter(loader.items[2], 2);
      this.slotBar.setSlotCharacter(loader.items[4], 4);
      this.slotBar.setSlotCharacter(loader.items[5], 5);
   }

   /**
    * Copies the loaded config into the two stat panels. The getter names on the config do not
    * match the panel setters; for example, setDef takes getSliceWidth. This mapping together with
    * the read order in PlayerInfoHandler defines which wire value appears as which stat, so the
    * two must change together.
    */
   private void applyPlayerInfo(PlayerInfoLoader loader) {
      this.attrPanel.setAtk(loader.config.getGainLevel());
      this.attrPanel.setDef(loader.config.getSliceWidth());
      this.attrPanel.setMag(loader.config.getSliceCount());
      this.attrPanel.setInv(loader.config.getSliceHeight());
      this.attrPanel.setHit(loader.config.getTileOffset());
      this.attrPanel.setAvo(loader.config.getTileSpacing());
      this.attrPanel.setLoad(loader.config.getTileMargin());
      this.attrPanel.setRat(loader.config.getBrightness());
      this.extraPanel.setPar(loader.config.getBass());
      this.extraPanel.setCtk(loader.config.getTreble());
      this.extraPanel.setSwi(loader.config.getBalance());
      this.extraPanel.setFoc(loader.config.getFade());
      this.extraPanel.setMed(loader.config.getReverb());
      this.extraPanel.setSna(loader.config.getEcho());
      this.extraPanel.setCom(loader.config.getChorus());
      this.extraPanel.setEve(loader.config.getPitch());
      // The selected card keeps the config as its unit. EquipSlotHandler later reads the hero's
      // name from it for the level-too-low message.
      HeroCard card = this.playerPanel.getSelected();
      if (card != null) {
         card.setUnit(loader.config);
      }

   }

   /**
    * Unequips the item on the given slot card. The request holds the card's slot type as one byte.
    * For the player's own hero it goes as command 31 (UnequipPartHandler), and for another hero
    * the hero id is appended and it goes as command 38 (UnequipSlotHandler).
    */
   private void unequipItem(CharacterCard card) {
      HeroCard selectedCard = this.playerPanel.getSelected();
      int mode = selectedCard.getMember().getLevel();
      if (mode == BattleScene.player.userId) {
         try {
            GameMain.screenFont.registerHandler(new UnequipPartHandler(card.getCharacter()));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ExtendedDataOutput dos = new ExtendedDataOutput(baos);
            dos.writeByte(card.getSlotType());
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            GameMain.screenFont.sendCommandWithData((byte) 31, data);
         } catch(Exception e) {
            e.printStackTrace();
         }
      } else {
         try {
            GameMain.screenFont.registerHandler(new UnequipSlotHandler(card.getCharacter()));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ExtendedDataOutput dos = new ExtendedDataOutput(baos);
            dos.writeByte(card.getSlotType());
            dos.writeInt(mode);
            byte[] data = baos.toByteArray();
            baos.close();
            dos.close();
            GameMain.screenFont.sendCommandWithData((byte) 38, data);
         } catch(Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Runs on every frame from draw. The bag counts as ready when bagLoader.task.onClaim() returns
    * true, while the other two loaders use their loaded flags. If any loader is still null,
    * dataLoaded stays false.
    */
   private void checkLoaded() {
      if (!this.dataLoaded && this.playerLoader != null && this.playerLoader.loaded && this.slotLoader != null && this.slotLoader.loaded && this.bagLoader != null && this.bagLoader.task.onClaim()) {
         this.dataLoaded = true;
      }
      // After loading, and only while FeatureGate reports done and blocks gate 2, the current
      // GuideProgress.depth decides the guide: 2 pushes the item detail guide, 3 pushes the equip
      // panel guide, and any other depth pushes nothing.
      if (dataLoaded && FeatureGate.isDone() && FeatureGate.isBlocked((byte) 2)) {
         switch (GuideProgress.depth) {
            case 2:
               GuideProgress.push(new ItemDetailGuide(this));
               break;
            case 3:
               GuideProgress.push(new EquipPanelGuide(this));
               break;
         }
      }

   }

   private void clearLoaded() {
      this.dataLoaded = false;
   }

   private void refreshBag() {
      this.refreshBagList();
   }

   /**
    * Restarts loading for the currently selected hero. It shows the lock screen and clears
    * dataLoaded first, so checkLoaded cannot report the old loaders as complete. Each loader
    * constructor sends its request at once.
    */
   private void reloadData() {
      this.context.showLockScreen();
      this.dataLoaded = false;
      HeroCard card = this.playerPanel.getSelected();
      int mode = card.getMember().getLevel();
      this.slotLoader = new SlotLoader(mode);
      this.bagLoader = new BagLoader();
      this.playerLoader = new PlayerInfoLoader(mode);
   }

   /**
    * Spreads the bag items over carousel pages in order. A new page is only created when the item
    * does not fit in the existing ones. With pages that hold 16 items and a bag of 20, items 0 to
    * 15 fill page 0, item 16 finds page 0 full and moves index to 1, creating page 1 if the
    * carousel has none, and items 17 to 19 then go to page 1. index advances at most one page per
    * item, so this relies on each page having room for at least one item.
    */
   private void refreshBagList() {
      if (this.bagLoader != null) {
         this.bagGrid.reset();
         Vector cells = this.bagGrid.getItems();
         int index = 0;

         for (int i = 0; i < this.bagLoader.items.size(); ++i) {
            CharacterStats item = (CharacterStats) this.bagLoader.items.elementAt(i);
            SlotGrid cell = (SlotGrid) cells.elementAt(index);
            if (!cell.hasNoFreeSlot()) {
               cell.addItem(item);
            } else {
               ++index;
               if (index < cells.size()) {
                  ((SlotGrid) cells.elementAt(index)).addItem(item);
               } else {
                  SlotGrid largeCell = new SlotGrid(this.bagGrid.getWidth(), this.bagGrid.getHeight(), 4, 4);
                  largeCell.addItem(item);
                  this.bagGrid.addSlotGrid(largeCell);
               }
            }
         }
      }

   }

   /**
    * Sends the fusion grid's selected item to the server as command 64 with sub-type byte 2, the
    * item id, and the hero id, or 0 for the player's own hero. Nothing is sent if no cell is
    * selected or the selected cell is empty. The reply comes through ItemSyncHandler. Its cases 0
    * to 3 use the same numbers as the sub-type bytes sent by sendReset (0), requestSlotRefresh
    * (1), this method (2) and the slot release (3).
    */
   private void sendItemQuery() {
      ItemSlot cell = (ItemSlot) this.slotPanel.fusionPanel.grid.itemGrid.getSelected();
      if (cell != null && cell.hasItem()) {
         try {
            PacketBuilder pb = new PacketBuilder();
            ExtendedDataOutput dos = pb.getWriter();
            dos.writeByte(2);
            dos.writeInt(cell.getItem().getItemId());
            HeroCard card = this.playerPanel.getSelected();
            int mode = card.getMember().getLevel();
            // the player's own character is sent as 0
            if (mode == BattleScene.player.userId) {
               dos.writeInt(0);
            } else {
               dos.writeInt(mode);
            }

            pb.send((byte) 64);
            dos.close();
         } catch(Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Hands a press to the first matching region, in this order: tooltip, tab panel, fashion slot
    * panel (only in fashion mode), party panel, buttons, then the two stat panels. The stat panels
    * open a status dialog instead of forwarding the press. Any other press goes to the slot bar,
    * and also to the bag grid when not in fashion mode.
    */
   @Override
   public void press(int x, int y) {
      if (this.tooltip != null) {
         if(!this.tooltip.isFinished()) {
            return;
         }
         if(this.tooltip.isInside(x, y)) {
            this.tooltip.press(x, y);
            return;
         }

         this.tooltip.dispose();
         this.tooltip = null;
      }
      if (this.tabPanel.isInside(x, y)) {
         tabPanel.press(x, y);
      } else if (this.fashionMode && this.slotPanel.isInside(x, y)) {
         slotPanel.press(x, y);
      } else if (this.playerPanel.isInside(x, y)) {
         this.playerPanel.press(x, y);
      } else if (this.buttonPanel.isInside(x, y)) {
         this.buttonPanel.press(x, y);
      } else if (this.attrPanel.isInside(x, y)) {
         SoundEffects.playSound((byte) 4, 1);
         GameMain.pushScreen(new StatusDialog("基础状态"));
      } else if (this.extraPanel.isInside(x, y)) {
         SoundEffects.playSound((byte) 4, 1);
         GameMain.pushScreen(new StatusDialog("特殊状态"));
      } else {
         this.slotBar.press(x, y);
         // The bag cell under the finger is marked pressed here, and the grid's own release
         // handling clears that state later.
         if (!this.fashionMode && this.bagGrid.isInside(x, y)) {
            bagGrid.press(x, y);
            ListItem item = bagGrid.itemAt(x, y);
            if (item != null) {
               item.setPressed(true);
            }
         }
      }

   }

   /**
    * Lays out and paints the screen on each frame. Several panels are placed relative to panels
    * placed before them: the bag grid and slot panel follow the tab panel, extraPanel follows
    * attrPanel, and slotBar follows extraPanel. Reordering these calls would place children using
    * the previous frame's bounds. The tooltip is painted after the panels so it appears on top.
    */
   @Override
   public void draw(Graphics g) {
      g.drawImageAligned(this.titleImage, this.getLeft()+128, this.getTop()+54, 3);
      tabPanel.place(this.getLeft()+628, this.getTop()+106, 20);
      tabPanel.draw(g);
      if(!fashionMode) {
         bagGrid.place(tabPanel.getLeft()-18, tabPanel.getBottom()-2, 20);
         bagGrid.draw(g);
      } else {
         slotPanel.place(tabPanel.getLeft(), tabPanel.getBottom()+12, 20);
         slotPanel.draw(g);
      }

      playerPanel.place(this.getLeft() + 32, this.getTop()+112, 20);
      playerPanel.draw(g);
      buttonPanel.place(this.getRight() - 16, this.getTop()+96, 40);
      buttonPanel.draw(g);
      attrPanel.place(this.getLeft()+8, this.getTop()+168, 20);
      attrPanel.draw(g);
      extraPanel.place(this.attrPanel.getRight()+4, this.attrPanel.getTop(), 20);
      extraPanel.draw(g);
      slotBar.place(this.extraPanel.getRight()+4, this.extraPanel.getTop(), 20);
      slotBar.draw(g);
      if(tooltip != null) {
         tooltip.draw(g);
      }
      if (fashionMode) {
         tipLabel.place(this.getRight()-20, this.getTop()+36, 24);
         tipLabel.draw(g);
      }

      // Completion of loading and the guide checks are driven from here, so they advance only
      // while the screen is being drawn.
      this.checkLoaded();
   }

   /**
    * Forwards the release to every child whatever the position, so each one can clear its own
    * pressed state or finish a click. An unfinished tooltip still blocks all of it.
    */
   @Override
   public void release(int x, int y) {
      if (this.tooltip != null) {
         if (!this.tooltip.isFinished()) {
            return;
         }
         tooltip.release(x, y);
      }

      bagGrid.release(x, y);
      playerPanel.release(x, y);
      buttonPanel.release(x, y);
      slotBar.release(x, y);
      tabPanel.release(x, y);
      slotPanel.release(x, y);
   }

   /**
    * Unlike release, only the bag grid, party panel and slot panel receive onReleased.
    */
   @Override
   public void onReleased(int x, int y) {
      if(this.tooltip != null) {
         if(!this.tooltip.isFinished()) {
            return;
         }
         tooltip.onReleased(x, y);
      }

      bagGrid.onReleased(x, y);
      playerPanel.onReleased(x, y);
      slotPanel.onReleased(x, y);
   }

   /**
    * The screen reports itself modal only once all three loaders have finished.
    */
   @Override
   public boolean isModal() {
      return this.dataLoaded;
   }

   /**
    * Disposes the party panel, bag grid, buttons, both stat panels and the slot bar, checking each
    * for null first.
    */
   @Override
   public void onDetach() {
      if (playerPanel != null) {
         playerPanel.dispose();
      }

      if (bagGrid != null) {
         bagGrid.dispose();
      }

      if (buttonPanel != null) {
         buttonPanel.dispose();
      }

      if (attrPanel != null) {
         attrPanel.dispose();
      }

      if (extraPanel != null) {
         extraPanel.dispose();
      }

      if (slotBar != null) {
         slotBar.dispose();
      }

   }

   /**
    * The single handler for command 64 responses. prepare returns the string key under which
    * handlers are registered and removed. handle switches on the first byte: 0 is the fusion list,
    * 1 is the fashion slot contents, 2 is the result of an item query, and 3 is the result of a
    * slot release.
    */
   private class ItemSyncHandler implements MessageHandler {
      private ItemSyncHandler() {
      }

      @Override
      public String prepare() {
         return String.valueOf(64);
      }

      @Override
      public void handle(ByteArrayInputStream bais) {
         try {
            // The counter is declared outside the switch and starts at 0. Only one case runs per
            // message, so the loops in case 0 and case 1 both start from 0.
            int i = 0;
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            switch (sdi.readByte()) {
               case 0:
                  Vector fusionItems = new Vector();

                  int count;
                  // A count followed by that many item records of type 1, collected in order and
                  // handed to the fusion grid, which pages them.
                  for (count = sdi.readInt(); i < count; ++i) {
                     fusionItems.add(new ItemData(sdi, (byte) 1));
                  }

                  EquipmentScreen.this.slotPanel.fusionPanel.setFusionItems(fusionItems);
                  break;
               case 1:
                  count = sdi.readInt();

                  // Every record is parsed so the stream stays aligned, but only positions 1, 4
                  // and 5 are used. Each goes to the slot cell whose slot type equals that
                  // position: position 5 goes to slots[0] (type 5), 1 to slots[1] (type 1), and 4
                  // to slots[2] (type 4). An item id of 0 empties the cell.
                  for (; i < count; ++i) {
                     ItemData item = new ItemData(sdi, (byte) 1);
                     switch (i) {
                        case 1:
                           if (item.getItemId() != 0) {
                              EquipmentScreen.this.slotPanel.slots[1].setItem(item);
                           } else {
                              EquipmentScreen.this.slotPanel.slots[1].clearItem();
                           }
                           break;
                        case 4:
                           if (item.getItemId() != 0) {
                              EquipmentScreen.this.slotPanel.slots[2].setItem(item);
                           } else {
                              EquipmentScreen.this.slotPanel.slots[2].clearItem();
                           }
                           break;
                        case 5:
                           if (item.getItemId() != 0) {
                              EquipmentScreen.this.slotPanel.slots[0].setItem(item);
                           } else {
                              EquipmentScreen.this.slotPanel.slots[0].clearItem();
                           }
                     }
                  }
                  break;
               case 2:
                  // A result byte of 0 means success. sendReset then asks for both the fusion list
                  // and the slot contents again, and reloadData refreshes the stat and equipment
                  // data. Any other value shows a failure message and changes nothing.
                  switch (sdi.readByte()) {
                     case 0:
                        EquipmentScreen.this.slotPanel.sendReset();
                        EquipmentScreen.this.reloadData();
                        break;
                     default:
                        Fonts.broadcastMessage("装备失败", 2);
                  }
                  break;
               case 3:
                  switch (sdi.readByte()) {
                     case 0:
                        EquipmentScreen.this.slotPanel.sendReset();
                        EquipmentScreen.this.reloadData();
                        break;
                     default:
                        Fonts.broadcastMessage("卸下失败", 2);
                  }
            }

            sdi.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
         // The wait screen is hidden after every command 64 response, including one that failed to
         // parse. This is what closes the wait screen opened by the fashion tab.
         Fonts.hideWaitScreen();
      }
   }

   /**
    * Requests the bag contents with command 41 through an ItemListPacket subclass. checkLoaded
    * uses that task's onClaim() result as the bag's readiness, and items stays null until the
    * packet's getRight callback runs.
    */
   private class BagLoader {
      public Vector items;
      public EquipmentScreen.BagLoader.BagDataTask task = new EquipmentScreen.BagLoader.BagDataTask();

      public BagLoader() {
         GameMain.screenFont.registerHandler(this.task);
         try {
            GameMain.screenFont.sendCommand((byte) 41);
         } catch(Exception e) {
            e.printStackTrace();
         }
      }

      private class BagDataTask extends ItemListPacket {
         private BagDataTask() {
         }

         @Override
         protected void getRight() {
            // The result combines the two lists returned by onIndexChanged(0) and
            // onIndexChanged(1), in that order, and the bag grid is rebuilt from it at once.
            items = new Vector();
            Vector power1 = onIndexChanged(0);

            int i;
            for (i = 0; i < power1.size(); ++i) {
               items.addElement(power1.elementAt(i));
            }

            Vector power2 = onIndexChanged(1);

            for (i = 0; i < power2.size(); ++i) {
               items.addElement(power2.elementAt(i));
            }

            EquipmentScreen.this.refreshBag();
         }
      }
   }

   /**
    * Holds up to six equipped items indexed by slot. The two request paths fill it through
    * different handlers whose wire formats differ, and both call applySlots when done.
    */
   private class SlotLoader {
      public boolean loaded;
      /**
       * Indexes 0 to 5 match the slot numbers passed to the slot bar in applySlots. An index the
       * server does not fill stays null.
       */
      public CharacterStats[] items = new CharacterStats[6];

      public SlotLoader(int id) {
         // The player's own hero is looked up by character name with command 43. Any other hero is
         // looked up by id with command 36.
         if(id == BattleScene.player.userId) {
            try {
               GameMain.screenFont.registerHandler(new SlotInfoHandler());
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               ExtendedDataOutput dos = new ExtendedDataOutput(baos);
               dos.writeUTF(BattleScene.player.getCharacterName());
               byte[] data = baos.toByteArray();
               baos.close();
               dos.close();
               GameMain.screenFont.sendCommandWithData((byte) 43, data);
            } catch(Exception e) {
               e.printStackTrace();
            }
         } else {
            try {
               GameMain.screenFont.registerHandler(new SlotDataHandler());
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               ExtendedDataOutput dos = new ExtendedDataOutput(baos);
               dos.writeInt(id);
               byte[] data = baos.toByteArray();
               baos.close();
               dos.close();
               GameMain.screenFont.sendCommandWithData((byte) 36, data);
            } catch(Exception e) {
               e.printStackTrace();
            }
         }
      }

      /**
       * Parses the command 36 reply for another hero. Only status 0 is processed. The fixed header
       * (two strings, a byte and fourteen shorts) is read and dropped, then a count byte gives the
       * number of item records.
       */
      private class SlotDataHandler implements MessageHandler {
         private SlotDataHandler() {
         }

         @Override
         public String prepare() {
            return String.valueOf(36);
         }

         @Override
         public void handle(ByteArrayInputStream bais) {
            try {
               ExtendedDataInput sdi = new ExtendedDataInput(bais);
               switch (sdi.readByte()) {
                  case 0:
                     // header fields that this screen does not use
                     sdi.readUTF();
                     sdi.readUTF();
                     sdi.readByte();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     byte count = sdi.readByte();

                     for (int i = 0; i < count; ++i) {
                        CharacterStats item = new CharacterStats();
                        item.setMp(sdi.readInt());
                        item.setName(sdi.readUTF());
                        item.setSex(sdi.readByte());
                        // The byte is masked to read it as unsigned 0 to 255, so a raw byte of -1
                        // is stored as 255 instead of -1.
                        item.setMaxHp(sdi.readByte()&255);
                        item.setMaxExp(sdi.readInt());
                        item.setRank(sdi.readByte());
                        item.setElement(sdi.readByte());
                        item.setBaseDef((int) sdi.readShort());
                        item.setIceResist(sdi.readByte());
                        item.setStars(sdi.readByte());
                        item.setMoveSpeed(sdi.readShort());
                        item.setAttackSpeed(sdi.readShort());
                        item.setHitRate(sdi.readShort());
                        item.setDodgeRate(sdi.readShort());
                        item.setMinAttack(sdi.readShort());
                        item.setMaxAttack(sdi.readShort());
                        item.setDefense(sdi.readShort());
                        item.setAccuracy(sdi.readShort());
                        item.setEvasion(sdi.readShort());
                        item.setCritRate(sdi.readShort());
                        item.setCritDamage(sdi.readShort());
                        item.setSpeed(sdi.readShort());
                        item.setLuck(sdi.readShort());
                        item.setResistance(sdi.readShort());
                        item.setFireResist(sdi.readByte());
                        item.setMagicAttack(sdi.readShort());
                        item.setMagicDefense(sdi.readShort());
                        item.loadFont();
                        // No slot number is sent in this format. The slot is worked out from the
                        // item's fire-resist value through ColorUtil.getCategoryGroup, the same
                        // mapping SlotClickListener uses to find the slot an item replaces.
                        SlotLoader.this.items[ColorUtil.getCategoryGroup(item.getFireResist())] = item;
                     }

                     sdi.close();
                     EquipmentScreen.this.applySlots(SlotLoader.this);
                     SlotLoader.this.loaded = true;
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            // The handler removes itself after one reply, even when parsing throws.
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }

      /**
       * Parses the command 43 reply for the player's own hero. The header here is a string, two
       * bytes and fourteen shorts, so it is one string shorter than the command 36 format, and the
       * two must not be mixed up.
       */
      private class SlotInfoHandler implements MessageHandler {
         private SlotInfoHandler() {
         }

         @Override
         public String prepare() {
            return String.valueOf(43);
         }

         @Override
         public void handle(ByteArrayInputStream bais) {
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            try {
               switch (sdi.readByte()) {
                  case 0:
                     // header fields that this screen does not use
                     sdi.readUTF();
                     sdi.readByte();
                     sdi.readByte();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     sdi.readShort();
                     byte count = sdi.readByte();

                     for (int i = 0; i < count; ++i) {
                        // Each entry starts with a presence byte. When it is 0, no further bytes
                        // follow for that entry and the slot stays null.
                        byte present = sdi.readByte();
                        if (present != 0) {
                           CharacterStats config = new CharacterStats();
                           // This format names its slot explicitly, and the byte is used directly
                           // as the array index, so the server must send 0 to 5. The fields are
                           // also read in a different order from SlotDataHandler, and the order
                           // must match the server exactly.
                           byte slot = sdi.readByte();
                           config.setFireResist(sdi.readByte());
                           config.setName(sdi.readUTF());
                           config.setMaxExp(sdi.readInt());
                           config.setElement(sdi.readByte());
                           config.setIceResist(sdi.readByte());
                           config.setStars(sdi.readByte());
                           config.setMaxHp(sdi.readByte()&255);
                           config.setRank(sdi.readByte());
                           config.setSex(sdi.readByte());
                           config.setMp(sdi.readInt());
                           config.setWidth((int) sdi.readByte());
                           config.setMoveSpeed(sdi.readShort());
                           config.setAttackSpeed(sdi.readShort());
                           config.setHitRate(sdi.readShort());
                           config.setDodgeRate(sdi.readShort());
                           config.setMinAttack(sdi.readShort());
                           config.setMaxAttack(sdi.readShort());
                           config.setDefense(sdi.readShort());
                           config.setAccuracy(sdi.readShort());
                           config.setEvasion(sdi.readShort());
                           config.setCritRate(sdi.readShort());
                           config.setCritDamage(sdi.readShort());
                           config.setSpeed(sdi.readShort());
                           config.setLuck(sdi.readShort());
                           config.setResistance(sdi.readShort());
                           config.setMagicAttack(sdi.readShort());
                           config.setMagicDefense(sdi.readShort());
                           config.loadFont();
                           SlotLoader.this.items[slot] = config;
                        }
                     }

                     EquipmentScreen.this.applySlots(SlotLoader.this);
                     break;
                  // Status 1 means the target is offline and status 2 means viewing is not
                  // enabled. Both show a message without filling any slots, but loaded is still
                  // set below, so loading can finish.
                  case 1:
                     Fonts.broadcastMessage("目标对象不在线", 2);
                     break;
                  case 2:
                     Fonts.broadcastMessage("目标对象查看功能未开启", 2);
               }

               SlotLoader.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }
   }

   /**
    * Loads the hero's stats into a config object. When done, it updates the stat panels through
    * applyPlayerInfo and sets loaded. The constructor stores the hero id on the config through
    * setQuality before sending the request.
    */
   private class PlayerInfoLoader {
      public boolean loaded;
      private BaseConfig config = new BaseConfig();

      public PlayerInfoLoader(int id) {
         config.setQuality(id);
         try {
            // The player's own stats come from command 40 through PlayerInfoHandler. For another
            // hero, a PlayerDataPacket subclass is registered and
            // PlayerDataPacket.onIndexChanged(id) is called with the hero id.
            if(id == BattleScene.player.userId) {
               GameMain.screenFont.registerHandler(new PlayerInfoHandler());
               GameMain.screenFont.sendCommand((byte) 40);
            } else {
               GameMain.screenFont.registerHandler(new PlayerInfoTask());
               PlayerDataPacket.onIndexChanged(id);
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }

      private class PlayerInfoTask extends PlayerDataPacket {
         private PlayerInfoTask() {
         }

         @Override
         public void onConfigLoaded(ExtendedConfig config) {
            // The delivered ExtendedConfig replaces the config created by the loader, and
            // applyPlayerInfo reads from that replacement.
            PlayerInfoLoader.this.config = config;
            EquipmentScreen.this.applyPlayerInfo(PlayerInfoLoader.this);
            PlayerInfoLoader.this.loaded = true;
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }

      private class PlayerInfoHandler implements MessageHandler {
         private PlayerInfoHandler() {
         }

         @Override
         public String prepare() {
            return String.valueOf(40);
         }

         @Override
         public void handle(ByteArrayInputStream bais) {
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            try {
               config.setName(sdi.readUTF());
               config.setVideoMode(sdi.readByte());
               config.setLineCount(sdi.readByte()&255);
               config.setMaxConnections(sdi.readInt());
               config.setMinBufferMs(sdi.readInt());
               config.setFormat(sdi.readByte());
               config.setPageSize(sdi.readByte()&255);
               config.setSampleRate(sdi.readInt());
               config.setChannelCount(sdi.readInt());
               config.setCodecLevel(sdi.readInt());
               config.setPortNumber(sdi.readInt());
               config.setPollInterval(sdi.readInt());
               config.setRetryInterval(sdi.readInt());
               config.setGainLevel(sdi.readShort());
               config.setSliceCount(sdi.readShort());
               config.setSliceWidth(sdi.readShort());
               config.setSliceHeight(sdi.readShort());
               config.setTileCount(sdi.readShort());
               config.setTileOffset(sdi.readShort());
               config.setTileSpacing(sdi.readShort());
               config.setBrightness(sdi.readShort());
               config.setContrast(sdi.readInt());
               config.setSaturation(sdi.readInt());
               config.setSharpness(sdi.readInt());
               config.setGamma(sdi.readInt());
               config.setHue(sdi.readInt());
               config.setVolume(sdi.readInt());
               config.setTempo(sdi.readInt());
               config.setDelay(sdi.readInt());
               config.setBufferSize(sdi.readInt());
               config.setCacheSize(sdi.readInt());
               config.setLanguage(sdi.readUTF());
               // Six bytes between the language string and the last nine values are read and
               // dropped.
               sdi.readByte();
               sdi.readByte();
               sdi.readByte();
               sdi.readByte();
               sdi.readByte();
               sdi.readByte();
               // These nine values arrive as ints and are narrowed to short, which keeps only the
               // low 16 bits. For example, 70000 is stored as 4464 (70000 minus 65536).
               config.setTileMargin((short) sdi.readInt());
               config.setBass((short) sdi.readInt());
               config.setTreble((short) sdi.readInt());
               config.setBalance((short) sdi.readInt());
               config.setFade((short) sdi.readInt());
               config.setReverb((short) sdi.readInt());
               config.setEcho((short) sdi.readInt());
               config.setChorus((short) sdi.readInt());
               config.setPitch((short) sdi.readInt());
               sdi.close();
               EquipmentScreen.this.applyPlayerInfo(PlayerInfoLoader.this);
               PlayerInfoLoader.this.loaded = true;
            } catch (Exception e) {
               e.printStackTrace();
            }
            GameMain.screenFont.unregisterHandler(prepare());
         }
      }
   }

   /**
    * Unequips the slot bar's selected card, and only when that card holds an item.
    */
   private class UnequipButton extends TextButton {
      public UnequipButton() {
         this.setText("解除");
      }

      @Override
      public void onClaim() {
         SoundEffects.playSound((byte) 4, 1);
         CharacterCard card = EquipmentScreen.this.slotBar.getSelected();
         if (card != null && card.getCharacter() != null) {
            EquipmentScreen.this.unequipItem(card);
         }

      }
   }

   private class EquipButton extends TextButton {
      public EquipButton() {
         this.setText("装备");
      }

      /**
       * In fashion mode it sends the fusion item query. Otherwise it equips the bag grid's
       * selected item, but only when that item's getSex() returns 7; any other selection does
       * nothing.
       */
      @Override
      public void onClaim() {
         SoundEffects.playSound((byte) 4, 1);
         if (fashionMode) {
            sendItemQuery();
         } else {
            CharacterSlot cell = (CharacterSlot) EquipmentScreen.this.bagGrid.getSelected();
            if (cell != null && cell.getCard() != null && cell.getCard().getSelectedItem()!=null && cell.getCard().getSelectedItem().getSex() == 7) {
               EquipmentScreen.this.equipItem((CharacterStats) cell.getCard().getSelectedItem());
            }
         }
      }
   }

   /**
    * Handles taps in the bag carousel. A first tap on an item whose getSex() returns 7 opens an
    * EquipPanel tooltip beside the cell.
    */
   private class SlotClickListener implements app.ui3.SelectionListener {
      private SlotClickListener() {
      }

      @Override
      public void onSelected(ListItem listItem) {
         SoundEffects.playSound((byte) 4, 1);
         CharacterSlot cell = (CharacterSlot) listItem;
         if (cell.hasCard()) {
            BaseStats character = cell.getCard().getSelectedItem();
            if(character.getSex() == 7) {
               CharacterStats cs = (CharacterStats) character;
               // The target slot is worked out from the item the same way SlotDataHandler places
               // items. findSlot must return a card for it, since its character is read without a
               // check.
               byte slotType = (byte) ColorUtil.getCategoryGroup(cs.getFireResist());
               CharacterCard currentCard = EquipmentScreen.this.slotBar.findSlot(slotType);
               CharacterStats currentItem = currentCard.getCharacter();
               HeroCard selectedCard = EquipmentScreen.this.playerPanel.getSelected();
               int mode = selectedCard.getMember().getLevel();
               // Four tooltip variants: another hero or the player's own, each with or without an
               // item already in the target slot. Only the variants for another hero pass its id,
               // and only the occupied-slot variants pass the slot type.
               if (mode != BattleScene.player.userId) {
                  if (currentItem != null) {
                     tooltip = new EquipPanel(mode, cs.getMp(), slotType, cell.getLeft()+24, cell.getBottom()-24, 24);
                  } else {
                     tooltip = new EquipPanel(mode, cs.getMp(), cell.getLeft()+24, cell.getBottom()-24, 24);
                  }
               } else if(currentItem != null) {
                  tooltip = new EquipPanel(cs.getMp(), slotType, cell.getLeft()+24, cell.getBottom()-24, 24);
               } else {
                  tooltip = new EquipPanel(cs.getMp(), cell.getLeft()+24, cell.getBottom()-24, 24);
               }
            }
         }
      }

      /**
       * A second tap on the selected item opens the item's bag window. Its reset and item-set callbacks reload the
       * hero's data and refresh the grid, and its slot-set callback equips the given stats.
       */
      @Override
      public void onDeselected(ListItem listItem) {
         SoundEffects.playSound((byte) 4, 1);
         CharacterSlot cell = (CharacterSlot) listItem;
         if (cell.hasCard()) {
            BaseStats character = cell.getCard().getSelectedItem();
            BagWindow bagWindow = new BagWindow(character, EquipmentScreen.this.getPosX(), EquipmentScreen.this.getPosY(), 3);
            bagWindow.setListener(new SlotListener() {
               @Override
               public void onReset() {
                  EquipmentScreen.this.reloadData();
                  EquipmentScreen.this.bagGrid.clearSelection();
               }

               @Override
               public void onSlotSet(CharacterStats stats) {
                  equipItem(stats);
               }

               @Override
               public void onItemSet(BaseStats character) {
                  onReset();
               }

               @Override
               public void onClear() {

               }
            });
            // The window's onClear callback does nothing, so clearing leaves this screen as it is.
            GameMain.pushScreen(bagWindow);
         }
      }
   }

   /**
    * Reacts to choosing a hero in the party panel by saving the index, locking the screen and
    * starting all three loaders for that hero.
    */
   private class ContextListener implements SelectionListener {
      private boolean started;

      private ContextListener() {
      }

      @Override
      public void onSelect(HeroCard card) {
         EquipmentScreen.this.context.tabIndex = EquipmentScreen.this.playerPanel.indexOfCard(card);
         EquipmentScreen.this.context.showLockScreen();
         EquipmentScreen.this.clearLoaded();
         // the first selection happens on open and plays no sound
         if (!started) {
            started = true;
         } else {
            SoundEffects.playSound((byte) 4, 1);
         }

         // The loaders are created in the order player, slot, bag. Each sends its request from its
         // constructor, so requests go out in that order.
         EquipmentScreen.this.playerLoader = new EquipmentScreen.PlayerInfoLoader(card.getMember().getLevel());
         EquipmentScreen.this.slotLoader = new EquipmentScreen.SlotLoader(card.getMember().getLevel());
         EquipmentScreen.this.bagLoader = new EquipmentScreen.BagLoader();
         EquipmentScreen.this.slotBar.clearSelection();
         // The fashion slot panel is asked to refresh too, so its cells follow the newly chosen
         // hero.
         EquipmentScreen.this.slotPanel.requestSlotRefresh();
      }
   }

   /**
    * Handles taps on the six-slot equipment bar.
    */
   private class ItemActionListener implements SlotCallback {
      private ItemActionListener() {
      }

      @Override
      public void onSlotSelected(CharacterCard card) {
         SoundEffects.playSound((byte) 4, 1);
         // Selecting an equipped slot clears the bag selection, so the slot bar and the bag do not
         // both hold a selection.
         EquipmentScreen.this.bagGrid.clearSelection();
      }

      /**
       * Opens item info for an occupied slot. The request type depends on whether the hero is the
       * player: the player's own card sends only the slot type, and other heroes also send their id.
       * Pressing the card again from that screen unequips the slot.
       */
      @Override
      public void onSlotCleared(CharacterCard card) {
         SoundEffects.playSound((byte) 4, 1);
         if (card.getCharacter() != null) {
            HeroCard hero = EquipmentScreen.this.playerPanel.getSelected();
            if (hero != null) {
               ItemInfoScreen info;
               if (hero.isPlayer()) {
                  info = new ItemInfoScreen(new BytePayloadCommand2(card.getSlotType()));
                  info.setLayout(card.getRight() - 24, card.getPosY(), 20);
                  GameMain.pushScreen(info);
               } else {
                  info = new ItemInfoScreen(new IntByteCommand11(hero.getMember().getLevel(), card.getSlotType()));
                  info.setLayout(card.getRight() - 24, card.getPosY(), 20);
                  GameMain.pushScreen(info);
               }

               info.setCloseListener(new ItemHitListener(card));
            }
         }

      }

      /**
       * Attached to the item info screen as its close listener. It unequips the card only when the
       * closing click lands inside that card's bounds.
       */
      private class ItemHitListener implements ClickListener {
         private CharacterCard card;

         public ItemHitListener(CharacterCard card) {
            this.card = card;
         }

         @Override
         public void onClick(int x, int y) {
            if (this.card.isInside(x, y)) {
               EquipmentScreen.this.unequipItem(this.card);
            }

         }
      }
   }

   /**
    * Handles the command 37 reply for equipping an item on another hero. Status 0 has one more
    * byte, which is read and dropped before the data is reloaded. Statuses 1 to 7 each show their
    * own message, and any other value shows a generic one.
    */
   private class EquipSlotHandler implements MessageHandler {
      private CharacterStats item;

      public EquipSlotHandler(CharacterStats item) {
         this.item = item;
      }

      @Override
      public String prepare() {
         return String.valueOf(37);
      }

      @Override
      public void handle(ByteArrayInputStream bais) {
         boolean flag = true;
         try {
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            switch (sdi.readByte()) {
               case 0:
                  sdi.readByte();
                  EquipmentScreen.this.reloadData();
                  break;
               case 1:
                  Fonts.broadcastMessage("装备失败", 2);
                  break;
               case 2:
                  Fonts.broadcastMessage("道具错误", 2);
                  break;
               case 3:
                  Fonts.broadcastMessage("不是装备类型", 2);
                  break;
               case 4:
                  Fonts.broadcastMessage("佣兵信息错误", 2);
                  break;
               case 5:
                  Fonts.broadcastMessage("背包已满", 2);
                  break;
               case 6:
                  // The level-too-low message builds its text from the hero's unit name, which
                  // applyPlayerInfo stored on the card, and from the item text, colored by
                  // ColorUtil.getColorHex from the item's getSex() and getStar().
                  HeroCard card = EquipmentScreen.this.playerPanel.getSelected();
                  System.out.println("111111 " + (card == null));
                  System.out.println("22222 " + (card.getUnit() != null ? false : flag));
                  if (card != null && card.getUnit() != null) {
                     Fonts.broadcastMessage("¤ffcc33" + card.getUnit().getName() + "¤ffffff" + "等级不足，无法装备" + "¤" + ColorUtil.getColorHex(this.item.getSex(), this.item.getStar()) + this.item.getText(), 2);
                  }
                  break;
               case 7:
                  Fonts.broadcastMessage("负重超过上限", 2);
                  break;
               default:
                  Fonts.broadcastMessage("无法装备", 2);
            }

            sdi.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
         // The handler removes itself after one reply, whatever the status.
         GameMain.screenFont.unregisterHandler(prepare());
      }
   }

   /**
    * Handles the command 30 reply for equipping an item on the player's own hero. The status
    * values share several meanings with command 37 but not all, such as 4, so each handler keeps
    * its own table.
    */
   private class EquipItemHandler implements MessageHandler {
      private CharacterStats item;

      public EquipItemHandler(CharacterStats item) {
         this.item = item;
      }

      @Override
      public String prepare() {
         return String.valueOf(30);
      }

      @Override
      public void handle(ByteArrayInputStream bais) {
         try {
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            switch (sdi.readByte()) {
               case 0:
                  sdi.readByte();
                  EquipmentScreen.this.reloadData();
                  break;
               case 1:
                  Fonts.broadcastMessage("装备物品不存在", 2);
                  break;
               case 2:
                  Fonts.broadcastMessage("该物品不是装备", 2);
                  break;
               case 3:
                  // Status 3 names the item inside brackets, using the color from
                  // ColorUtil.getColorHex and a white color marker after it.
                  Fonts.broadcastMessage("您等级不足，无法装备" + "¤FFFFFF" + "『" + ("¤" + ColorUtil.getColorHex(this.item.getSex(), this.item.getStar())) + this.item.getText() + "¤FFFFFF" + "』", 2);
                  break;
               case 4:
                  Fonts.broadcastMessage("装备卸载失败", 2);
                  break;
               case 5:
                  Fonts.broadcastMessage("背包已满", 2);
                  break;
               case 6:
                  Fonts.broadcastMessage("背包道具删除失败", 2);
                  break;
               case 7:
                  Fonts.broadcastMessage("负重超过上限", 2);
            }

            sdi.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
         GameMain.screenFont.unregisterHandler(prepare());
      }
   }

   /**
    * Handles the command 38 reply for unequipping another hero's slot. Status 0 reloads the data,
    * and statuses 1 to 4 show their own messages.
    */
   private class UnequipSlotHandler implements MessageHandler {
      private CharacterStats item;

      public UnequipSlotHandler(CharacterStats item) {
         this.item = item;
      }

      @Override
      public String prepare() {
         return String.valueOf(38);
      }

      @Override
      public void handle(ByteArrayInputStream bais) {
         try {
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            switch (sdi.readByte()) {
               case 0:
                  ColorUtil.getCategoryGroup(this.item.getFireResist());
                  EquipmentScreen.this.reloadData();
                  break;
               case 1:
                  Fonts.broadcastMessage("卸载失败", 2);
                  break;
               case 2:
                  Fonts.broadcastMessage("卸载装备位置错误", 2);
                  break;
               case 3:
                  Fonts.broadcastMessage("佣兵信息错误", 2);
                  break;
               case 4:
                  Fonts.broadcastMessage("背包已满", 2);
            }

            GameMain.screenFont.unregisterHandler(prepare());
         } catch (Exception e) {
            e.printStackTrace();
         }
         GameMain.screenFont.unregisterHandler(prepare());
      }
   }

   /**
    * Handles the command 31 reply for unequipping a slot on the player's own hero. Status 0
    * reloads the data, and statuses 1 to 3 show their own messages.
    */
   private class UnequipPartHandler implements MessageHandler {
      private CharacterStats item;

      public UnequipPartHandler(CharacterStats item) {
         this.item = item;
      }

      @Override
      public String prepare() {
         return String.valueOf(31);
      }

      @Override
      public void handle(ByteArrayInputStream bais) {
         try {
            ExtendedDataInput sdi = new ExtendedDataInput(bais);
            switch (sdi.readByte()) {
               case 0:
                  ColorUtil.getCategoryGroup(this.item.getFireResist());
                  EquipmentScreen.this.reloadData();
                  break;
               case 1:
                  Fonts.broadcastMessage("解除装备失败", 2);
                  break;
               case 2:
                  Fonts.broadcastMessage("该部位没有装备", 2);
                  break;
               case 3:
                  Fonts.broadcastMessage("背包已满，无法卸载装备", 2);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         GameMain.screenFont.unregisterHandler(prepare());
      }
   }

   /**
    * One fashion slot cell. It paints its parts at full size into a private buffer and then draws
    * that buffer at 0.9 scale, so the visible cell is 90 percent of the block image.
    */
   private class SlotCell extends ListItem {
      private ImageLayer icon;
      private TextLabel nameLabel;
      private ItemData item;
      private final float scaleX = 0.9F;
      private final float scaleY = 0.9F;
      private byte slotType;
      private ImageLayer block;
      private ImageLayer shadow;
      private Image buffer;
      private Graphics bufferGraphics;
      private Matrix scaleMatrix;

      public SlotCell(Image icon, byte slotType) {
         this.slotType = slotType;
         this.block = new ImageLayer(loadImage("prop_block.png", 5));
         this.shadow = new ImageLayer(icon);
         // The buffer is 24 pixels larger than the block in each direction, which leaves room for
         // the label and the shadow icon placed around the block.
         this.buffer = GameMain.createImage(this.block.getWidth() + 24, this.block.getHeight() + 24);
         this.bufferGraphics = this.buffer.getGraphics();
         this.scaleMatrix = new Matrix();
         this.scaleMatrix.setScale(0.9F, 0.9F);
         // The hit rectangle is the scaled block size. For a 100 by 100 block image, the cell is
         // 90 by 90.
         this.setRect(this.posX, this.posY, (int)((float)this.block.getWidth() * 0.9F), (int)((float)this.block.getHeight() * 0.9F), this.alignment);
      }

      // draws the cell unscaled into the off-screen buffer
      private void drawBase(Graphics g) {
         // Shifting the buffer size right by 1 halves it, which centres the block. A 124 pixel
         // buffer puts its centre at 62.
         this.block.place(this.buffer.getWidth() >> 1, this.buffer.getHeight() >> 1, 3);
         this.block.draw(g);
         if (this.icon != null) {
            this.icon.place(this.block.getPosX() - 1, this.block.getPosY() - 1, 3);
            this.icon.draw(g);
         }

         if (this.nameLabel != null) {
            this.nameLabel.place(this.block.getPosX() - 1, this.block.getBottom() - 12, 33);
            this.nameLabel.draw(g);
         }

         this.shadow.place(this.block.getLeft() + 4, this.block.getTop() - 4, 6);
         this.shadow.draw(g);
      }

      /**
       * Expects a non-null item, because its icon and name are read at once.
       */
      public void setItem(ItemData item) {
         this.item = item;
         this.icon = new ImageLayer(item.getIcon());
         this.nameLabel = new TextLabel(Fonts.fontSize20Bold, item.getName());
         this.nameLabel.setStyle(3);
         this.nameLabel.setColors(16736515, 12632256);
      }

      @Override
      public void draw(Graphics g) {
         // The buffer is redrawn on every frame and cleared after it is used, so the next frame
         // starts from an empty image.
         this.drawBase(this.bufferGraphics);
         int x;
         int y;
         // When getNormalImage() returns true, the scaled image is drawn one pixel right and one
         // pixel down.
         if (this.getNormalImage()) {
            x = this.getLeft() + 1;
            y = this.getTop() + 1;
            g.translate(x, y);
            g.drawImageMatrix(this.buffer, this.scaleMatrix);
            g.translate(-x, -y);
         } else {
            g.translate(this.getLeft(), this.getTop());
            g.drawImageMatrix(this.buffer, this.scaleMatrix);
            g.translate(-this.getLeft(), -this.getTop());
         }

         this.bufferGraphics.clear();
      }

      public void clearItem() {
         this.item = null;
         this.icon = null;
         this.nameLabel = null;
      }

      public boolean hasItem() {
         return this.item != null;
      }

      public ItemData getItem() {
         return this.item;
      }

      public byte getSlotType() {
         return this.slotType;
      }
   }

   /**
    * The fashion tab's panel: three slot cells in a row with the fusion list below them. The cells
    * are built with slot types 5, 1 and 4, and ItemSyncHandler fills them from record positions
    * with those same numbers.
    */
   private class EquipSlotPanel extends Sprite {
      private EquipmentScreen.EquipSlotPanel.SlotHoldTimer holdTimer;
      private final byte typeA = 0;
      private final byte typeB = 1;
      private final byte typeC = 2;
      private FusionListPanel fusionPanel;
      private SlotCell[] slots;

      public EquipSlotPanel() {
         this.fusionPanel = new FusionListPanel();
         this.slots = new SlotCell[3];
         this.slots[0] = new SlotCell(loadImage("word_cargo_title_9.png", 7), (byte) 5);
         this.slots[1] = new SlotCell(loadImage("word_cargo_title_10.png", 7), (byte) 1);
         this.slots[2] = new SlotCell(loadImage("word_cargo_title_13.png", 7), (byte) 4);
         this.setRect(this.posX, this.posY, 320, 300, this.alignment);
      }

      @Override
      public void press(int x, int y) {
         // Presses inside the fusion list go only to it. Otherwise the first cell hit becomes
         // pressed, and a hold timer starts if that cell holds an item.
         if (!this.fusionPanel.isInside(x, y)) {
            for (int i = 0; i < this.slots.length; ++i) {
               if (this.slots[i].isInside(x, y)) {
                  this.slots[i].setPressed(true);
                  if (this.slots[i].hasItem()) {
                     this.holdTimer = new EquipmentScreen.EquipSlotPanel.SlotHoldTimer(this.slots[i]);
                  }
                  return;
               }
            }

         } else {
            this.fusionPanel.press(x, y);
         }
      }

      @Override
      public void draw(Graphics g) {
         // Each cell gets an equal column. With the 320 pixel width, the columns are 106 wide and
         // the cell x positions are left plus 41, 147 and 253.
         int width = this.getWidth() / this.slots.length;
         int half = width >> 1;

         int i;
         for (i = 0; i < this.slots.length; ++i) {
            this.slots[i].place(this.getLeft() - 12 + half + i * width, this.getTop(), 17);
            this.slots[i].draw(g);
         }

         this.fusionPanel.place(this.getLeft(), this.getBottom() - 4, 36);
         this.fusionPanel.draw(g);
         if (this.holdTimer != null) {
            // The long-press is checked while drawing, so it fires on the first frame after 700
            // ms.
            this.holdTimer.checkHold();
         }

      }

      @Override
      public void release(int x, int y) {
         this.fusionPanel.release(x, y);

         for (int i = 0; i < this.slots.length; ++i) {
            // Releasing over an occupied cell sends command 64 with sub-type 3, the cell's slot
            // type, and the hero id, or 0 for the player's own hero. ItemSyncHandler case 3
            // receives the result.
            if (this.slots[i].getNormalImage() && this.slots[i].isInside(x, y)) {
               SlotCell slot = this.slots[i];
               if (slot.hasItem()) {
                  try {
                     PacketBuilder pb = new PacketBuilder();
                     ExtendedDataOutput dos = pb.getWriter();
                     dos.writeByte(3);
                     dos.writeByte(slot.getSlotType());
                     HeroCard card = EquipmentScreen.this.playerPanel.getSelected();
                     int mode = card.getMember().getLevel();
                     if (mode == BattleScene.player.userId) {
                        dos.writeInt(0);
                     } else {
                        dos.writeInt(mode);
                     }

                     pb.send((byte) 64);
                     dos.close();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }

            this.slots[i].setPressed(false);
         }

         // Dropping the timer on release cancels a long-press that has not fired yet.
         this.holdTimer = null;
      }

      @Override
      public void onReleased(int x, int y) {
         this.fusionPanel.onReleased(x, y);
      }

      /**
       * Sends command 64 with value 0, which asks for the fusion list that comes back in
       * ItemSyncHandler case 0. It then asks for the slot contents as well.
       */
      public void sendReset() {
         try {
            GameMain.screenFont.sendCommandWithValue((byte) 64, (byte) 0);
            this.requestSlotRefresh();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      /**
       * Sends command 64 with sub-type 1 and the hero id, or 0 for the player's own hero. The
       * reply fills the three cells in ItemSyncHandler case 1. It needs a selected hero card.
       */
      public void requestSlotRefresh() {
         try {
            PacketBuilder pb = new PacketBuilder();
            ExtendedDataOutput dos = pb.getWriter();
            dos.writeByte(1);
            HeroCard card = EquipmentScreen.this.playerPanel.getSelected();
            int mode = card.getMember().getLevel();
            if (mode == BattleScene.player.userId) {
               dos.writeInt(0);
            } else {
               dos.writeInt(mode);
            }

            pb.send((byte) 64);
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      // opens the item screen once a slot has been held for 700 ms
      private class SlotHoldTimer {
         private boolean fired;
         /**
          * The start time is taken when the timer is created, which is when the slot is pressed.
          */
         public long startTime = System.currentTimeMillis();
         private SlotCell slot;

         public SlotHoldTimer(SlotCell slot) {
            this.slot = slot;
         }

         public void checkHold() {
            // The fired flag makes the item screen open only once per press, even though draw
            // keeps calling this.
            if (!this.fired && System.currentTimeMillis() - this.startTime > 700L) {
               this.fired = true;
               GameMain.pushScreen(new FusionScreen(this.slot.getItem()));
               this.slot.setPressed(false);
            }

         }
      }

      /**
       * The fusion list: a title and divider line with a paged item grid below them, filled by
       * setFusionItems from ItemSyncHandler case 0.
       */
      private class FusionListPanel extends Sprite {
         private ImageLayer titleIcon;
         private ImageLayer dividerIcon;
         private EquipmentScreen.EquipSlotPanel.FusionListPanel.FusionGrid grid;

         public FusionListPanel() {
            this.titleIcon = new ImageLayer(loadImage("word_fusionlist.png", 7));
            this.dividerIcon = new ImageLayer(loadImage("line5.png", 5));
            this.grid = new EquipmentScreen.EquipSlotPanel.FusionListPanel.FusionGrid();
            this.setRect(this.posX, this.posY, 320, 184, this.alignment);
         }

         @Override
         public void press(int x, int y) {
            if (this.grid.isInside(x, y)) {
               this.grid.press(x, y);
            }
         }

         public void setFusionItems(Vector items) {
            this.grid.setItems(items);
         }

         @Override
         public void draw(Graphics g) {
            this.dividerIcon.place(this.getLeft(), this.getTop() + 28, 20);
            this.dividerIcon.draw(g);
            this.titleIcon.place(this.dividerIcon.getLeft() + 12, this.dividerIcon.getTop() - 2, 36);
            this.titleIcon.draw(g);
            this.grid.place(this.dividerIcon.getLeft() - 16, this.dividerIcon.getBottom(), 20);
            this.grid.draw(g);
         }

         @Override
         public void release(int x, int y) {
            this.grid.release(x, y);
         }

         @Override
         public void onReleased(int x, int y) {
            this.grid.onReleased(x, y);
         }

         /**
          * Pages fusion items into 4 by 2 inventory grids. Holding an item for 700 ms opens its
          * fusion screen, and tapping the selected item again sends the item query.
          */
         private class FusionGrid extends Sprite {
            private EquipmentScreen.EquipSlotPanel.FusionListPanel.FusionGrid.FusionHoldTimer holdTimer;
            private Carousel itemGrid;

            public FusionGrid() {
               this.setRect(this.posX, this.posY, 344, 156, this.alignment);
               this.itemGrid = new Carousel(this.getWidth(), this.getHeight());
               this.itemGrid.setListener(new EquipmentScreen.EquipSlotPanel.FusionListPanel.FusionGrid.FusionGridListener());
               this.itemGrid.addGrid(new InventoryGrid(this.itemGrid.getWidth(), this.itemGrid.getHeight(), 4, 2));
            }

            @Override
            public void press(int x, int y) {
               if (this.itemGrid.isInside(x, y)) {
                  this.itemGrid.press(x, y);
                  ListItem slot = this.itemGrid.itemAt(x, y);
                  if (slot != null) {
                     slot.setPressed(true);
                     ItemSlot cell = (ItemSlot) slot;
                     if (cell.hasItem()) {
                        // The timer starts only for occupied cells, so holding an empty cell never
                        // opens a screen.
                        this.holdTimer = new EquipmentScreen.EquipSlotPanel.FusionListPanel.FusionGrid.FusionHoldTimer(cell);
                     }
                  }
               }

            }

            /**
             * Uses the same paging rule as refreshBagList. Items fill the current page, and a full
             * page moves on to the next one, which is created if missing.
             */
            public void setItems(Vector items) {
               this.itemGrid.reset();
               Vector cells = this.itemGrid.getItems();
               int index = 0;

               for (int i = 0; i < items.size(); ++i) {
                  ItemData item = (ItemData) items.elementAt(i);
                  InventoryGrid cell = (InventoryGrid) cells.elementAt(index);
                  if (!cell.hasNoFreeSlot()) {
                     cell.addItem(item);
                  } else {
                     ++index;
                     if (index < cells.size()) {
                        ((InventoryGrid) cells.elementAt(index)).addItem(item);
                     } else {
                        InventoryGrid largeCell = new InventoryGrid(this.itemGrid.getWidth(), this.itemGrid.getHeight(), 4, 2);
                        largeCell.addItem(item);
                        this.itemGrid.addGrid(largeCell);
                     }
                  }
               }

            }

            @Override
            public void draw(Graphics g) {
               this.itemGrid.place(this.getLeft(), this.getBottom(), 36);
               this.itemGrid.draw(g);
               if (this.holdTimer != null) {
                  this.holdTimer.checkHold();
               }

            }

            @Override
            public void release(int x, int y) {
               this.itemGrid.release(x, y);
               // Releasing drops the timer, so a hold shorter than 700 ms opens nothing.
               this.holdTimer = null;
            }

            @Override
            public void onReleased(int x, int y) {
               this.itemGrid.onReleased(x, y);
            }

            private class FusionGridListener implements app.ui3.SelectionListener {
               private FusionGridListener() {
               }

               @Override
               public void onSelected(ListItem listItem) {
               }

               /**
                * A second tap on the selected item sends the item query, the same request that the equip button sends
                * in fashion mode.
                */
               @Override
               public void onDeselected(ListItem listItem) {
                  EquipmentScreen.this.sendItemQuery();
               }
            }

            /**
             * Same as SlotHoldTimer, but for fusion grid cells.
             */
            private class FusionHoldTimer {
               private boolean fired;
               public long startTime;
               private ItemSlot slot;

               public FusionHoldTimer(ItemSlot slot) {
                  this.fired = false;
                  this.startTime = System.currentTimeMillis();
                  this.slot = slot;
               }

               public void checkHold() {
                  if (!this.fired && System.currentTimeMillis() - this.startTime > 700L) {
                     this.fired = true;
                     GameMain.pushScreen(new FusionScreen(this.slot.getItem()));
                     this.slot.setPressed(false);
                  }

               }
            }
         }
      }
   }

   /**
    * The equipment and fashion tab switch. Each tab's callback sets fashionMode and keeps the two
    * tabs' selected flags opposite. Only the fashion tab sends a request, opening the wait screen
    * that ItemSyncHandler closes.
    */
   private class TabPanel extends Sprite {
      private ImageLayer backIcon;
      private EquipmentScreen.TabPanel.TabButton equipTab;
      private EquipmentScreen.TabPanel.TabButton fashionTab;

      public TabPanel() {
         this.backIcon = new ImageLayer(loadImage("ui_button_back1.png", 5));
         this.equipTab = new EquipmentScreen.TabPanel.TabButton(loadImage("ui_word_equipment_on.png", 5), loadImage("ui_word_equipment_off.png", 5));
         // The equipment tab starts selected, which matches fashionMode starting false.
         this.equipTab.selected = true;
         this.equipTab.setCallback(new Callback() {
            @Override
            public void onAction() {
               EquipmentScreen.this.fashionMode = false;
               TabPanel.this.equipTab.selected = !EquipmentScreen.this.fashionMode;
               TabPanel.this.fashionTab.selected = EquipmentScreen.this.fashionMode;
            }
         });
         this.fashionTab = new EquipmentScreen.TabPanel.TabButton(loadImage("ui_word_fashion_on.png", 5), loadImage("ui_word_fashion_off.png", 5));
         this.fashionTab.setCallback(new Callback() {
            @Override
            public void onAction() {
               EquipmentScreen.this.fashionMode = true;
               TabPanel.this.equipTab.selected = !EquipmentScreen.this.fashionMode;
               TabPanel.this.fashionTab.selected = EquipmentScreen.this.fashionMode;
               // The wait screen is shown before the reset request, so it covers the time until
               // the command 64 reply arrives.
               Fonts.showWaitScreen();
               EquipmentScreen.this.slotPanel.sendReset();
            }
         });
         this.setRect(this.posX, this.posY, this.backIcon.getWidth(), this.backIcon.getHeight(), this.alignment);
      }

      @Override
      public void press(int x, int y) {
         // Pressing only calls ButtonBase.setSelected on the tab. That is separate from the
         // selected field, which chooses the on or off art.
         if (this.equipTab.isInside(x, y)) {
            this.equipTab.setSelected(true);
         } else if (this.fashionTab.isInside(x, y)) {
            this.fashionTab.setSelected(true);
         }

      }

      @Override
      public void draw(Graphics g) {
         this.backIcon.place(this.getPosX(), this.getPosY(), 3);
         this.backIcon.draw(g);
         this.equipTab.place(this.backIcon.getPosX(), this.backIcon.getPosY(), 10);
         this.equipTab.draw(g);
         this.fashionTab.place(this.backIcon.getPosX(), this.backIcon.getPosY(), 6);
         this.fashionTab.draw(g);
      }

      @Override
      public void release(int x, int y) {
         // A tab's callback runs only when the button reports a normal click and the release falls
         // inside it. Both tabs are then unpressed, whichever one was hit.
         if (this.equipTab.onNormalClick() && this.equipTab.isInside(x, y)) {
            this.equipTab.onClaim();
         } else if (this.fashionTab.onNormalClick() && this.fashionTab.isInside(x, y)) {
            this.fashionTab.onClaim();
         }

         this.fashionTab.setSelected(false);
         this.equipTab.setSelected(false);
      }

      /**
       * A tab button with separate frame and icon images for the selected and unselected states.
       */
      private class TabButton extends ButtonBase {
         private boolean selected;
         private Callback callback;
         private ImageLayer onFrame;
         private ImageLayer offFrame;
         private ImageLayer onIcon;
         private ImageLayer offIcon;

         /**
          * The first image is drawn while selected and the second while not. The caller passes the
          * "_on" image first and the "_off" image second.
          */
         public TabButton(Image icon, Image activeIcon) {
            this.onFrame = new ImageLayer(loadImage("ui_button_on1.png", 5));
            this.offFrame = new ImageLayer(loadImage("ui_button_off1.png", 5));
            this.onIcon = new ImageLayer(icon);
            this.offIcon = new ImageLayer(activeIcon);
            this.setRect(this.posX, this.posY, this.onFrame.getWidth(), this.onFrame.getHeight(), this.alignment);
         }

         public void setCallback(Callback callback) {
            this.callback = callback;
         }

         @Override
         public void draw(Graphics g) {
            if (this.selected) {
               this.onFrame.place(this.getPosX(), this.getPosY(), 3);
               this.onFrame.draw(g);
               this.onIcon.place(this.getPosX(), this.getPosY() + 2, 3);
               this.onIcon.draw(g);
            } else {
               this.offFrame.place(this.getPosX(), this.getPosY(), 3);
               this.offFrame.draw(g);
               this.offIcon.place(this.getPosX(), this.getPosY() + 2, 3);
               this.offIcon.draw(g);
            }

         }

         @Override
         public void onClaim() {
            // A tab with no callback does nothing when clicked.
            if (this.callback != null) {
               this.callback.onAction();
            }

         }
      }
   }
}
