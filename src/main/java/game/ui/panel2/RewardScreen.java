/*
 * Shows an online-reward window whose item list is fetched from the server when the screen is
 * built, and optionally lets the player claim the reward. Constructing RewardData registers a
 * response handler and sends the list request. When the reply arrives, the handler parses each
 * entry into stats objects, marks the data loaded and pushes it into the panel's card list. Until
 * then a loading animation is drawn over the panel, and every input method returns early. The
 * claim button closes this screen, sends a claim request and reports the server's result code as a
 * broadcast message.
 */
package game.ui.panel2;

import app.audio.SoundEffects;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game4.GameMain;
import app.loading.LoadingAnimation;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.topmenu.OnlineRewardMenuItem;
import app.ui.FrameButton;
import app.ui.ItemPanel;
import app.ui.dialog.card.LevelCard;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import io.data.ExtendedDataInput;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;

public class RewardScreen extends Component
{
  private OnlineRewardMenuItem data;
  /**
   * True when no time remains on the menu item's timer, and only then does the panel get a claim
   * button.
   */
  private boolean              firstTime;
  private RewardPanel          panel;
  private LoadingAnimation     loadingScreen;
  private RewardData           rewardData;

  public RewardScreen(OnlineRewardMenuItem data) {
    this.data = data;
    // panel is created before rewardData so it already exists when the data handler calls
    // updatePanel.
    firstTime = data.remainingMillis <= 0L;
    panel = new RewardPanel();
    loadingScreen = new LoadingAnimation();
    rewardData = new RewardData();
  }

  private void updatePanel(RewardData rewardData) {
    panel.addItem(rewardData);
  }

  /**
   * Clears the loading animation only after the handler has set loaded. If parsing throws before
   * that point, loaded stays false and the animation keeps blocking input.
   */
  private void dismissLoading() {
    if (loadingScreen == null)
      return;
    if (rewardData == null)
      return;
    if (!rewardData.loaded)
      return;
    loadingScreen = null;
  }

  private void closeScreen() {
    GameMain.removeScreen(this);
  }

  public void press(int x, int y)
  {
    if (loadingScreen != null)
      return;
    if (panel.isInside(x, y))
      panel.press(x, y);
  }

  public void draw(Graphics g) {
    panel.draw(g);

    // The panel is drawn first so the loading animation covers it. The dismissal check runs once
    // per frame while loading.
    if (loadingScreen != null) {
      loadingScreen.draw(g);
      dismissLoading();
    }
  }

  public void release(int x, int y) {
    if (loadingScreen != null)
      return;
    panel.release(x, y);
  }

  public void onReleased(int x, int y)
  {
    if (loadingScreen != null)
      return;
    panel.onReleased(x, y);
  }

  private class RewardPanel extends ItemPanel
  {
    private RewardList rewardList;

    public RewardPanel()
    {
      // The panel is centred on the screen with a width of 240.
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 240, 3);

      rewardList = new RewardList();

      addItem(new CloseButton());

      if (firstTime) {
        addItem(new ClaimButton());
      }

      addItem(new RewardHeader());
      setRightPanel(rewardList);
    }

    /**
     * Only the items vector is used. The loadTime argument is passed on, but setItems ignores it.
     */
    public void addItem(RewardScreen.RewardData item)
    {
      rewardList.setItems(item.items, item.loadTime);
    }

    private class ClaimButton extends FrameButton
    {
      public Image loadIcon()
      {
        return loadImage("word_include.png", 7);
      }

