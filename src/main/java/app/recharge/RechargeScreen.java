/*
 * Shows a recharge shop: it asks the server for the purchasable entries, lists them under three
 * tabs, and turns a tap on an entry into a payment order. Creating RechargeData sends the request,
 * and its DataListener fills three vectors and then calls applyData, which sets the tab counts and
 * fills the RewardGrid from the selected tab. Tapping a cell opens a TradeDialog whose BuyListener
 * sends a buy command. PayResultListener stores the returned order in pendingPay, and the next
 * draw hands it to GameActivity.onPay. The gift button opens RewardDetail, which pairs each gem
 * entry with a reward set read from recharge_reward.dat.
 */
package app.recharge;

import app.ui.widget.button.themed.TextButton;
import app.digits.DecimalDigits;
import app.digits.PointDigits;
import app.ui.frame.NinePatch;
import app.ui3.ListItem;
import app.data2.PropTable;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.ScriptReader;
import app.battle6.TextLabel;
import app.ui.ButtonList;
import app.ui.LabelButton;
import app.ui.TradeDialog;
import app.ui.dialog.card.LevelCard;
import app.ui.listener.IndexedListener;
import app.ui.menu.ItemGridPanel;
import app.audio.SoundEffects;
import app.game.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.TimedBar;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import app.net2.ServerInfo;
import app.sprite.FrameSprite;
import app.sprite.ImageLayer;
import app.sprite.ItemPanel;
import app.sprite.ListSprite;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.sdk.PayOrder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RechargeScreen extends Sprite
  implements Touchable
{
  private final byte tabCoin = 0;
  private final byte tabGem = 1;
  private final byte tabAll = 2;
  private RechargeData rechargeData;
  private boolean dataLoaded;
  private PayOrder pendingPay;
  /**
   * List prices in hundredths, indexed by an entry's position within its own type, which
   * DataListener stores in maxHp; with seven entries that position must stay below 7. For example,
   * 12500 is shown as 125.00.
   */
  private int[] goldPrices = { 500, 1000, 2000, 5000, 12500, 50000, 100000 };
  private int[] gemPrices = { 500, 1000, 2000, 5000, 12500, 50000, 100000 };
  private ButtonList menu;
  public RewardGrid rewardGrid;
  private Image background;
  private TabBar tabBar;

  public RechargeScreen(int x, int y, int width, int height, int anchor)
  {
    // The tab bar sits 112 pixels below the top edge, and the grid starts at the tab bar's right
    // edge, so the tab bar must exist before the grid is built.
    super.setRect(x, y, width, height, anchor);
    this.background = loadImage("screen_title_recharge_larger.png", 5);
    this.tabBar = new TabBar(getLeft(), getTop() + 112, 260, 320, 20);
    this.rewardGrid = new RewardGrid(this.tabBar.getRight(), getTop() + 112, 680, 328, 20);
    this.menu = new ButtonList();
    this.menu.add(new GiftButton());
    // Built last because its constructor sends the server request at once; the reply calls
    // applyData, which uses tabBar and rewardGrid.
    this.rechargeData = new RechargeData();
  }

  /**
   * Runs from the network reply: it refreshes the three tab counts, then selectFirstTab refills
   * the grid with the current tab's entries.
   */
  private void applyData(RechargeData data)
  {
    this.tabBar.updateCounts(data);
    this.tabBar.selectFirstTab();
  }

  /**
   * Called at the end of every draw, so a pending order reaches GameActivity.onPay on the drawing
   * path rather than inside the network handler; clearing pendingPay afterwards means each order
   * is passed on once.
   */
  private void flushPayment()
  {
    // dataLoaded only moves from false to true and is what isClosed reports.
    if ((!this.dataLoaded) && (this.rechargeData != null) && (this.rechargeData.loaded))
      this.dataLoaded = true;
    if(this.pendingPay != null)
    {
      GameActivity.getInstance().onPay(this.pendingPay, GameActivity.instance);
      this.pendingPay = null;
    }
  }

  @Override
  public void press(int x, int y)
  {
    // Only the first child whose area contains the point gets the press; release and onReleased
    // below go to all three children, so each child can end its own drag or selection.
    if (this.tabBar.isInside(x, y))
      this.tabBar.press(x, y);
    else if (this.rewardGrid.isInside(x, y))
      this.rewardGrid.press(x, y);
    else if (this.menu.isInside(x, y))
      this.menu.press(x, y);
  }

  @Override
  public void draw(Graphics g)
  {
    g.drawImageAligned(this.background, getLeft() + 128, getTop() + 54, 3);
    this.tabBar.draw(g);
    this.rewardGrid.draw(g);
    // The menu is placed again on every frame, right-aligned 16 pixels in from the right edge and
    // 96 pixels below the top.
    this.menu.place(getRight() - 16, getTop() + 96, 40);
    this.menu.draw(g);
    flushPayment();
  }

  @Override
  public void release(int x, int y)
  {
    this.tabBar.release(x, y);
    this.rewardGrid.release(x, y);
    this.menu.release(x, y);
  }

  @Override
  public void onReleased(int x, int y)
  {
    this.tabBar.onReleased(x, y);
    this.rewardGrid.onReleased(x, y);
    this.menu.onReleased(x, y);
  }

  @Override
  public boolean isClosed()
  {
    return this.dataLoaded;
  }

  @Override
  protected void onDetach()
  {
    // Both children are checked for null before disposal; the menu is not disposed here.
    if (this.tabBar != null)
      tabBar.dispose();
    if(this.rewardGrid!= null)
      rewardGrid.dispose();
  }

  /**
   * Holds the server's recharge entries: lists[0] for type 35, lists[1] for type 34, and lists[2]
   * for every record. The indices match the tabIndex values given to TabButton. count is the
   * record count sent by the server, and loaded turns true only after a full parse.
   */
  private class RechargeData
  {
    public Vector[] lists;
    public int count;
    public boolean loaded;

    public RechargeData()
    {
      this.lists = new Vector[3];
      for (int i = 0; i < lists.length; i++)
        this.lists[i] = new Vector();
      try
      {
        // The handler is registered before the command is sent so that the reply is never missed.
        // The command byte -56 read as unsigned is 200, the same number DataListener.prepare
        // returns.
        GameMain.screenFont.registerHandler(new DataListener());
        GameMain.screenFont.sendCommandWithValue((byte)-56, (byte)0);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    private class DataListener
      implements MessageHandler
    {
      DataListener()
      {
      }

      @Override
      public String prepare()
      {
        return String.valueOf(200);
      }

      @Override
      public void handle(ByteArrayInputStream stream)
      {
        try
        {
          ExtendedDataInput input = new ExtendedDataInput(stream);
          input.readByte();
          input.readUTF();
          RechargeData.this.count = input.readByte();
          int gemIndex = 0;
          int coinIndex = 0;
          int k = 0;
          while (k < RechargeData.this.count)
          {
            int id = input.readInt();
            String name = input.readUTF();
            byte type = input.readByte();
            byte sex = input.readByte();
            int hp = input.readInt();
            byte star = input.readByte();
            byte rank = input.readByte();
            // The level byte is masked so that values from 128 to 255 stay positive instead of
            // becoming negative.
            int level = input.readByte() & 0xFF;
            int cost = input.readInt();
            String description = input.readUTF();
            BaseStats stats = new BaseStats();
            // Type 34 and type 35 records also get a running index within their own type, stored
            // in maxHp. For example, the third type-34 record gets 2. Records of other types
            // appear only in lists[2].
            switch (type)
            {
            case 34:
              stats.setMaxHp(gemIndex++);
              RechargeData.this.lists[1].addElement(stats);
              break;
            case 35:
              stats.setMaxHp(coinIndex++);
              RechargeData.this.lists[0].addElement(stats);
            }
            // The server id is kept in mp; BuyListener later sends it back as the item id.
            stats.setMp(id);
            stats.setText(name);
            stats.setDescription(description);
            stats.setType(type);
            stats.setSex(sex);
            stats.setHp(hp);
            stats.setStar(star);
            stats.setRank(rank);
            stats.setSp(cost);
            stats.setBaseAtk(level);
            stats.loadFont();
            RechargeData.this.lists[2].addElement(stats);
            k++;
          }
          input.readInt();
          input.readInt();
          input.readShort();
          input.close();
          // applyData runs before loaded is set, so the tabs are already filled when loaded turns
          // true. If parsing throws, neither step runs.
          RechargeScreen.this.applyData(RechargeData.this);
          RechargeData.this.loaded = true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Removed whether or not parsing succeeded, so the handler serves a single reply.
        GameMain.screenFont.unregisterHandler(prepare());
      }
    }

  }

  /**
   * A modal list of the rewards tied to each gem entry. It is built when opened, from
   * rechargeData.lists[1] as it is at that moment, so entries appear only once the server reply
   * has arrived.
   */
  private class RewardDetail extends Component
  {
    private ImageLayer background;
    private ScrollPanel rewardList;
    private TimedBar scrollBar;
    private TextLabel noticeLabel;
    private boolean closeRequested;

    public RewardDetail()
    {
      // Nine-patch background stretched to 480 by 320. The list is 48 pixels narrower and 88
      // pixels shorter, leaving room for the notice text above it.
      Image image = new NinePatch(RechargeScreen.this.loadImage("rect5.png", 5), 480, 320).getImage();
      this.background = new ImageLayer(image);
      this.rewardList = new ScrollPanel(this.background.getWidth() - 48, this.background.getHeight() - 88);
      this.rewardList.setVGap(4);
      this.scrollBar = new TimedBar(this.rewardList.getHeight() * 6 / 7);
      this.noticeLabel = new TextLabel(Fonts.fontSize20, "注意：礼包将直接发放至聊天框下方的角色邮箱，请注意查收！", this.background.getWidth() - 48, 2);
      this.noticeLabel.setBaseColor(16776960);
      Vector rewardSets = new Vector();
      try
      {
        ScriptReader reader = new ScriptReader(GameMain.openFileStream("recharge_reward.dat"));
        // The reward section is chosen by channel id, and the section named -1 is used when no
        // section exists for that channel.
        String record = reader.extractSection(String.valueOf(GameActivity.getInstance().getChannelID()));
        GameActivity.getInstance().getChannelID();
        if (record == null)
          record = reader.extractSection(String.valueOf(-1));
        new Vector();
        char[] chars = reader.extractValue(record,"&").toCharArray();
        StringBuffer buffer = new StringBuffer();
        Vector rewards = new Vector();
        int inEntry = 0;
        byte field = 0;
        String firstText = "";
        String secondText = "";
        String countText = "";
        // Entries look like {first,second,count}; each '&' (or the last character) closes one reward set
        for(int i = 0; i<chars.length; i++)
        {
          if(chars[i] == '{')
            inEntry = 1;
          else if((chars[i] != '&') && (i!= chars.length-1))
          {
            if(inEntry != 0)
            {
              if((chars[i] == ',')|| (chars[i] == '}'))
              {
                switch(field)
                {
                  case 0:
                    firstText = buffer.toString();
                    break;
                  case 1:
                    secondText = buffer.toString();
                    break;
                  case 2:
                    countText = buffer.toString();
                }
                if(chars[i]=='}')
                {
                  int first = Integer.parseInt(firstText);
                  int second = Integer.parseInt(secondText);
                  int count = Integer.parseInt(countText);
                  BaseStats reward = PropTable.getInstance().getByKey(first, second);
                  reward.setMaxExp(count);
                  rewards.add(reward);
                  field = 0;
                  firstText="";
                  secondText = "";
                  countText = "";
                }
                else
                  field++;
                buffer = new StringBuffer();
              }
              else
                buffer.append(chars[i]);
            }
          }
          else
          {
            // The rewards are copied into a new vector before the working vector is emptied,
            // because that vector is reused for the next set.
            Vector section = new Vector();
            for (int j = 0; j < rewards.size(); j++)
              section.add(rewards.elementAt(j));
            rewards.removeAllElements();
            rewardSets.add(section);
          }
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      // Gem entry i is paired with reward set i, so the file must give at least as many sets as
      // there are gem entries; elementAt throws otherwise.
      for (int i = 0; i < RechargeScreen.this.rechargeData.lists[1].size(); i++)
      {
        ItemGridPanel panel = new ItemGridPanel(((BaseStats)RechargeScreen.this.rechargeData.lists[1].elementAt(i)).getText(), (Vector)rewardSets.elementAt(i), this.background.getWidth() - 48);
        this.rewardList.addItem(panel);
      }
    }

    @Override
    public void press(int x, int y)
    {
      if (this.rewardList.isInside(x, y))
        this.rewardList.press(x, y);
      else if (!this.background.isInside(x, y))
        this.closeRequested = true;
    }

    @Override
    public void draw(Graphics g)
    {
      this.background.place(RechargeScreen.this.getPosX(), RechargeScreen.this.getPosY(), 3);
      this.background.draw(g);
      this.noticeLabel.place(this.background.getPosX(), this.background.getTop() + 20, 17);
      this.noticeLabel.draw(g);
      this.rewardList.place(this.background.getPosX(), this.background.getBottom() - 24, 33);
      this.rewardList.draw(g);
      // The scroll bar is drawn only when the list has content and is sized from the list's
      // content height, visible height and scroll offset.
      if (!this.rewardList.isEmpty())
      {
        this.scrollBar.place(this.rewardList.getRight() + 8, this.rewardList.getPosY(), 6);
        this.scrollBar.adjust(this.rewardList.getTop(), this.rewardList.onNormalClick().getTop(), this.rewardList.getContentHeight(), this.rewardList.getHeight(), this.rewardList.getScrollOffset());
        this.scrollBar.draw(g);
      }
    }

    @Override
    public void release(int x, int y)
    {
      this.rewardList.release(x, y);
      if ((this.closeRequested) && (!this.background.isInside(x, y)))
      {
        this.closeRequested = false;
        GameMain.removeScreen(this);
      }
    }

    @Override
    public void onReleased(int x, int y)
    {
      this.rewardList.onReleased(x, y);
      // The timed scroll bar is restarted only while the list reports it is scrolling.
      if(this.rewardList.isScrolling())
        this.scrollBar.start();
    }
  }

  /**
   * The scrolling grid of item cells. A cell is bought only if the same enabled cell is under the
   * pointer at both press and release.
   */
  public class RewardGrid extends ItemPanel
  {
    private TimedBar scrollBar;
    private ItemCell selected;

    public RewardGrid(int x, int y, int width, int height, int anchor)
    {
      super(x, y, width, height, anchor);
      super.setHGap(8);
      super.setVGap(24);
      this.scrollBar = new TimedBar(getHeight() - 24);
    }

    private void buyItem(BaseStats stats)
    {
      // The dialog is centred on the recharge screen's position, uses currency type 2, and has no
      // detail button. Its listener carries the entry's server id, read back from mp.
      TradeDialog dialog = new TradeDialog(stats, RechargeScreen.this.getPosX(), RechargeScreen.this.getPosY(), 368, 3);
      dialog.setCurrencyType((byte)2);
      dialog.removeDetailButton();
      dialog.setListener(new BuyListener(stats.getMp()));
      GameMain.pushScreen(dialog);
    }

    @Override
    public void press(int x, int y)
    {
      super.press(x, y);
      // A cell is picked only while the ItemPanel base reports isScrolling, and it is shown as
      // pressed until release or a drag cancels it.
      if (super.isScrolling())
      {
        this.selected = ((ItemCell)super.itemAt(x, y));
        if(this.selected != null)
          this.selected.setPressed(true);
      }
    }

    @Override
    public void draw(Graphics g)
    {
      super.draw(g);
      if (!super.hasNoItems())
      {
        this.scrollBar.place(getRight(), getPosY(), 3);
        this.scrollBar.adjust(getTop(), onGemClick().getTop(), super.getContentHeight(), getHeight(), super.getScrollOffset());
        this.scrollBar.draw(g);
      }
    }

    @Override
    public void release(int x, int y)
    {
      super.release(x, y);
      if ((this.selected!= null) && (this.selected.isEnabled()) && (this.selected.isInside(x, y)))
      {
        // The pressed look is cleared and the selection dropped after the buy dialog opens, so a
        // second release does not open it again.
        SoundEffects.playSound((byte)4, 1);
        this.selected.setPressed(false);
        buyItem(this.selected.getItem());
        this.selected = null;
      }
    }

    @Override
    public void onReleased(int x, int y)
    {
      super.onReleased(x, y);
      // A drag past the limit checked by isDragBeyond cancels the pending selection, so scrolling
      // does not buy anything.
      if ((isDragBeyond(y)) && (selected!= null)){
        this.selected.setPressed(false);
        this.selected = null;
      }
      if(super.isScrolling())
        this.scrollBar.start();
    }
  }

  /**
   * Receives the TradeDialog's choices for one entry: onIndexChanged sends the buy request, and
   * onItemChanged opens the reward text for the entry.
   */
  private class BuyListener
    implements IndexedListener
  {
    private int itemId;

    public BuyListener(int itemId)
    {
      this.itemId = itemId;
    }

    @Override
    public void onIndexChanged(int index)
    {
      try
      {
        Fonts.showWaitScreen();
        // The result handler is registered before sending. The command byte -8 read as unsigned is
        // 248, the number PayResultListener.prepare returns.
        GameMain.screenFont.registerHandler(new PayResultListener());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ExtendedDataOutput output = new ExtendedDataOutput(stream);
        // The request is the channel id packed as a one-character string, the item id, the chosen
        // index as a byte, and the firm value as a short, in that order.
        output.writeUTF(String.valueOf((char)GameActivity.getInstance().getChannelID()));
        output.writeInt(this.itemId);
        output.writeByte(index);
        output.writeShort(GameActivity.getInstance().getFirm());
        byte[] bytes = stream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte)-8, bytes);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    @Override
    public void onItemChanged(BaseStats stats)
    {
      // Finds the grid position of the cell whose text equals the item's text, using 0 when none
      // matches. index % 7 folds it into 0 to 6, so position 9 gives 2.
      int index = 0;
      for (int j = 0; j < RechargeScreen.this.rewardGrid.onCloseClick(); j++)
        if (((RechargeScreen.ItemCell)RechargeScreen.this.rewardGrid.getItem(j)).getItem().getText().equals(stats.getText()))
        {
          index = j;
          break;
        }
      GameMain.pushScreen(new ConfirmPanel(index%7));
    }

    private class ConfirmPanel extends Component
    {
      private FrameSprite panel;
      private ScrollPanel list;
      private TimedBar scrollBar;

      /**
       * Shows the text stored in recharge_reward.dat under the given index. The section key is the
       * channel id when that section exists, otherwise -1, the same fallback RewardDetail uses.
       */
      public ConfirmPanel(int index)
      {
        this.panel = new FrameSprite(RechargeScreen.this.loadImage("rect5.png", 5), RechargeScreen.this.posX, RechargeScreen.this.posY, 296, 200, RechargeScreen.this.alignment);
        this.list = new ScrollPanel(this.panel.getWidth() - 48, this.panel.getHeight() - 72);
        this.scrollBar = new TimedBar(this.list.getHeight() * 3 / 4);
        try
        {
          ScriptReader reader = new ScriptReader(GameMain.openFileStream("recharge_reward.dat"));
          String record = reader.extractSection(String.valueOf(GameActivity.getInstance().getChannelID()));
          byte channelId = GameActivity.getInstance().getChannelID();
          String key = record == null ? String.valueOf(-1) : String.valueOf(channelId);
          String text = reader.extractValue(key, String.valueOf(index));
          TextLabel label = new TextLabel(Fonts.fontSize20, text, this.list.getWidth(), 2);
          label.setBaseColor(16777215);
          this.list.addItem(label);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      @Override
      public void press(int x, int y)
      {
        // Any press outside the frame closes the panel at once; presses inside go to the scrolling
        // text.
        if (!this.panel.isInside(x, y))
          GameMain.removeScreen(this);
        else
          this.list.press(x, y);
      }

      @Override
      public void draw(Graphics g)
      {
        // The frame is re-centred on the canvas each frame, and the text list is centred inside
        // it.
        this.panel.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.panel.draw(g);
        this.list.place(this.panel.getPosX(), this.panel.getPosY(), 3);
        this.list.draw(g);
        if (!this.list.isEmpty()){
          this.scrollBar.place(this.list.getRight() + 16, this.list.getPosY(), 3);
          this.scrollBar.adjust(this.list.getTop(), this.list.onNormalClick().getTop(), this.list.getContentHeight(), this.list.getHeight(), this.list.getScrollOffset());
          this.scrollBar.draw(g);
        }
      }

      @Override
      public void release(int x, int y)
      {
        this.list.release(x, y);
      }

      @Override
      public void onReleased(int x, int y)
      {
        this.list.onReleased(x, y);
        if(list.isScrolling())
          scrollBar.start();
      }
    }

    private class PayResultListener
      implements MessageHandler
    {
      PayResultListener()
      {
      }

      @Override
      public String prepare()
      {
        return String.valueOf(248);
      }

      @Override
      public void handle(ByteArrayInputStream stream)
      {
        Fonts.hideWaitScreen();
        try
        {
          ExtendedDataInput input = new ExtendedDataInput(stream);
          byte result = input.readByte();
          switch (result)
          {
          // Result 0 carries an order. Its fields are read in the exact order sent, and the order
          // is only stored here; flushPayment hands it to the payment SDK on the next draw.
          case 0:
            PayOrder order = new PayOrder();
            order.playerId = BattleScene.player.getMp();
            order.roleId = BattleScene.player.getMp();
            ServerInfo server = (ServerInfo)Fonts.tableCache.get(GameManager.serverAddress);
            // The server id is filled in only when the current server address has an entry in
            // Fonts.tableCache.
            if (server != null)
              order.server = server.getServerId();
            order.orderId = input.readUTF();
            order.productName = input.readUTF();
            order.price = input.readInt();
            order.payType = input.readByte();
            order.description = input.readUTF();
            order.status = input.readByte();
            order.flag = input.readByte();
            order.time = input.readInt();
            // The item count comes first, followed by one string per item.
            order.items = new String[input.readInt()];
            for (int i = 0; i < order.items.length; i++)
              order.items[i] = input.readUTF();
            RechargeScreen.this.pendingPay = order;
            break;
          case 1:
            Fonts.broadcastMessage("操作失败", 2);
            break;
          case 2:
            Fonts.broadcastMessage("商品编号错误", 2);
            break;
          case 3:
            Fonts.broadcastMessage("充值功能暂未开放", 2);
            break;
          default:
            Fonts.broadcastMessage("未知错误", 2);
          }
          input.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Unregistered after every reply, so each buy request expects exactly one result.
        GameMain.screenFont.unregisterHandler(prepare());
      }
    }

  }

  /**
   * A tab that knows which of rechargeData's three lists it shows.
   */
  private class TabButton extends LabelButton
  {
    private int tabIndex;

    public TabButton(Font font, String label, int tabIndex)
    {
      super(font, label);
      this.tabIndex = tabIndex;
    }

    /**
     * Rebuilds the grid from scratch: it clears the old cells, then adds one new bound ItemCell
     * per entry of this tab's list through rewardGrid.draw.
     */
    public void populate()
    {
      RechargeScreen.this.rewardGrid.clear();
      Vector items = RechargeScreen.this.rechargeData.lists[this.tabIndex];
      for (int i = 0; i < items.size(); i++)
      {
        BaseStats stats = (BaseStats)items.elementAt(i);
        ItemCell cell = new ItemCell();
        cell.bind(stats);
        RechargeScreen.this.rewardGrid.draw(cell);
      }
    }
  }

  private class TabBar extends ListSprite
  {
    private TabButton selectedTab;

    /**
     * Tab 0 lists type-35 entries, tab 1 type-34 entries, and tab 2 all records; the labels are
     * given in that index order.
     */
    public TabBar(int x, int y, int width, int height, int anchor)
    {
      super(x, y, width, height, anchor);
      String[] labels = { "金币", "宝石", "全部" };
      Font font = Font.createFont(0, 1, 22);
      super.draw(new TabButton(font, labels[0], 0));
      super.draw(new TabButton(font, labels[1], 1));
      super.draw(new TabButton(font, labels[2], 2));
    }

    @Override
    public void press(int x, int y)
    {
      super.press(x, y);
      // While the base reports isScrolling, the tab under the pointer is only highlighted;
      // selection happens on release.
      if (super.isScrolling())
      {
        RechargeScreen.TabButton tab = (RechargeScreen.TabButton)super.setCount(x, y);
        if (tab != null)
          tab.setHighlighted(true);
      }
    }

    /**
     * The first two counts are list sizes. The third is the server's record count, which also
     * includes records of types other than 34 and 35.
     */
    public void updateCounts(RechargeScreen.RechargeData data)
    {
      ((RechargeScreen.TabButton)super.getItem(0)).setCount(data.lists[0].size(),0 );
      ((RechargeScreen.TabButton)super.getItem(1)).setCount(data.lists[1].size(),0 );
      ((RechargeScreen.TabButton)super.getItem(2)).setCount(data.count,0 );
    }

    @Override
    public void release(int x, int y)
    {
      super.release(x, y);
      // When setHGap(y) is false, the enabled tab under the pointer becomes the single selected
      // tab and refills the grid; the previous tab loses both highlight and selection.
      if (!super.setHGap(y))
      {
        RechargeScreen.TabButton tab = (RechargeScreen.TabButton)super.setCount(x, y);
        if ((tab != null) && (tab.isEnabled()))
        {
          if (this.selectedTab != null)
          {
            this.selectedTab.setHighlighted(false);
            this.selectedTab.setSelected(false);
          }
          tab.setSelected(true);
          this.selectedTab = tab;
          this.selectedTab.populate();
        }
      }
      // Every tab's press highlight is cleared after each release, whichever branch ran.
      Vector items = super.clear();
      int size = items.size();
      for (int j = 0; j < size; j++)
        ((RechargeScreen.TabButton)items.elementAt(j)).setHighlighted(false);
    }

    @Override
    public void onReleased(int x, int y)
    {
      super.onReleased(x, y);
      if ((super.setHGap(y)) && (this.selectedTab != null))
      {
        this.selectedTab.setHighlighted(false);
      }
    }

    /**
     * On the first call the head tab is selected. Later calls keep the tab the user chose and only
     * refill the grid, so new data does not reset the tab.
     */
    public void selectFirstTab()
    {
      if (this.selectedTab == null)
      {
        this.selectedTab = ((RechargeScreen.TabButton)super.getHeadItem());
        this.selectedTab.setSelected(true);
      }
      this.selectedTab.populate();
    }
  }

  /**
   * One grid cell: a LevelCard on top and a price tag 8 pixels below it.
   */
  private class ItemCell extends ListItem
  {
    private PriceTag priceTag;
    private LevelCard frame;

    public ItemCell()
    {
      this.frame = new LevelCard();
      this.priceTag = new PriceTag();
      int x = posX;
      int y = posY;
      int width = this.frame.getWidth();
      // The cell height is the card height plus an 8-pixel gap plus the price tag height, which
      // matches the gap draw uses.
      int heightWithGap = this.frame.getHeight() + 8;
      super.setRect(x, y, width, heightWithGap + this.priceTag.getHeight(), alignment);
    }

    public void bind(BaseStats stats)
    {
      this.frame.bind(stats);
      // The branch uses the sex byte from the server record and looks up the list price at the
      // position stored in maxHp. The current price comes from sp, the cost field. Records whose
      // sex byte is neither 34 nor 35 get no price and draw no tag.
      if(stats.getSex() == 34)
        this.priceTag.setPrice(stats.getSp(), RechargeScreen.this.goldPrices[stats.getMaxHp()]);
      else if(stats.getSex() == 35)
        this.priceTag.setPrice(stats.getSp(), RechargeScreen.this.gemPrices[stats.getMaxHp()]);
    }

    @Override
    public void draw(Graphics g)
    {
      this.frame.place(getPosX(), getTop(), 17);
      this.frame.draw(g);
      this.priceTag.place(this.frame.getPosX(), this.frame.getBottom() + 8, 17);
      this.priceTag.draw(g);
    }

    @Override
    public void setPressed(boolean selected)
    {
      this.frame.setPressed(selected);
    }

    public BaseStats getItem()
    {
      return this.frame.getSelectedItem();
    }

    @Override
    protected void onDetach()
    {
      if (this.frame != null)
        frame.dispose();
      if(this.priceTag != null)
        priceTag.dispose();
    }

    @Override
    public boolean isEnabled()
    {
      return this.frame.isEnabled();
    }

    /**
     * Draws a currency icon followed by the price. When a different list price was set, the list
     * price is shown above the current one and struck through.
     */
    private class PriceTag extends Sprite
    {
      private PointDigits originalPrice;
      private DecimalDigits currentPrice;
      private ImageLayer rmbIcon;

      public PriceTag()
      {
        this.rmbIcon = new ImageLayer(loadImage("rmb.png", 8));
        super.setRect(posX, posY, 0, 32, alignment);
      }

      @Override
      public void draw(Graphics g)
      {
        if (this.currentPrice != null)
        {
          this.rmbIcon.place(getLeft(), getPosY(), 6);
          this.rmbIcon.draw(g);
          if (this.originalPrice != null)
          {
            this.currentPrice.place(getRight(), getBottom(), 40);
            this.currentPrice.draw(g);
            this.originalPrice.place(getRight(), getTop(), 24);
            this.originalPrice.draw(g);
            // The strike line runs 4 pixels past each end of the list price and rises 4 pixels
            // from left to right.
            g.setRgb(13421772);
            g.drawLine(this.originalPrice.getLeft() - 4, this.originalPrice.getPosY() - 2, this.originalPrice.getRight() + 4, this.originalPrice.getPosY() + 2);
          }
          else
          {
            this.currentPrice.place(getRight(), getPosY(), 10);
            this.currentPrice.draw(g);
          }
        }
      }

      /**
       * Converts hundredths to text with two decimals, padding cents below 10 with a zero: 1205
       * gives 12.05 and 500 gives 5.00. The tag width is the icon width plus a 4-pixel gap plus
       * the current price width.
       */
      public void setPrice(int curPrice, int oldPrice)
      {
        currentPrice = new DecimalDigits(String.valueOf(curPrice/100)+"."+(curPrice%100>9? String.valueOf(curPrice%100) : "0"+curPrice%100));
        if(curPrice != oldPrice)
          originalPrice = new PointDigits(String.valueOf(oldPrice/100)+"."+(oldPrice%100>9?String.valueOf(oldPrice%100):"0"+oldPrice%100));
        super.setRect(posX, posY, this.rmbIcon.getWidth()+4+currentPrice.getWidth(), getHeight(), alignment);
      }

      @Override
      protected void onDetach()
      {
        // Only currentPrice is disposed here.
        if(currentPrice != null)
          this.currentPrice.dispose();
      }
    }

  }

  /**
   * The gift-pack button placed in the screen's ButtonList.
   */
  private class GiftButton extends TextButton
  {
    public GiftButton()
    {
      setText("充值礼包");
    }

    @Override
    public void onClaim()
    {
      SoundEffects.playSound((byte)4, 1);
      GameMain.pushScreen(new RechargeScreen.RewardDetail());
    }
  }

}
