/*
 * Shows a recharge shop with a tab column on the left and a scrolling grid of entries on the
 * right, filled from a server reply. Building the screen sends a list request. The reply is parsed
 * into BaseStats records in the single group, and then the first tab rebuilds the grid from that
 * group. Releasing on an enabled cell opens a TradeDialog whose callback sends a payment request
 * carrying the entry's list index. A successful reply becomes a PayOrder parked in pendingOrder,
 * and the next draw hands it to GameActivity once.
 */
package app.recharge;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.digits.DecimalDigits;
import app.digits.PointDigits;
import app.game.GameManager;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.net2.ServerInfo;
import app.sprite.ImageLayer;
import app.sprite.ItemPanel;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui3.ListItem;
import game.stats.BaseStats;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import ysj.main.GameActivity;
import ysj.sdk.PayOrder;

/**
 * Owns the tab bar, the item list and the loaded data. Inner classes reach back through
 * RechargeScreen3.this, so list and data must be assigned before any tab's select runs.
 */
public class RechargeScreen3
  extends Sprite
  implements Touchable
{
  private final byte zero = 0;
  /**
   * Set by PayResultListener after a successful payment reply and consumed by checkPayment on the
   * next draw.
   */
  private PayOrder pendingOrder;
  /**
   * Set by checkPayment once the list data has loaded, and isClosed reports it.
   */
  private boolean paid;
  /**
   * Original prices are shown struck through beside an entry's current price. ItemCell.bind
   * indexes this table with the value stored through setMaxHp, so valid indexes run from 0 to 12.
   */
  private final int[] prices = { 50, 157, 326, 380, 439, 494, 555, 1136, 1150, 2299, 3488, 5952, 12195 };
  private Image titleImage;
  private TabBar tabBar;
  public RechargeList list;
  private RechargeData data;
  
  public RechargeScreen3(int x, int y, int w, int h, int anchor)
  {
    setRect(x, y, w, h, anchor);
    this.titleImage = loadImage("screen_title_recharge_larger.png", 5);
    this.tabBar = new TabBar(getLeft(), getTop() + 112, 260, 320, 20);
    // The list starts at the tab bar's right edge, so the tab bar must be built first.
    this.list = new RechargeList(this.tabBar.getRight(), getTop() + 112, 680, 328, 20);
    // Built last because its constructor sends the list request. TabButton.select later reads this
    // field, so the reply must not be handled before this assignment completes.
    this.data = new RechargeData();
  }
  
  private class RechargeData
  {
    /**
     * There is one group only, matching the single tab whose index is 0; TabButton.select reads
     * groups[index].
     */
    public Vector[] groups = new Vector[1];
    /**
     * Entry count from the reply is read as a signed byte, so a count above 127 arrives negative
     * and the parse loop adds nothing.
     */
    public int count;
    /**
     * Set only after a full parse and applyData, and checkPayment keys the paid flag on it.
     */
    public boolean loaded;
    
    public RechargeData()
    {
      for (int i = 0; i < this.groups.length; i++) {
        this.groups[i] = new Vector();
      }
      try
      {
        // The handler is registered before the request is sent so the reply has a receiver.
        GameMain.screenFont.registerHandler(new ListLoader());
        GameMain.screenFont.sendCommandWithValue((byte)-56, (byte)0);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    /**
     * Parses the list reply once and unregisters itself afterward, whether or not parsing threw.
     */
    private class ListLoader
      implements MessageHandler
    {
      public String prepare()
      {
        // Key under which this handler is registered; handle passes the same value to
        // unregisterHandler.
        return String.valueOf(200);
      }
      
      public void handle(ByteArrayInputStream data)
      {
        try
        {
          ExtendedDataInput in = new ExtendedDataInput(data);
          // A leading byte and string are read and discarded to reach the count.
          in.readByte();
          in.readUTF();
          RechargeScreen3.RechargeData.this.count = in.readByte();
          for (int i = 0; i < RechargeScreen3.RechargeData.this.count; i++)
          {
            int iconId = in.readInt();
            String name = in.readUTF();
            byte sex = in.readByte();
            byte level = in.readByte();
            int price = in.readInt();
            byte star = in.readByte();
            byte element = in.readByte();
            int rarity = in.readByte() & 0xFF;
            int quality = in.readInt();
            String profession = in.readUTF();
            
            BaseStats stats = new BaseStats();
            // The entry's position in the reply is kept as its mp value, and startPay sends it
            // back as the item id.
            stats.setMp(i);
            stats.setIconId(iconId);
            stats.setName(name);
            stats.setDescription(profession);
            stats.setSex(sex);
            stats.setMaxExp((int) level);
            // The int read here as price is what ItemCell.bind uses as its index into the prices
            // table, not as the amount shown.
            stats.setMaxHp(price);
            stats.setStar(star);
            stats.setRank(element);
            stats.setMaxSp(quality);
            stats.setBaseAtk(rarity);
            stats.loadFont();
            RechargeScreen3.RechargeData.this.groups[0].addElement(stats);
          }
          // Trailing fields are consumed and ignored.
          in.readInt();
          in.readInt();
          in.readShort();
          in.close();
          // Runs before loaded is set, so the grid is filled first. An exception anywhere above
          // leaves loaded false.
          RechargeScreen3.this.applyData(RechargeScreen3.RechargeData.this);
          RechargeScreen3.RechargeData.this.loaded = true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Placed outside the try so a malformed reply still removes the handler.
        GameMain.screenFont.unregisterHandler(prepare());
      }
    }
  }
  
  /**
   * Updates the first tab's count and selects it. That rebuilds the grid from the outer data field
   * rather than from this argument.
   */
  private void applyData(RechargeData data)
  {
    this.tabBar.refresh(data);
    this.tabBar.selectFirst();
  }
  
  public void press(int x, int y)
  {
    // A press goes only to the child containing the point, while release and onReleased go to
    // both.
    if (this.tabBar.isInside(x, y)) {
      this.tabBar.press(x, y);
    } else if (this.list.isInside(x, y)) {
      this.list.press(x, y);
    }
  }
  
  public void draw(Graphics g)
  {
    g.drawImageAligned(this.titleImage, getLeft() + 128, getTop() + 54, 3);
    this.tabBar.draw(g);
    this.list.draw(g);
    // Polled every frame, so a payment reply is acted on at the next draw.
    checkPayment();
  }
  
  private void checkPayment()
  {
    if (!this.paid) {
      if ((this.data != null) && (this.data.loaded)) {
        // Once set, paid is never cleared.
        this.paid = true;
      }
    }
    if (this.pendingOrder != null)
    {
      GameActivity.getInstance().onPay(this.pendingOrder, GameActivity.instance);
      // Cleared after dispatch so the same order is not passed to onPay twice.
      this.pendingOrder = null;
    }
  }
  
  public void release(int x, int y)
  {
    this.tabBar.release(x, y);
    this.list.release(x, y);
  }
  
  public void onReleased(int x, int y)
  {
    this.tabBar.onReleased(x, y);
    this.list.onReleased(x, y);
  }
  
  public boolean isClosed()
  {
    return this.paid;
  }
  
  protected void onDetach()
  {
    if (this.tabBar != null) {
      this.tabBar.dispose();
    }
    if (this.list != null) {
      this.list.dispose();
    }
  }
  
  public class RechargeList
    extends ItemPanel
  {
    private RechargeScreen3.ItemCell selected;
    private TimedBar scrollbar;
    
    public RechargeList(int x, int y, int w, int h, int anchor)
    {
      super(x, y, w, h, anchor);
      super.setHGap(8);
      super.setVGap(24);
      // The scrollbar track is 24 shorter than the panel.
      this.scrollbar = new TimedBar(getHeight() - 24);
    }
    
    private void startPay(BaseStats stats)
    {
      // Opens a purchase dialog at the screen's position, priced in currency type 2. Its listener
      // carries the entry index stored in mp.
      TradeDialog buyDlg = new TradeDialog(stats, RechargeScreen3.this.getPosX(), RechargeScreen3.this.getPosY(), 368, 3);
      
      buyDlg.setCurrencyType((byte)2);
      buyDlg.setListener(new RechargeScreen3.PayCallback(stats.getMp()));
      GameMain.pushScreen(buyDlg);
    }
    
    public void press(int x, int y)
    {
      super.press(x, y);
      // A candidate cell is captured on press only while isScrolling() is true; release later
      // decides whether it was tapped.
      if (isScrolling())
      {
        this.selected = ((RechargeScreen3.ItemCell)itemAt(x, y));
        if (this.selected != null) {
          this.selected.setFocus(true);
        }
      }
    }
    
    public void draw(Graphics g)
    {
      super.draw(g);
      if (!hasNoItems())
      {
        // The bar is sized from content height, visible height and scroll offset, and is skipped
        // when the list is empty.
        this.scrollbar.place(getRight(), getPosY(), 3);
        this.scrollbar.adjust(getTop(), onGemClick().getTop(), getContentHeight(), getHeight(), getScrollOffset());
        this.scrollbar.draw(g);
      }
    }
    
    public void release(int x, int y)
    {
      super.release(x, y);
      // A tap counts only if the pressed cell is enabled and the release lands inside that same
      // cell.
      if ((this.selected != null) && (this.selected.isEnabled()) && (this.selected.isInside(x, y)))
      {
        SoundEffects.playSound((byte)4, 1);
        
        this.selected.setFocus(false);
        
        startPay(this.selected.getOrder());
        

        // Cleared so a later release without a new press does nothing.
        this.selected = null;
      }
    }
    
    public void onReleased(int x, int y)
    {
      super.onReleased(x, y);
      // Dragging past the threshold cancels the pending tap.
      if ((isDragBeyond(y)) && (this.selected != null))
      {
        this.selected.setFocus(false);
        this.selected = null;
      }
      if (isScrolling()) {
        this.scrollbar.start();
      }
    }
  }
  
  private class ItemCell
    extends ListItem
  {
    private LevelCard info = new LevelCard();
    private RechargeScreen3.ItemCell.PriceLabel price = new RechargeScreen3.ItemCell.PriceLabel();
    
    public ItemCell()
    {
      // Height stacks the card, an 8 gap and the price row, matching the offsets used in draw.
      setRect(this.posX, this.posY, this.info.getWidth(), this.info.getHeight() + this.price.getHeight() + 8, this.alignment);
    }
    
    public void bind(BaseStats stats)
    {
      this.info.bind(stats);
      // The price row is set only for an index inside the prices table; otherwise the label stays
      // empty and draws nothing. For example, index 2 gives 326 as the original. A current price
      // of 300 then shows 300 with 326 struck out, while a current price of 326 shows a single
      // figure.
      if ((stats.getMaxHp() >= 0) && (stats.getMaxHp() <= RechargeScreen3.this.prices.length -1)) {
        this.price.setPrices(stats.getSp(), RechargeScreen3.this.prices[stats.getMaxHp()]);
      }
    }
    
    public void draw(Graphics g)
    {
      this.info.place(getPosX(), getTop(), 17);
      this.info.draw(g);
      
      this.price.place(this.info.getPosX(), this.info.getBottom() + 8, 17);
      this.price.draw(g);
    }
    
    public void setFocus(boolean focus)
    {
      this.info.setHighlighted(focus);
    }
    
    public BaseStats getOrder()
    {
      // Returns the card's selected item, which startPay uses as the entry being bought.
      return this.info.getSelectedItem();
    }
    
    protected void onDetach()
    {
      if (this.info != null) {
        this.info.dispose();
      }
      if (this.price != null) {
        this.price.dispose();
      }
    }
    
    public boolean isEnabled()
    {
      return this.info.isEnabled();
    }
    
    private class PriceLabel
      extends Sprite
    {
      private ImageLayer icon = new ImageLayer(loadImage("nts.png", 8));
      private PointDigits originalPriceLabel;
      private DecimalDigits priceLabel;
      
      public PriceLabel()
      {
        // Height is fixed at 32; setPrices sets the width.
        setRect(this.posX, this.posY, 0, 32, this.alignment);
      }
      
      public void draw(Graphics g)
      {
        // Nothing is drawn until setPrices has run.
        if (this.priceLabel != null)
        {
          this.icon.place(getLeft(), getPosY(), 6);
          this.icon.draw(g);
          if (this.originalPriceLabel != null)
          {
            this.priceLabel.place(getRight(), getBottom(), 40);
            this.priceLabel.draw(g);
            
            this.originalPriceLabel.place(getRight(), getTop(), 24);
            this.originalPriceLabel.draw(g);
            
            // Draws a strike-through across the original price, reaching 4 past each end and
            // slanting slightly.
            g.setRgb(13421772);
            g.drawLine(this.originalPriceLabel.getLeft() - 4, this.originalPriceLabel.getPosY() - 2, this.originalPriceLabel.getRight() + 4, this.originalPriceLabel.getPosY() + 2);
          }
          else
          {
            this.priceLabel.place(getRight(), getPosY(), 10);
            this.priceLabel.draw(g);
          }
        }
      }
      
      public void setPrices(int price, int org)
      {
        this.priceLabel = new DecimalDigits(String.valueOf(price));
        // The original-price label exists only when the two prices differ.
        if (price != org) {
          this.originalPriceLabel = new PointDigits(String.valueOf(org));
        }
        // Width covers the icon, a 4 gap and the current price; the original price is not counted.
        setRect(this.posX, this.posY, this.icon.getWidth() + 4 + this.priceLabel.getWidth(), 
          getHeight(), this.alignment);
      }
      
      protected void onDetach()
      {
        if (this.priceLabel != null) {
          this.priceLabel.dispose();
        }
      }
    }
  }
  
  private class PayCallback
    implements IndexedListener
  {
    /**
     * Entry index from the list reply, sent as the item id.
     */
    private int itemId;
    
    public PayCallback(int itemId)
    {
      this.itemId = itemId;
    }
    
    /**
     * Called with the index chosen in the TradeDialog. The wait screen stays up until the reply
     * handler hides it.
     */
    public void onIndexChanged(int index)
    {
      try
      {
        Fonts.showWaitScreen();
        // Registered before sending so the reply has a receiver.
        GameMain.screenFont.registerHandler(new PayResultListener());
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        ExtendedDataOutput in = new ExtendedDataOutput(inner);
        // The channel id is sent as a one-character string built from its numeric value.
        in.writeUTF(String.valueOf((char) GameActivity.getInstance().getChannelID()));
        in.writeInt(this.itemId);
        in.writeByte(index);
        in.writeUTF(GameActivity.getInstance().getUID());
        byte[] data = inner.toByteArray();
        
        // Payload order is channel, item id, chosen index, then user id.
        GameMain.screenFont.sendCommandWithData((byte)-8, data);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    public void onItemChanged(BaseStats stats) {}
    
    private class PayResultListener
      implements MessageHandler
    {
      private PayResultListener() {}
      
      public String prepare()
      {
        return String.valueOf(248);
      }
      
      public void handle(ByteArrayInputStream data)
      {
        // Hidden before parsing so the wait screen is removed on every outcome, including a
        // malformed reply.
        Fonts.hideWaitScreen();
        try
        {
          ExtendedDataInput in = new ExtendedDataInput(data);
          // Status 0 carries an order. Statuses 1, 2 and 3 and any other value only show a
          // message: operation failed, wrong product number, recharge not open, or unknown error.
          switch (in.readByte())
          {
          case 1: 
            Fonts.broadcastMessage("操作失败", 2);
            break;
          case 0: 
            PayOrder order = new PayOrder();
            
            // The server id is filled only if the current server address is in the cache;
            // otherwise the order keeps its default.
            ServerInfo server = (ServerInfo)Fonts.tableCache.get(GameManager.serverAddress);
            if (server != null) {
              order.server = server.getServerId();
            }
            order.orderId = in.readUTF();
            order.productName = in.readUTF();
            
            order.price = in.readInt();
            order.payType = in.readByte();
            order.description = in.readUTF();
            order.status = in.readByte();
            order.flag = in.readByte();
            order.time = in.readInt();
            
            // The item count precedes the strings. A negative count throws, is caught, and leaves
            // pendingOrder unset.
            int size = in.readInt();
            order.items = new String[size];
            for (int i = 0; i < order.items.length; i++) {
              order.items[i] = in.readUTF();
            }
            // Only stored here; checkPayment dispatches it on the next draw.
            RechargeScreen3.this.pendingOrder = order;
            break;
          case 3: 
            Fonts.broadcastMessage("充值功能暂未开放", 2);
            break;
          case 2: 
            Fonts.broadcastMessage("商品编号错误", 2);
            break;
          default: 
            Fonts.broadcastMessage("未知错误", 2);
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Runs after the catch, so the handler is removed whatever the status or parse outcome.
        GameMain.screenFont.unregisterHandler(prepare());
      }
    }
  }
  
  private class TabBar
    extends ListSprite
  {
    private RechargeScreen3.TabButton selectedTab;
    
    public TabBar(int x, int y, int w, int h, int anchor)
    {
      super(x, y, w, h, anchor);
      // A single All tab, showing group 0.
      String[] tabs = { "全部" };
      Font font = Font.createFont(0, 1, 22);
      // The button is passed to super.draw, the same call the grid uses to add cells. Refresh and
      // selectFirst expect it at position 0.
      super.draw(new RechargeScreen3.TabButton(font, tabs[0], 0));
    }
    
    public void press(int x, int y)
    {
      super.press(x, y);
      if (isScrolling())
      {
        RechargeScreen3.TabButton tab = (RechargeScreen3.TabButton)setCount(x, y);
        if (tab != null) {
          tab.setHighlighted(true);
        }
      }
    }
    
    /**
     * Only the first tab gets the count, since there is one group.
     */
    public void refresh(RechargeScreen3.RechargeData data)
    {
      ((RechargeScreen3.TabButton)getItem(0)).setCount(data.count, 0);
    }
    
    public void release(int x, int y)
    {
      super.release(x, y);
      // When setHGap(y) is false, the release picks the tab under the point. Choosing an enabled
      // tab clears the old tab's flags and rebuilds the grid.
      if (!setHGap(y))
      {
        RechargeScreen3.TabButton tab = (RechargeScreen3.TabButton)setCount(x, y);
        if ((tab != null) && (tab.isEnabled()))
        {
          if (this.selectedTab != null)
          {
            this.selectedTab.setHighlighted(false);
            this.selectedTab.setSelected(false);
          }
          tab.setSelected(true);
          this.selectedTab = tab;
          this.selectedTab.select();
        }
      }
      // Every tab loses its press highlight after a release, whatever was picked.
      Vector buttons = clear();
      int size = buttons.size();
      for (int i = 0; i < size; i++) {
        ((RechargeScreen3.TabButton)buttons.elementAt(i)).setHighlighted(false);
      }
    }
    
    public void onReleased(int x, int y)
    {
      super.onReleased(x, y);
      // When setHGap(y) is true, the selected tab's press highlight is removed.
      if ((setHGap(y)) && 
        (this.selectedTab != null)) {
        this.selectedTab.setHighlighted(false);
      }
    }
    
    public void selectFirst()
    {
      // The head item is taken only when nothing is selected yet. Select runs either way, so a
      // repeated load rebuilds the grid for the current tab.
      if (this.selectedTab == null)
      {
        this.selectedTab = ((RechargeScreen3.TabButton)getHeadItem());
        this.selectedTab.setSelected(true);
      }
      this.selectedTab.select();
    }
  }
  
  private class TabButton
    extends LabelButton
  {
    /**
     * Which data group this tab shows.
     */
    private int index;
    
    public TabButton(Font font, String caption, int index)
    {
      super(font, caption);
      this.index = index;
    }
    
    public void select()
    {
      // The grid is emptied before refilling so repeated selects do not duplicate cells. Each
      // BaseStats gets a fresh ItemCell, bound and then added through list.draw.
      RechargeScreen3.this.list.clear();
      Vector items = RechargeScreen3.this.data.groups[this.index];
      for (int i = 0; i < items.size(); i++)
      {
        BaseStats baseStats = (BaseStats)items.elementAt(i);
        RechargeScreen3.ItemCell cell = new RechargeScreen3.ItemCell();
        cell.bind(baseStats);
        RechargeScreen3.this.list.draw(cell);
      }
    }
  }
}
