/*
 * Shows the player's bag as a category list, a paged grid of item cards beside it, a page stepper
 * under the list, and buttons for sorting and expanding the bag. A BagSession asks for the bag
 * through GameMain.screenFont, and its refresher's callback fills the list. Choosing a category
 * fills the grid with LevelCards built from the refresher's entries. Tapping a card opens a
 * BagWindow, whose ActionHandler equips an item, reloads the bag or closes the parent screen. For
 * sorting and equipping, a response handler is registered before the command is sent, and each
 * handler removes itself after handling.
 */
package app.ui.functionmenu.battle;

import app.arena.ItemListPacket;
import app.audio.SoundEffects;
import app.career.ui.RunePanel;
import app.engine.Component;
import app.game4.GameMain;
import app.item.UseItemState;
import app.item.essence.EssenceScene;
import app.ui.listener3.Callback;
import app.ui.listener3.Clickable;
import app.data2.ColorUtil;
import game.tutorial.FeatureGate;
import app.battle6.Fonts;
import app.sprite.Sprite;
import app.ui.BagWindow;
import app.ui.ButtonList;
import app.ui.CategoryPanel;
import app.ui.LabelButton;
import app.ui.dialog.card.LevelCard;
import app.ui.itemhelp.ItemHelpScene;
import app.ui.listener.Refreshable;
import app.ui.listener.SlotListener;
import app.ui.listener.ViewListener;
import app.ui.menu2.PagedList;
import app.ui.menu2.Stepper;
import app.ui.widget.button.themed.TextButton;
import game.state.GameState;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import game.ui.panel2.ShopDialog;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class BagScreen extends Sprite implements ViewListener {
  /**
   * Set once the tutorial check has fired for the current session, which also makes the screen
   * modal; resetRequest and reloadBag clear it so the check can run again.
   */
  private boolean requested;
  private Refreshable parent;
  private Image titleImage;
  private BagListView itemList;
  public ItemGrid grid;
  private Ticker ticker;
  private ButtonList buttons;
  /**
   * Replaced by reloadBag and by a successful sort, and each replacement sends the bag request
   * again.
   */
  private BagSession session;

  public BagScreen(Refreshable refreshable, int x, int y, int w, int h, int flags) {
    setRect(x, y, w, h, flags);
    parent = refreshable;
    titleImage = loadImage("screen_title_prop_larger.png", 5);
    // The list fills a 260x272 area 112 pixels below the top, and the grid starts at the list's
    // right edge, so the two sit side by side.
    itemList = new BagListView(getLeft(), getTop() + 112, 260, 272, 20);
    grid = new ItemGrid(itemList.getRight(), getTop() + 112, 20);
    // The stepper pages the grid, not the list.
    ticker = new Ticker(grid);
    buttons = new ButtonList();
    buttons.add(new SortButton());
    buttons.add(new ExpandButton());

    // Created after itemList exists, because the refresher's callback writes into itemList.
    session = new BagSession();
  }

  private void showSession(BagSession session) {
    // The counts come from the refresher of the session that called back.
    itemList.updateCounts(session.refresher);
    itemList.finish();
  }

  private void resetRequest() {
    requested = false;
    grid.dispose();
  }

  private void maybeShowTutorial() {
    // This runs on every draw, so requested limits it to one pass per session; it fires once the
    // refresher's onClaim returns true.
    if (!requested && session != null && session.refresher.onClaim()) {
      requested = true;
      // Depth 1 pushes an EssenceScene and depth 3 pushes an ItemHelpScene; depth 2 and any other
      // value push nothing.
      if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 1))
        switch (UseItemState.depth) {
          case 1:
            UseItemState.push(new EssenceScene(this));
          case 2:
          default:
            break;
          case 3:
            UseItemState.push(new ItemHelpScene());
        }
    }
  }

  /**
   * Refreshes the parent and starts a new session that re-requests the bag; unlike resetRequest,
   * it does not dispose the grid.
   */
  private void reloadBag() {
    requested = false;
    parent.refresh();
    session = new BagSession();
  }

  @Override
  public void press(int x, int y) {
    // Only the first widget that contains the point gets the press, tested in the order stepper,
    // list, grid, buttons.
    if (ticker.isInside(x, y))
      ticker.press(x, y);
    else if (itemList.isInside(x, y))
      itemList.press(x, y);
    else if (grid.isInside(x, y))
      grid.press(x, y);
    else if (buttons.isInside(x, y)) {
      buttons.press(x, y);
    }
  }

  @Override
  public void draw(Graphics g) {
    g.drawImageAligned(titleImage, getLeft() + 128, getTop() + 54, 3);
    // Buttons and stepper are re-placed every frame, so the stepper follows the list, 8 pixels
    // left of it and 8 below its bottom.
    buttons.place(getRight() - 16, getTop() + 96, 40);
    buttons.draw(g);
    itemList.draw(g);
    grid.draw(g);
    ticker.place(itemList.getPosX() - 8, itemList.getBottom() + 8, 17);
    ticker.draw(g);
    maybeShowTutorial();
  }

  @Override
  public void release(int x, int y) {
    // Every widget gets the release wherever it lands, so a widget that took the press can end it
    // even if the pointer moved off.
    ticker.release(x, y);
    itemList.release(x, y);
    grid.release(x, y);
    buttons.release(x, y);
  }

  @Override
  public void onReleased(int x, int y) {
    // The buttons get release but no onReleased call.
    ticker.onReleased(x, y);
    itemList.onReleased(x, y);
    grid.onReleased(x, y);
  }

  @Override
  public boolean isModal() {
    return requested;
  }

  @Override
  protected void onDetach() {
    if (itemList != null)
      itemList.dispose();
    if (grid != null)
      grid.dispose();
    if (buttons != null)
      buttons.dispose();
  }

  private class BagListView extends CategoryPanel {
    public BagListView(int x, int y, int w, int h, int itemH) {
      super(x, y, w, h, itemH);
    }

    @Override
    public void onCategorySelected(LabelButton btn) {
      BagScreen.this.grid.clearItems();
      // The category index is the pressed button's position in the list clear() returns, and each
      // returned element must be a BaseStats or the cast below throws.
      Vector list = BagScreen.this.session.refresher.onIndexChanged(clear().indexOf(btn));
      Vector cards = new Vector();
      for (int i = 0; i < list.size(); i++) {
        BaseStats obj = (BaseStats) list.elementAt(i);
        // Each entry gets its own card, so three entries give three cards in the grid.
        LevelCard card = new LevelCard();
        card.bind(obj);
        cards.addElement(card);
      }
      BagScreen.this.grid.setItems(cards);
    }
  }

  private class BagSession {
    public BagSession.BagRefresh refresher = new BagRefresh();

    /**
     * Registers this session's refresher before sending command 41 so the reply has a handler; if
     * sending fails, the error is only printed and the list stays empty.
     */
    public BagSession() {
      GameMain.screenFont.registerHandler(refresher);
      try {
        GameMain.screenFont.sendCommand((byte) 41);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private class BagRefresh extends ItemListPacket {
      @Override
      protected void getRight() {
        // Passes its owning session, and showSession reads the counts from this refresher.
        BagScreen.this.showSession(BagScreen.BagSession.this);
      }
    }
  }

  private class ExpandButton extends TextButton {
    public ExpandButton() {
      setText("扩充背包");
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte) 4, 1);
      // If the dialog is confirmed, ExpandConfirm syncs GameState and then reloads the bag.
      ShopDialog dialog = new ShopDialog(0);
      dialog.setListener(new ExpandConfirm());
      GameMain.pushScreen(dialog);
    }

    private class ExpandConfirm implements Callback {
      @Override
      public void onAction() {
        GameState.sync();
        BagScreen.this.reloadBag();
      }
    }
  }

  public class ItemGrid extends PagedList {
    public ItemGrid(int x, int y, int size) {
      super(x, y, 680, 328, size);
    }

    @Override
    protected void drawBackground(final Clickable item) {
      // Opens a BagWindow for the tapped card's selected item at the screen's position, and
      // ActionHandler receives its result.
      BagWindow window = new BagWindow(item.getSelectedItem(), BagScreen.this.getPosX(), BagScreen.this.getPosY(), 3);
      window.setListener(new ActionHandler());
      GameMain.pushScreen(window);
    }
  }

  private class ActionHandler implements SlotListener {
    @Override
    public void onReset() {
      BagScreen.this.reloadBag();
      GameState.sync();
    }

    @Override
    public void onSlotSet(final CharacterStats item) {
      // The wait screen stays until EquipResponse hides it.
      Fonts.showWaitScreen();
      try {
        GameMain.screenFont.registerHandler(new BagScreen.ActionHandler.EquipResponse(item));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ExtendedDataOutput out = new ExtendedDataOutput(bo);
        // The payload is a single int, the value of item.getMp().
        out.writeInt(item.getMp());
        byte[] buf = bo.toByteArray();
        bo.close();
        out.close();
        GameMain.screenFont.sendCommandWithData((byte) 30, buf);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onItemSet(BaseStats item) {
      onReset();
    }

    @Override
    public void onClear() {
      // The parent must be a Component for this cast.
      GameMain.removeScreen((Component) parent);
    }

    private class EquipResponse implements MessageHandler {
      private CharacterStats item;

      public EquipResponse(CharacterStats item) {
        this.item = item;
      }

      @Override
      public String prepare() {
        // "30" matches the command byte sent in onSlotSet and is used again to unregister.
        return String.valueOf(30);
      }

      @Override
      public void handle(ByteArrayInputStream bi) {
        Fonts.hideWaitScreen();
        try {
          ExtendedDataInput in = new ExtendedDataInput(bi);
          // Status 0 closes the parent and opens a RunePanel, 1 to 7 each show their own error
          // message, and any other value does nothing.
          switch (in.readByte()) {
            case 0:
              onClear();
              try {
                GameMain.pushScreen(new RunePanel(1));
              } catch (OutOfMemoryError e) {
                e.printStackTrace();
              }
              break;
            case 1:
              Fonts.broadcastMessage("装备物品不存在", 2);
              break;
            case 2:
              Fonts.broadcastMessage("该物品不是装备", 2);
              break;
            case 3:
              // Wraps the item name in ¤ color markers: the opening color comes from its sex and
              // star, and ¤FFFFFF ends it.
              Fonts.broadcastMessage(
                  "您等级不足，无法装备『" + "¤" + ColorUtil.getColorHex(
                      this.item.getSex(), this.item.getStar()) + this.item.getName()
                      + "¤FFFFFF" + "』", 2);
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
              break;
            default:
              break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Runs even after a read error, because exceptions are caught above.
        GameMain.screenFont.unregisterHandler(prepare());
      }
    }
  }

  private class SortButton extends TextButton {
    public SortButton() {
      setText("整理背包");
    }

    @Override
    public void onClaim() {
      SoundEffects.playSound((byte) 4, 1);
      Fonts.showWaitScreen();
      try {
        GameMain.screenFont.registerHandler(new SortResponse());
        // The handler key 228 is the unsigned value of the byte -28 sent here (256 - 28).
        GameMain.screenFont.sendCommand((byte) -28);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private class SortResponse implements MessageHandler {
      @Override
      public String prepare() {
        return String.valueOf(228);
      }

      @Override
      public void handle(ByteArrayInputStream bi) {
        Fonts.hideWaitScreen();
        try {
          ExtendedDataInput in = new ExtendedDataInput(bi);
          switch (in.readByte()) {
            case 0:
              // On success this repeats reloadBag's steps and also disposes the grid; status 1
              // means the request came too fast.
              BagScreen.this.resetRequest();
              BagScreen.this.parent.refresh();
              BagScreen.this.session = new BagScreen.BagSession();
              break;
            case 1:
              Fonts.broadcastMessage("您的操作太快了，休息一下吧", 1);
              break;
            default:
              break;
          }
          in.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        GameMain.screenFont.unregisterHandler(prepare());
      }
    }
  }

  private class Ticker extends Stepper {
    private PagedList target;

    public Ticker(PagedList list) {
      super(200);
      this.target = list;
    }

    @Override
    protected void onDecrement() {
      if (this.target != null)
        this.target.previousPage();
    }

    @Override
    protected void onIncrement() {
      if (this.target != null)
        this.target.nextPage();
    }

    @Override
    protected int getCurrentIndex() {
      // With no target, the stepper reports page 0 of 1.
      return this.target == null ? 0 : this.target.getPageIndex();
    }

    @Override
    protected int getTotal() {
      return this.target == null ? 1 : this.target.getPageCount();
    }
  }
}