      /**
       * This screen is removed and the wait screen shown before the request is sent. The response
       * handler hides the wait screen when the reply arrives.
       */
      public void onClaim()
      {
        SoundEffects.playSound((byte)4, 1);
        RewardScreen.this.closeScreen();
        Fonts.showWaitScreen();
        try {
          GameMain.screenFont.registerHandler(new ClaimResponseHandler());
          // Subcommand 3 requests the claim, and the reply is expected to echo 3 as its first
          // byte.
          GameMain.screenFont.sendCommandWithValue((byte)-11, (byte)3);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      private class ClaimResponseHandler
        implements MessageHandler
      {
        private ClaimResponseHandler()
        {
        }

        /**
         * Both handlers in this screen register and unregister under the same key, "245".
         */
        public String prepare()
        {
          return String.valueOf(245);
        }

        /**
         * Unregisters first so the handler fires once per reply. The wait screen is hidden before
         * parsing, even if parsing later fails.
         */
        public void handle(ByteArrayInputStream data) {
          GameMain.screenFont.unregisterHandler(prepare());
          Fonts.hideWaitScreen();
          try {
            ExtendedDataInput in = new ExtendedDataInput(data);

            // Replies with any first byte other than 3 are read no further and produce no message.
            switch (in.readByte()) {
            case 3:
              byte result = in.readByte();
              // An 8-byte value follows the result code and is consumed without being used.
              in.readLong();

              // Result 0 plays a sound, refreshes the menu item's timer and reports success. Codes
              // 1 to 3 report failure, already claimed, or time not yet reached, and any other
              // code shows nothing.
              switch (result) {
              case 0:
                SoundEffects.playSound((byte)6, 1);

                RewardScreen.this.data.refreshRemainingTime();
                Fonts.broadcastMessage("领取成功！", 2);
                break;
              case 1:
                Fonts.broadcastMessage("领取失败！", 2);
                break;
              case 2:
                Fonts.broadcastMessage("你已经领过了", 2);
                break;
              case 3:
                Fonts.broadcastMessage("时间还没到", 2);
              }

              break;
            }

            in.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }

    private class CloseButton extends FrameButton
    {
      public Image loadIcon()
      {
        return loadImage("word_close.png", 7);
      }

      public void onClaim() {
        SoundEffects.playSound((byte)3, 1);
        RewardScreen.this.closeScreen();
      }
    }

    private class RewardHeader extends Sprite
    {
      private ImageLayer icon;
      private TextLabel title;

      public RewardHeader()
      {
        // Uses the panel's current position and alignment with a fixed 240x40 size.
        setRect(posX, posY, 240, 40, alignment);

        icon = new ImageLayer(loadImage("icon_online_reward.png", 6));

        title = new TextLabel(Fonts.fontSize24, "在线奖励");
        title.setBaseColor(16777215);
      }

      public void draw(Graphics g)
      {
        // The title sits 8 pixels right of the icon on the same vertical position, so it follows
        // the icon's width.
        icon.place(getLeft(), getPosY(), 6);
        icon.draw(g);

        title.place(icon.getRight() + 8, icon.getPosY(), 6);
        title.draw(g);
      }
    }

    private class RewardList extends Sprite
    {
      private LevelCard[] items;

      public RewardList()
      {
        // The 600-pixel width holds six slots at the 100-pixel spacing used by draw.
        setRect(posX, posY, 600, 128, alignment);
      }

      /**
       * Only the first card containing the point is marked pressed. Input only reaches here after
       * loading ends, by which time setItems has filled items.
       */
      public void press(int x, int y)
      {
        LevelCard[] array = items;
        for (int i = 0; i < array.length; i++) {
          LevelCard card = array[i];
          if (card.isInside(x, y)) {
            card.setPressed(true);
            break;
          }
        }
      }

      /**
       * Replaces any earlier cards with one LevelCard per vector element. Each element must be a
       * BaseStats, or the cast throws.
       */
      public void setItems(Vector src, long loadTime)
      {
        items = new LevelCard[src.size()];
        for (int i = 0; i < items.length; i++) {
          BaseStats st = (BaseStats)src.elementAt(i);

          items[i] = new LevelCard();
          items[i].bind(st);
        }
      }

      public void draw(Graphics g)
      {
        if (items == null) return;
        for (int i = 0; i < items.length; i++) {
          // Card i is centred at 50 + 100·i from the left, so three cards sit at 50, 150 and 250.
          items[i].place(getLeft() + 50 + i * 100, 
            getTop(), 
            17);
          items[i].draw(g);
        }
      }

      /**
       * Clears the pressed state on every card, not just the one that was pressed.
       */
      public void release(int x, int y)
      {
        for (int i = 0; i < items.length; i++)
          items[i].setPressed(false);
      }

      public void onReleased(int x, int y)
      {
      }
    }
  }

  private class RewardData
  {
    public long loadTime;
    public boolean loaded;
    public Vector items = new Vector();

    public RewardData() {
      try {
        GameMain.screenFont.registerHandler(new RewardDataHandler());
        // Subcommand 2 requests the reward list. The handler is registered before sending so the
        // reply cannot arrive unhandled.
        GameMain.screenFont.sendCommandWithValue((byte)-11, (byte)2);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private class RewardDataHandler
      implements MessageHandler
    {
      private RewardDataHandler()
      {
      }

      public String prepare()
      {
        return String.valueOf(245);
      }

      public void handle(ByteArrayInputStream data) {
        GameMain.screenFont.unregisterHandler(prepare());
        try {
          ExtendedDataInput in = new ExtendedDataInput(data);

          // Only a reply starting with 2 adds items. Any other reply still sets loaded and updates
          // the panel with an empty list, which removes the loading animation.
          switch (in.readByte()) {
          case 2:
            // The count is a signed byte, so at most 127 entries are read, and a negative value
            // reads none.
            byte num = in.readByte();
            for (int i = 0; i < num; i++) {
              CharacterStats charSt = null;
              BaseStats st = null;
              // Each entry's fields must be read in exactly this wire order: type, mp, UTF text,
              // sex, hp, star and base attack. A mismatch shifts every following read.
              byte type = in.readByte();
              byte mp = in.readByte();
              String text = in.readUTF();
              // Sex and base attack are read as unsigned 0–255. Sex is cast back to a byte when
              // stored.
              int sex = in.readByte() & 0xFF;
              int hp = in.readInt();
              byte star = in.readByte();
              int baseAtk = in.readByte() & 0xFF;
              // type 7 entries carry an extended stat block
              if (type == 7) {
                st = charSt = new CharacterStats();
                charSt.setIceResist(in.readByte());
                charSt.setStars(in.readByte());
                charSt.setMoveSpeed(in.readShort());
                charSt.setAttackSpeed(in.readShort());
                charSt.setHitRate(in.readShort());
                charSt.setDodgeRate(in.readShort());
                charSt.setMinAttack(in.readShort());
                charSt.setMaxAttack(in.readShort());
                charSt.setDefense(in.readShort());
                charSt.setAccuracy(in.readShort());
                charSt.setEvasion(in.readShort());
                charSt.setCritRate(in.readShort());
                charSt.setCritDamage(in.readShort());
                charSt.setSpeed(in.readShort());
                charSt.setLuck(in.readShort());
                charSt.setResistance(in.readShort());
                charSt.setFireResist(in.readByte());
                charSt.setMagicAttack(in.readShort());
                charSt.setMagicDefense(in.readShort());
              }
              // Entries of any type other than 7 get a plain BaseStats carrying only the common
              // fields.
              if (st == null) {
                st = new BaseStats();
              }
              st.setText(text);
              st.setMp(mp);
              st.setRank(type);
              st.setSex((byte) sex);
              st.setHp(hp);
              st.setStar(star);
              st.setBaseAtk(baseAtk);
              st.loadFont();
              RewardScreen.RewardData.this.items.addElement(st);
            }
          }

          in.close();
          // Set only after the whole reply is parsed, so the loading animation stays until every
          // entry is in items.
          RewardScreen.RewardData.this.loaded = true;
          RewardScreen.this.updatePanel(RewardScreen.RewardData.this);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
