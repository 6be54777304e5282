/*
 * Shows a consignment screen with two lists: a product list filled by ConsignStatusPoller and a
 * list of consigned entries filled by ConsignListLoader. Both are built from server replies. If
 * the feature is unlocked, the constructor creates both panels and creates the poller and loader,
 * whose constructors send their requests at once. Choosing a product opens a ShopPanel whose
 * listener sends a consignment request. Choosing a consigned entry opens ConsignDialog, whose
 * cancel path sends a cancellation. A success reply to either request calls reset, which empties
 * both panels and asks for both lists again. The window reports done only after both replies have
 * been handled.
 */
package app.consign;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.ui.listener3.Clickable;
import app.data2.ColorUtil;
import app.model.MediaItem;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import app.arena.ItemListPacket;
import game.state.GameState;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.quest.BaseQuestScreen;
import game.ui.panel.ItemInfoScreen;
import protocol.command.LongCommand15;
import protocol.command.IntCommand1;
import app.ui.listener.Refreshable;
import app.ui.listener.ViewListener;
import shop.auction.ConsignItemView;
import shop.auction.ItemView;
import app.ui.ButtonList;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.ItemSelectPanel;
import app.ui.MenuButton;
import app.ui.StarRating;
import app.notice.FeatureUnlock;
import app.notice.NoticeBanner;
import app.ui.menu2.CharacterSlot;
import app.ui.menu2.ItemCard;
import app.ui.widget.button.ButtonBase;
import ui.panel.GemLabel;
import ui.panel.AnimationList;
import app.game2.TimedBar;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class ConsignWindow extends Sprite implements ViewListener {
  /**
   * Receives refresh() each time reset runs, so the owner can redraw after a consignment or
   * cancellation succeeds.
   */
  private Refreshable parent;
  
  private Image titleImage;
  
  /**
   * Product panel, consign panel, info bar, poller and loader are created only when the feature is
   * unlocked. Every input and draw method checks notice == null before touching them.
   */
  private ProductListPanel productPanel;
  
  private ConsignListPanel consignPanel;
  
  private ButtonList infoBar;
  
  private ConsignStatusPoller statusPoller;
  
  private ConsignListLoader listLoader;
  
  /**
   * Non-null only when the feature is locked. Its presence is what every method tests to choose
   * between the notice and the panels.
   */
  private NoticeBanner notice;
  
  /**
   * Set by updateDone once both lists have loaded, or at once when the feature is locked; isModal
   * returns it directly.
   */
  private boolean done;
  
  public ConsignWindow(Refreshable parent, int x, int y, int width, int height, int anchor) {
    this.setRect(x, y, width, height, anchor);
    this.parent = parent;
    this.titleImage = this.loadImage("screen_title_consign_larger.png", 5);
    // When locked, only the title image and the notice are built and done is set right away,
    // because no reply will ever arrive.
    if (FeatureUnlock.canUnlock(9)) {
      this.productPanel = new ProductListPanel(376, 328);
      this.consignPanel = new ConsignListPanel(520, 328);
      this.infoBar = new ButtonList();
      // Registered once for the life of the window, so sold notices are applied to whatever
      // entries the consign panel holds when the notice arrives.
      GameMain.screenFont.registerHandler(new ItemSoldHandler());
      // Creating these two sends their requests immediately. Their replies fill productPanel and
      // consignPanel, which is why the panels are created first.
      this.statusPoller = new ConsignStatusPoller();
      this.listLoader = new ConsignListLoader();
    } else {
      this.notice = new NoticeBanner("该功能尚未开启！", FeatureUnlock.describeUnlock(9));
      this.done = true;
    } 
  }
  
  // Maps an item's kind (and, for kind 7, its sub-type) to the category sent with a consignment.
  private int mapCategory(int kind, int subType) {
    byte category = 13;
    switch (kind) {
      case 1:
      case 2:
      case 33:
        category = 1;
        break;
      case 3:
      case 9:
        category = 2;
        break;
      case 7:
        switch (subType) {
          case 1:
          case 2:
          case 3:
            category = 5;
            break;
          case 4:
          case 5:
          case 6:
            category = 6;
            break;
          case 7:
          case 8:
          case 9:
            category = 7;
            break;
          case 10:
          case 11:
          case 12:
          case 13:
            category = 8;
            break;
          case 14:
          case 15:
            category = 9;
            break;
          case 16:
          case 17:
            category = 10;
            break;
          case 18:
          case 19:
            category = 11;
            break;
          case 20:
          case 21:
          case 22:
          case 23:
            category = 12;
            break;
          default:
            break;
        } 
        break;
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
        category = 3;
        break;
      case 25:
      case 32:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
        category = 4;
        break;
      default:
        break;
    } 
    return category;
  }
  
  /**
   * Polled from draw on every frame. Done becomes true only after the loader's reply was parsed
   * and the poller reports ready. If parsing the list throws, loaded stays false and this never
   * fires.
   */
  private void updateDone() {
    if (this.listLoader != null && this.listLoader.loaded && this.statusPoller != null && this.statusPoller.isReady())
      this.done = true; 
  }
  
  @Override
  public void press(int x, int y) {
    // Only the first panel containing the point gets the press, checked in the order info bar,
    // product panel, consign panel. The bar is checked first so it wins where it overlaps a panel.
    if (this.notice == null) {
      if (this.infoBar.isInside(x, y)) {
        this.infoBar.press(x, y);
      } else if (this.productPanel.isInside(x, y)) {
        this.productPanel.press(x, y);
      } else if (this.consignPanel.isInside(x, y)) {
        this.consignPanel.press(x, y);
      } 
    } 
  }
  
  @Override
  public void draw(Graphics g) {
    // The title is drawn in both modes; only the body below it switches between the panels and the
    // locked notice.
    g.drawImageAligned(this.titleImage, this.getLeft() + 128, this.getTop() + 54, 3);
    if (this.notice == null) {
      this.productPanel.place(this.getRight() - 16, this.getTop() + 112, 24);
      this.productPanel.draw(g);
      this.consignPanel.place(this.getLeft() + 16, this.getTop() + 112, 20);
      this.consignPanel.draw(g);
      this.infoBar.place(this.getRight() - 16, this.getTop() + 96, 40);
      this.infoBar.draw(g);
      // Checked after drawing so the done flag picks up replies that arrived since the last frame.
      this.updateDone();
    } else {
      this.notice.place(this.getPosX(), this.getPosY(), 3);
      this.notice.draw(g);
    } 
  }
  
  @Override
  public void release(int x, int y) {
    if (this.notice == null) {
      // Release goes to all three parts regardless of position, so a part pressed earlier can
      // clear its pressed state even when the pointer ends up outside it.
      this.infoBar.release(x, y);
      this.productPanel.release(x, y);
      this.consignPanel.release(x, y);
    } 
  }
  
  @Override
  public void onReleased(int x, int y) {
    if (this.notice == null) {
      this.productPanel.onReleased(x, y);
      this.consignPanel.onReleased(x, y);
    } 
  }
  
  @Override
  public boolean isModal() {
    return this.done;
  }
  
  @Override
  public void onDetach() {}
  
  /**
   * Called after a successful consignment or cancellation. Both panels are emptied and a new
   * poller and loader are made, which re-register their handlers and send fresh requests. done
   * goes back to false until both replies come back.
   */
  public void reset() {
    this.done = false;
    this.parent.refresh();
    this.productPanel.clearProducts();
    this.consignPanel.clearList();
    this.statusPoller = new ConsignStatusPoller();
    this.listLoader = new ConsignListLoader();
  }
  
  /**
   * Handles message 199 (the key returned by prepare). It reads an entry id and enables the
   * matching consigned entry. openItem then treats an enabled entry as sold and refuses to open
   * it.
   */
  private class ItemSoldHandler implements MessageHandler {
    @Override
    public String prepare() {
      return String.valueOf(199);
    }
    
    @Override
    public void handle(ByteArrayInputStream stream) {
      try {
        ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
        long entryId = extendedDataInput.readLong();
        // The null check covers a locked window, where consignPanel was never created. An id with
        // no matching entry is ignored.
        if (ConsignWindow.this.consignPanel != null) {
          MediaItem mediaItem = ConsignWindow.this.consignPanel.findEntry(entryId);
          if (mediaItem != null)
            mediaItem.setEnabled(true); 
        } 
        extendedDataInput.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
  }
  
  /**
   * Handles message 195, the reply to a consignment request. Result 0 plays a sound, shows a
   * message, and calls reset, then GameState.sync(). Results 1 to 5 each show their own message,
   * and any other value shows nothing.
   */
  private class ConsignResultHandler implements MessageHandler {
    @Override
    public String prepare() {
      return String.valueOf(195);
    }
    
    @Override
    public void handle(ByteArrayInputStream stream) {
      try {
        ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
        byte result = extendedDataInput.readByte();
        switch (result) {
          case 0:
            SoundEffects.playSound((byte)6, 1);
            Fonts.broadcastMessage("委托成功", 2);
            ConsignWindow.this.reset();
            GameState.sync();
            break;
          case 1:
            Fonts.broadcastMessage("上架货物数量已达上限", 2);
            break;
          case 2:
            Fonts.broadcastMessage("该道具不存在", 2);
            break;
          case 3:
            Fonts.broadcastMessage("非会员用户委托天数只可为一天", 2);
            break;
          case 4:
            Fonts.broadcastMessage("该物品已绑定", 2);
            break;
          case 5:
            Fonts.broadcastMessage("委托商品失败", 2);
            break;
          default:
            break;
        } 
        extendedDataInput.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
  }
  
  /**
   * Listener given to the ShopPanel opened from the product list. bind opens an info screen for
   * the item, and refresh sends the consignment request built from it.
   */
  private class ConsignItemListener implements ItemView {
    @Override
    public void bind(MediaItem item) {
      // The info screen is keyed by item.getDevice().getMp(), the same value refresh sends as the
      // first int of the request.
      ItemInfoScreen itemInfoScreen = new ItemInfoScreen(new IntCommand1(item.getDevice().getMp()));
      itemInfoScreen.setLayout(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      GameMain.pushScreen(itemInfoScreen);
    }
    
    @Override
    public void refresh(MediaItem item) {
      // The result handler is registered before the request goes out, so the reply with key 195
      // has somewhere to go.
      GameMain.screenFont.registerHandler(new ConsignWindow.ConsignResultHandler());
      try {
        // subType stays 0 unless the kind is 7, where it comes from the CharacterStats cast.
        // mapCategory ignores subType for every other kind.
        byte subType = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        // The payload is, in order: int mp, int count, byte index, byte category from mapCategory,
        // then two zero bytes. It goes out as command -61.
        extendedDataOutput.writeInt(item.getDevice().getMp());
        extendedDataOutput.writeInt(item.getCount());
        extendedDataOutput.writeByte(item.getIndex());
        byte kind = item.getDevice().getSex();
        if (kind == 7)
          subType = ((CharacterStats)item.getDevice()).getFireResist(); 
        extendedDataOutput.writeByte(ConsignWindow.this.mapCategory(kind, subType));
        extendedDataOutput.writeByte(0);
        extendedDataOutput.writeByte(0);
        byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        extendedDataOutput.close();
        GameMain.screenFont.sendCommandWithData((byte)-61, arrayOfByte);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
  }
  
  /**
   * Modal dialog for one consigned entry. The ItemPanel holds an info header, a detail panel with
   * action buttons, a price row and a close button, and every input and draw call is passed
   * straight to it.
   */
  private class ConsignDialog extends Component {
    private ItemPanel content = new ItemPanel(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 368, 3);
    
    public ConsignDialog(MediaItem item) {
      this.content.setLeftPanel(new ItemInfoPanel(item));
      this.content.setRightPanel(new ConsignDetailPanel(item));
      this.content.setTopPanel(new ConsignItemPanel(item));
      this.content.addItem(new CloseButton());
    }
    
    /**
     * Removes only this dialog. The cancel path removes it separately before sending its request.
     */
    private void finish() {
      GameMain.removeScreen(this);
    }
    
    @Override
    public void onRemoved() {
      // Disposes the panel when the screen is taken off the stack, so the panel's resources are
      // released whichever path closed the dialog.
      if (this.content != null)
        this.content.dispose(); 
    }
    
    @Override
    public void press(int x, int y) {
      if (this.content.isInside(x, y))
        this.content.press(x, y); 
    }
    
    @Override
    public void draw(Graphics g) {
      this.content.draw(g);
    }
    
    @Override
    public void release(int x, int y) {
      this.content.release(x, y);
    }
    
    @Override
    public void onReleased(int x, int y) {
      this.content.onReleased(x, y);
    }
    
    private class ConsignItemPanel extends Sprite {
      private Image priceIcon = loadImage("word_ui_cargoprice.png", 7);
      
      private Sprite priceLabel;
      
      public ConsignItemPanel(MediaItem item) {
        // The label shows item.getCount(), the same count sent in the consignment request.
        this.priceLabel = new GemLabel(item.getCount());
        // The height follows the icon image so the icon and label share one row 256 wide.
        this.setRect(this.posX, this.posY, 256, this.priceIcon.getHeight(), this.alignment);
      }
      
      @Override
      public void draw(Graphics g) {
        g.drawImageAligned(this.priceIcon, this.getLeft(), this.getPosY(), 6);
        this.priceLabel.place(this.getRight(), this.getPosY(), 10);
        this.priceLabel.draw(g);
      }
    }
    
    public class ConsignDetailPanel extends Sprite {
      private ImageLayer nameStrip;
      
      private TextLabel nameText;
      
      private ActionPanel propList;
      
      private Image divider;
      
      private TextLabel levelText;
      
      public ConsignDetailPanel(MediaItem item) {
        // As wide as the dialog's ItemPanel, so posX centres the detail rows within the dialog.
        this.setRect(this.posX, this.posY, ConsignWindow.ConsignDialog.this.content.getWidth(), 216, this.alignment);
        this.nameStrip = new ImageLayer(this.loadImage("name_strip.png", 5));
        // The header text joins the kind name from ColorUtil.getItemKind(item.getType()) with " ·
        // Lv" and item.getTimeout().
        this.nameText = new TextLabel(Font.createFont(0, 1, 24), ColorUtil.getItemKind(item.getType()) + " · Lv" + item.getTimeout());
        this.nameText.setBaseColor(16777215);
        this.propList = new ActionPanel(item);
        this.divider = this.loadImage("line9.png", 5);
        this.levelText = new TextLabel(Fonts.fontSize20, (new StringBuilder()).append("").append(item.getAddress()).toString(), 448, 20);
        this.levelText.setBaseColor(16777215);
      }
      
      @Override
      public void press(int x, int y) {
        if (this.propList.isInside(x, y))
          this.propList.press(x, y); 
      }
      
      @Override
      public void draw(Graphics g) {
        this.nameStrip.place(this.getLeft(), this.getTop(), 20);
        this.nameStrip.draw(g);
        this.nameText.place(this.nameStrip.getLeft() + 40, this.nameStrip.getPosY(), 6);
        this.nameText.draw(g);
        this.propList.place(this.getPosX(), this.getBottom(), 33);
        this.propList.draw(g);
        // The level text is centred in the gap between the name strip and the button row, raised
        // by 4. For example, a strip bottom at 100 and a button top at 180 give 100 + 40 - 4 =
        // 136.
        this.levelText.place(this.getPosX(), this.nameStrip.getBottom() + (this.propList.getTop() - this.nameStrip.getBottom() >> 1) - 4, 3);
        this.levelText.draw(g);
        // Two dividers sit 22 and 62 pixels below the level text's top, framing the row between
        // them.
        for (int i = 0; i < 2; i++)
          g.drawImageAligned(this.divider, this.levelText.getPosX(), this.levelText.getTop() + 22 + i * 40, 3); 
      }
      
      @Override
      public void release(int x, int y) {
        this.propList.release(x, y);
      }
      
      /**
       * Row of action buttons: info first, then cancel. A press selects the button under the
       * point, and the release claims it only if the button allows it and the point is still
       * inside.
       */
      public class ActionPanel extends Sprite {
        private ButtonBase selected;
        
        private final int buttonWidth = 120;
        
        private MediaItem entry;
        
        private Vector buttons;
        
        public ActionPanel(MediaItem item) {
          this.setRect(this.posX, this.posY, ConsignWindow.ConsignDialog.this.content.getWidth(), 64, this.alignment);
          this.entry = item;
          this.buttons = new Vector();
          this.buttons.addElement(new InfoButton());
          this.buttons.addElement(new CancelButton());
        }
        
        @Override
        public void press(int x, int y) {
          // Stops at the first button hit, so overlapping buttons cannot both become selected.
          int size = this.buttons.size();
          for (int i = 0; i < size; i++) {
            ButtonBase buttonBase = (ButtonBase)this.buttons.elementAt(i);
            if (buttonBase.isInside(x, y)) {
              buttonBase.setSelected(true);
              this.selected = buttonBase;
              break;
            } 
          } 
        }
        
        @Override
        public void draw(Graphics g) {
          int size = this.buttons.size();
          for (int i = 0; i < size; i++) {
            ButtonBase buttonBase = (ButtonBase)this.buttons.elementAt(i);
            // Buttons are spaced 120 apart and centred on posX. With 2 buttons the centres are
            // posX - 120 + 60 = posX - 60 and posX + 60.
            buttonBase.place(this.getPosX() - (size * 120 >> 1) + 60 + i * 120, this.getPosY(), 3);
            buttonBase.draw(g);
          } 
        }
        
        @Override
        public void release(int x, int y) {
          if (this.selected != null) {
            // Claiming needs both onNormalClick() and the release still inside the selected
            // button. Sliding off before release cancels it, and the selection highlight is
            // cleared either way.
            if (this.selected.onNormalClick() && this.selected.isInside(x, y))
              this.selected.onClaim(); 
            this.selected.setSelected(false);
          } 
        }
        
        private class CancelButton extends MenuButton {
          @Override
          public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            // Opens a confirmation over this dialog instead of cancelling at once. The actual
            // request is sent from CancelConfirmDialog.getRight.
            GameMain.pushScreen(new ConsignWindow.ConsignDialog.CancelConfirmDialog(ConsignWindow.ConsignDialog.ConsignDetailPanel.ActionPanel.this.entry));
          }
          
          @Override
          public Image createIcon() {
            return loadImage("function_icon_cancel.png", 5);
          }
        }
        
        private class InfoButton extends MenuButton {
          @Override
          public void onClaim() {
            SoundEffects.playSound((byte)4, 1);
            // The info screen is keyed by the entry's position, the same long id the server uses
            // for consigned entries. It is centred on the dialog.
            ItemInfoScreen itemInfoScreen = new ItemInfoScreen(new LongCommand15(ConsignWindow.ConsignDialog.ConsignDetailPanel.ActionPanel.this.entry.getPosition()));
            itemInfoScreen.setLayout(ConsignWindow.ConsignDialog.this.content.getPosX(), ConsignWindow.ConsignDialog.this.content.getPosY(), 3);
            GameMain.pushScreen(itemInfoScreen);
          }
          
          @Override
          public Image createIcon() {
            return loadImage("function_icon_info.png", 5);
          }
        }
      }
    }
    
    private class CloseButton extends FrameButton {
      @Override
      public Image loadIcon() {
        return loadImage("word_close.png", 7);
      }
      
      @Override
      public void onClaim() {
        SoundEffects.playSound((byte)3, 1);
        ConsignWindow.ConsignDialog.this.finish();
      }
    }
    
    /**
     * Confirmation shown before cancelling a consignment. The title names the entry in its colour,
     * and confirming sends the cancellation.
     */
    private class CancelConfirmDialog extends BaseQuestScreen {
      private MediaItem entry;
      
      public CancelConfirmDialog(MediaItem item) {
        this.entry = item;
        this.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      protected String getTitle() {
        StringBuffer stringBuffer = new StringBuffer();
        // The ¤ markers wrap a colour code. The name and port count are shown in the colour from
        // ColorUtil.getColorHex(type, flags), then the colour is set back to ffffff for the rest
        // of the sentence.
        stringBuffer.append("取消对商品『").append('¤').append(ColorUtil.getColorHex(this.entry.getType(), this.entry.getFlags())).append(this.entry.getName() + "×" + this.entry.getPort()).append('¤').append("ffffff").append("』的委托，确定这样做吗？");
        return stringBuffer.toString();
      }
      
      @Override
      protected void getRight() {
        // Both the detail dialog and this confirmation are removed and a wait screen is shown
        // before sending. The reply handler hides the wait screen again.
        GameMain.removeScreen(ConsignWindow.ConsignDialog.this);
        GameMain.removeScreen(this);
        Fonts.showWaitScreen();
        try {
          // Registered before the send so the 197 reply is caught. The payload is just the entry's
          // long position, sent as command -59.
          GameMain.screenFont.registerHandler(new ConsignWindow.ConsignDialog.ConsignCancelReplyHandler());
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
          extendedDataOutput.writeLong(this.entry.getPosition());
          byteArrayOutputStream.close();
          extendedDataOutput.close();
          byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
          GameMain.screenFont.sendCommandWithData((byte)-59, arrayOfByte);
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      }
      
      @Override
      protected void onDetach() {
        GameMain.removeScreen(this);
      }
    }
    
    /**
     * Handles message 197. It first hides the wait screen and unregisters itself, so each
     * confirmation gets one reply. Result 0 resets the window and syncs game state; any other
     * value shows a failure message.
     */
    private class ConsignCancelReplyHandler implements MessageHandler {
      @Override
      public String prepare() {
        return String.valueOf(197);
      }
      
      @Override
      public void handle(ByteArrayInputStream stream) {
        Fonts.hideWaitScreen();
        GameMain.screenFont.unregisterHandler(this.prepare());
        try {
          ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
          byte result = extendedDataInput.readByte();
          switch (result) {
            case 0:
              SoundEffects.playSound((byte)6, 1);
              ConsignWindow.this.reset();
              GameState.sync();
              break;
            default:
              Fonts.broadcastMessage("操作失败", 2);
              break;
          } 
          extendedDataInput.close();
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      }
    }
    
    private class ItemInfoPanel extends Sprite {
      private AnimationList icon;
      
      private TextLabel nameText;
      
      private StarRating rating;
      
      public ItemInfoPanel(MediaItem item) {
        // The icon is built from item.getConfig() and its width counts toward this panel's width.
        this.icon = new AnimationList(item.getConfig());
        StringBuffer buffer = new StringBuffer();
        buffer.append("¤" + ColorUtil.getColorHex(item.getType(), item.getFlags()) + item.getName());
        // Items of type 7 show only their coloured name. Others get a white " x" and their port
        // count appended.
        if (item.getType() != 7)
          buffer.append("¤ffffff x" + item.getPort()); 
        this.nameText = new TextLabel(Font.createFont(0, 3, 28), buffer.toString());
        this.nameText.setBaseColor(16777215);
        // A rating is made only for flags above 0, with the value passed through
        // ColorUtil.capAtSix. draw skips it when it is null.
        if (item.getFlags() > 0)
          this.rating = new StarRating(ColorUtil.capAtSix(item.getFlags())); 
        // Width is icon + name + 8. The icon is placed against the left edge and the name against
        // the right, which leaves the 8 pixels between them.
        this.setRect(this.posX, this.posY, this.icon.getWidth() + this.nameText.getWidth() + 8, this.nameText.getHeight(), this.alignment);
      }
      
      @Override
      public void draw(Graphics g) {
        this.icon.place(this.getLeft(), this.getPosY(), 6);
        this.icon.draw(g);
        this.nameText.place(this.getRight(), this.getPosY(), 10);
        this.nameText.draw(g);
        if (this.rating != null) {
          // The stars sit 16 pixels past the name's right edge, so they extend beyond this panel's
          // width.
          this.rating.place(this.nameText.getRight() + 16, this.nameText.getPosY(), 6);
          this.rating.draw(g);
        } 
      }
    }
  }
  
  /**
   * Requests the product data. The constructor registers StatusTask and sends command 41. isReady
   * reports task.onClaim(), which updateDone polls each frame.
   */
  private class ConsignStatusPoller {
    private ConsignWindow.ConsignStatusPoller.StatusTask task = new ConsignWindow.ConsignStatusPoller.StatusTask();
    
    public ConsignStatusPoller() {
      GameMain.screenFont.registerHandler(this.task);
      try {
        GameMain.screenFont.sendCommand((byte)41);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
    
    public boolean isReady() {
      return this.task.onClaim();
    }
    
    private class StatusTask extends ItemListPacket {
      @Override
      protected void getRight() {
        // Called by the ItemListPacket base with the parsed data. The Vector from
        // onIndexChanged(5) fills the product panel.
        ConsignWindow.this.productPanel.setProducts(this.onIndexChanged(5));
      }
    }
  }
  
  /**
   * Requests the consigned-entry list when constructed. loaded and entries are filled by the reply
   * handler, and updateDone reads loaded.
   */
  private class ConsignListLoader {
    public boolean loaded;
    
    public Vector entries = new Vector();
    
    public ConsignListLoader() {
      try {
        GameMain.screenFont.registerHandler(new ConsignListHandler());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        // The request carries byte 4, the server address string, and the ints 0 and 100, and is
        // sent as command -60.
        extendedDataOutput.writeByte(4);
        extendedDataOutput.writeUTF(app.game.GameManager.serverAddress);
        extendedDataOutput.writeInt(0);
        extendedDataOutput.writeInt(100);
        byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        extendedDataOutput.close();
        GameMain.screenFont.sendCommandWithData((byte)-60, arrayOfByte);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
    
    private class ConsignListHandler implements MessageHandler {
      @Override
      public String prepare() {
        return String.valueOf(196);
      }
      
      @Override
      public void handle(ByteArrayInputStream stream) {
        // Unregisters before parsing, so only one 196 reply is handled per loader. reset makes a
        // new loader to listen again.
        GameMain.screenFont.unregisterHandler(this.prepare());
        try {
          ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
          int total = extendedDataInput.readInt();
          // A count of 0 or less skips the loop and hands an empty Vector to the panel. loaded is
          // still set, so the window can finish loading.
          for (int i = 0; i < total; i++) {
            long entryId = extendedDataInput.readLong();
            String title = extendedDataInput.readUTF();
            int count = extendedDataInput.readInt();
            long duration = extendedDataInput.readLong();
            String text = extendedDataInput.readUTF();
            String subtitle = extendedDataInput.readUTF();
            byte rank = extendedDataInput.readByte();
            // These three bytes are read as unsigned, 0 to 255. A raw byte of -1 becomes 255
            // instead of a negative value.
            int mp = extendedDataInput.readByte() & 0xFF;
            int maxHp = extendedDataInput.readByte() & 0xFF;
            int star = extendedDataInput.readInt();
            byte iconId = extendedDataInput.readByte();
            byte element = extendedDataInput.readByte();
            // This short is read only to advance the stream past it; its value is not used.
            extendedDataInput.readShort();
            int baseAtk = extendedDataInput.readByte() & 0xFF;
            byte maxExp = extendedDataInput.readByte();
            String description = extendedDataInput.readUTF();
            byte locked = extendedDataInput.readByte();
            BaseStats baseStats = null;
            // Kind 7 entries carry an extra block of character stats.
            if (rank == 7) {
              baseStats = new CharacterStats();
              CharacterStats characterStats = (CharacterStats)baseStats;
              characterStats.setIceResist(extendedDataInput.readByte());
              characterStats.setStars(extendedDataInput.readByte());
              characterStats.setMoveSpeed(extendedDataInput.readShort());
              characterStats.setAttackSpeed(extendedDataInput.readShort());
              characterStats.setHitRate(extendedDataInput.readShort());
              characterStats.setDodgeRate(extendedDataInput.readShort());
              characterStats.setMinAttack(extendedDataInput.readShort());
              characterStats.setMaxAttack(extendedDataInput.readShort());
              characterStats.setDefense(extendedDataInput.readShort());
              characterStats.setAccuracy(extendedDataInput.readShort());
              characterStats.setEvasion(extendedDataInput.readShort());
              characterStats.setCritRate(extendedDataInput.readShort());
              characterStats.setCritDamage(extendedDataInput.readShort());
              characterStats.setSpeed(extendedDataInput.readShort());
              characterStats.setLuck(extendedDataInput.readShort());
              characterStats.setResistance(extendedDataInput.readShort());
              characterStats.setFireResist(extendedDataInput.readByte());
              characterStats.setMagicAttack(extendedDataInput.readShort());
              characterStats.setMagicDefense(extendedDataInput.readShort());
            } 
            if (baseStats == null)
              baseStats = new BaseStats(); 
            baseStats.setText(text);
            baseStats.setName(subtitle);
            baseStats.setRank(rank);
            // Wire values go into setters whose names differ from the local names. For example, mp
            // goes to setSex, star to setMp, and count to setMaxSp. Any change here must keep
            // readers of these getters in step.
            baseStats.setSex((byte) mp);
            baseStats.setMaxHp(maxHp);
            baseStats.setMp(star);
            baseStats.setStar(iconId);
            baseStats.setSp(element);
            baseStats.setMaxSp(count);
            baseStats.setBaseAtk(baseAtk);
            baseStats.setMaxExp(maxExp);
            baseStats.setDescription(description);
            baseStats.setBaseDef(locked);
            MediaItem mediaItem = new MediaItem(baseStats);
            // The position holds the wire entry id. findEntry matches on it, and the cancel
            // request sends it back.
            mediaItem.setPosition(entryId);
            mediaItem.setTitle(title);
            mediaItem.setCount(count);
            mediaItem.setDuration(duration);
            ConsignListLoader.this.entries.addElement(mediaItem);
          } 
          extendedDataInput.close();
          // The whole batch goes to the panel only after every entry parsed. An exception part way
          // through leaves the panel unchanged and loaded false.
          ConsignWindow.this.consignPanel.setItems(ConsignListLoader.this.entries);
          ConsignListLoader.this.loaded = true;
        } catch (Exception exception) {
          exception.printStackTrace();
        } 
      }
    }
  }
  
  /**
   * Scrollable table of consigned entries with a count label showing entries against the VIP or
   * regular capacity. An entry opens only when both press and release land on the same entry view.
   */
  private class ConsignListPanel extends Sprite {
    private ConsignItemView selectedItem;
    
    private ScrollPanel table;
    
    private ImageLayer titleBar;
    
    private ImageLayer headerBar;
    
    private TimedBar scroll;
    
    private TextLabel countText;
    
    public ConsignListPanel(int width, int height) {
      this.setRect(this.posX, this.posY, width, height, this.alignment);
      this.table = new ScrollPanel(this.getWidth(), this.getHeight() - 28);
      this.titleBar = new ImageLayer(this.loadImage("line9.png", 5));
      this.headerBar = new ImageLayer(this.loadImage("word_cargolist.png", 7));
      this.scroll = new TimedBar(this.table.getHeight() - 24);
      // The capacity shown is 15 for a VIP player, otherwise 5. With 3 entries and
      // no VIP, the text reads "[3/5]".
      this.countText = new TextLabel(Fonts.fontSize18, (new StringBuilder()).append("[0/").append(BattleScene.player.isVip() ? 15 : 5).append("]").toString());
      this.countText.setBaseColor(16777215);
    }
    
    /**
     * Entries marked enabled by ItemSoldHandler only show a message; others open ConsignDialog. An
     * entry view with no item does nothing beyond the sound.
     */
    private void openItem(ConsignItemView itemView) {
      SoundEffects.playSound((byte)4, 1);
      if (itemView.getItem() != null)
        if (itemView.getItem().getEnabled()) {
          Fonts.broadcastMessage("该商品已出售", 2);
        } else {
          GameMain.pushScreen(new ConsignWindow.ConsignDialog(itemView.getItem()));
        }  
    }
    
    public MediaItem findEntry(long entryId) {
      // Linear scan that returns the first item whose position equals entryId, or null for an
      // empty table or no match. The loop bound comes from table.onCloseClick().
      if (!this.table.isEmpty())
        for (int i = 0; i < this.table.onCloseClick(); i++) {
          ConsignItemView itemView = (ConsignItemView)this.table.getItem(i);
          if (itemView != null && itemView.getItem() != null && itemView.getItem().getPosition() == entryId)
            return itemView.getItem(); 
        }  
      return null;
    }
    
    @Override
    public void press(int x, int y) {
      if (this.table.isInside(x, y)) {
        this.table.press(x, y);
        // Remembers the entry under the press so release can check it is the same one; pressing
        // empty space keeps the previous selection.
        ConsignItemView consignItemView = (ConsignItemView)this.table.itemAt(x, y);
        if (consignItemView != null) {
          this.selectedItem = consignItemView;
          consignItemView.setPressed(true);
        } 
      } 
    }
    
    /**
     * Appends to the table rather than replacing its contents, so reset clears the table before
     * the new list arrives.
     */
    public void setItems(Vector items) {
      for (int i = 0; i < items.size(); i++) {
        MediaItem mediaItem = (MediaItem)items.elementAt(i);
        ConsignItemView consignItemView = new ConsignItemView();
        consignItemView.bind(mediaItem);
        this.table.addItem(consignItemView);
      } 
      this.countText.setText((new StringBuilder()).append("[").append(items.size()).append("/").append(BattleScene.player.isVip() ? 15 : 5).append("]").toString());
    }
    
    @Override
    public void draw(Graphics g) {
      this.table.place(this.getPosX(), this.getTop(), 17);
      this.table.draw(g);
      this.headerBar.place(this.getLeft() + 24, this.getBottom(), 36);
      this.headerBar.draw(g);
      this.titleBar.place(this.getPosX(), this.headerBar.getTop() - 4, 33);
      this.titleBar.draw(g);
      // The scroll indicator is drawn only when the table has entries. With none, the placeholder
      // text below is drawn instead.
      if (!this.table.isEmpty()) {
        this.scroll.place(this.table.getRight() + 16, this.table.getPosY(), 3);
        this.scroll.adjust(this.table.getTop(), this.table.onNormalClick().getTop(), this.table.getContentHeight(), this.table.getHeight(), this.table.getScrollOffset());
        this.scroll.draw(g);
      } 
      this.countText.place(this.headerBar.getRight() + 8, this.headerBar.getBottom(), 36);
      this.countText.draw(g);
      if (this.table.isEmpty()) {
        g.setFont(Fonts.fontSize24);
        g.setRgb(10066329);
        // The placeholder is drawn in grey, and the font is set back to the default afterwards so
        // later drawing is not affected.
        g.drawText("您还没有委托的货物", this.table.getPosX(), this.table.getPosY() - (Fonts.fontSize24.getLineHeight() >> 1), 17);
        g.setFont(GameCanvas.defaultFont);
      } 
    }
    
    @Override
    public void release(int x, int y) {
      this.table.release(x, y);
      ConsignItemView consignItemView = (ConsignItemView)this.table.itemAt(x, y);
      if (consignItemView != null && consignItemView == this.selectedItem) {
        consignItemView.setPressed(false);
        this.openItem(consignItemView);
      } 
    }
    
    @Override
    public void onReleased(int x, int y) {
      this.table.onReleased(x, y);
      // Starts the scroll indicator only when the table reports it is scrolling after the move.
      if (this.table.isScrolling())
        this.scroll.start(); 
      // A drag past the table's threshold drops the pressed entry, so the release that ends a
      // scroll does not open it.
      if (this.table.isDragBeyond(y) && this.selectedItem != null) {
        this.selectedItem.setPressed(false); 
        this.selectedItem = null;
      } 
    }
    
    public void clearList() {
      this.table.clear();
    }
  }
  
  /**
   * Product list with a header and divider. Each product's BaseStats is wrapped in a CharacterSlot
   * holding an ItemCard, and a click opens a ShopPanel wired to ConsignItemListener.
   */
  private class ProductListPanel extends Sprite {
    private ConsignWindow.ProductListPanel.ProductListView list;
    
    private ImageLayer lineDivider;
    
    private ImageLayer header;
    
    public ProductListPanel(int width, int height) {
      this.setRect(this.posX, this.posY, width, height, this.alignment);
      // The list leaves 28 pixels at the bottom for the header and divider drawn below it.
      this.list = new ProductListView(this.getPosX(), this.getTop(), this.getWidth(), this.getHeight() - 28, 17);
      this.lineDivider = new ImageLayer(this.loadImage("line7.png", 5));
      this.header = new ImageLayer(this.loadImage("word_proplist.png", 7));
    }
    
    @Override
    public void press(int x, int y) {
      if (this.list.isInside(x, y))
        this.list.press(x, y); 
    }
    
    /**
     * Appends one slot per product, passing each to the list through its draw(Sprite) overload.
     * The list is not cleared here, which is why reset calls clearProducts first.
     */
    public void setProducts(Vector products) {
      for (int i = 0; i < products.size(); i++) {
        BaseStats baseStats = (BaseStats)products.elementAt(i);
        CharacterSlot characterSlot = new CharacterSlot();
        characterSlot.setCard(new ItemCard(baseStats));
        this.list.draw((Sprite)characterSlot);
      } 
    }
    
    @Override
    public void draw(Graphics g) {
      this.list.place(this.getPosX(), this.getTop(), 17);
      this.list.draw(g);
      // The header is placed against the right edge, mirroring the consign panel's header on the
      // left.
      this.header.place(this.getRight() - 24, this.getBottom(), 40);
      this.header.draw(g);
      this.lineDivider.place(this.getPosX(), this.header.getTop() - 4, 33);
      this.lineDivider.draw(g);
    }
    
    @Override
    public void release(int x, int y) {
      this.list.release(x, y);
    }
    
    @Override
    public void onReleased(int x, int y) {
      this.list.onReleased(x, y);
    }
    
    public void clearProducts() {
      this.list.clear();
    }
    
    private class ProductListView extends ItemSelectPanel {
      public ProductListView(int x, int y, int width, int height, int anchor) {
        super(x, y, width, height, anchor);
        super.setHGap(8);
        super.setVGap(12);
      }
      
      @Override
      protected void rebuildFrame(Clickable clicked) {
        SoundEffects.playSound((byte)4, 1);
        if (clicked.getSelectedItem() != null) {
          ShopPanel shopPanel = new ShopPanel(clicked.getSelectedItem());
          shopPanel.setListener(new ConsignWindow.ConsignItemListener());
          GameMain.pushScreen(shopPanel);
        } 
      }
    }
  }
}
