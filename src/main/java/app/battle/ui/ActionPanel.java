/*
 * Turns a type id into a floating, bobbing action button beside another room user and carries out
 * that action when the button is pressed. The constructor picks a SlotHolder through createAction,
 * takes that holder's two images, and stores the target user, the scene controller and a dialog
 * flag; the inner holders read these through ActionPanel.this. draw waits maxTicks calls, then
 * moves the button along offsetSequence and paints both images relative to the sprite. onActivated
 * runs the holder's prepare and onDetach runs its finish, which releases the images its getters
 * acquired. Each prepare opens a screen through GameMain.pushScreen or sends the target's id or
 * name as a command through GameMain.screenFont or PacketBuilder, registering a MessageHandler
 * first when a reply is to be shown.
 */
package app.battle.ui;

import app.audio.SoundEffects;
import game.battle.RoomUser;
import game.battle.SceneController;
import app.ui.team.TeamScreen;
import app.quest.BaseQuestScreen;
import app.quest.QuestSyncScreen;
import app.quest.SessionScreen;
import d.l.management.ManagementPanel;
import app.quest.ui.DailyTaskScreen;
import app.mercenary.fusion.ReforgeMenu;
import app.consign.MainScreen;
import game.ui.panel2.ReincarnationScreen;
import game.ui.panel2.ShopDialog;
import game.ui.panel2.SkillStudyScreen;
import app.avatar.ui.BattleScreen;
import app.shop2.ShopFlow;
import app.shop.ui.StagePanel;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.PacketBuilder;
import app.engine.Component;
import app.engine.GameCanvas;
import app.game2.GameManager;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.game4.GameMain;
import net.prinono.MessageHandler;
import app.map.BattleScene;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fills and draws the inherited sprite, upperImage and lowerImage fields; x, y and z here are the
 * resting position, and draw adds the bob offset to y on every frame.
 */
public class ActionPanel extends ActionWidget {
  /**
   * Index into offsetSequence, from 0 to 8; it wraps back to 0 after the last entry.
   */
  private byte currentFrame;
  /**
   * Counts draw calls since the last frame change; a frame advances whenever it is a multiple of
   * 3, so each offset is held for three draws.
   */
  private byte frameCounter;
  /**
   * Draw calls spent in the initial delay; it stops rising once it reaches maxTicks, and from then
   * on the button bobs on every call.
   */
  private byte pauseTimer;

  /**
   * Offsets added to y, rising from 0 to 4 and falling back to 1, so with the wrap to index 0 one
   * full cycle is nine frames, or 27 draw calls.
   */
  private final byte[] offsetSequence =
      new byte[] {0, 1, 2, 3, 4, 4, 3, 2, 1};
  /**
   * Holder built by createAction from the type id; it supplies the images and the press behaviour
   * and is finished in onDetach.
   */
  private SlotHolder action;
  /**
   * Delay before bobbing starts, counted in draw calls.
   */
  private int maxTicks;

  /**
   * The other user this button acts on; holders read its userId, name, tile position, roomGroup,
   * type and mount.
   */
  private RoomUser player;
  /**
   * Read only by DialogueAction: when true, a press first asks through BindRevivePointDialog
   * before the talk request is sent.
   */
  private boolean dialogEnabled;

  /**
   * Resting coordinates, written only by setPosition; draw places both sprite and widget here plus
   * the current bob offset.
   */
  private int x;
  private int y;
  private int z;
  /**
   * Passed on only by RestoreAction, together with the target, to QuestSyncScreen.
   */
  private SceneController session;

  /**
   * typeId must be one of the ids createAction maps, because the lines below call getUpperImage
   * and getLowerImage on its result straight away.
   */
  public ActionPanel(
      SceneController session, RoomUser player, int typeId, int x, int y, int z, int maxTicks, boolean dialogEnabled) {
    super(x, y, z);
    // The resting position is kept in this class's own fields because draw re-places the widget
    // from them on every frame.
    setPosition(x, y, z);

    // The images are fetched once here; the holder's finish, called from onDetach, releases the
    // same names.
    this.action = createAction(typeId);
    this.upperImage = action.getUpperImage();
    this.lowerImage = action.getLowerImage();

    // Stored as three times the argument. Example: an argument of 10 gives a delay of 30 draw
    // calls before the first offset change.
    this.maxTicks = maxTicks * 3;
    this.player = player;
    this.dialogEnabled = dialogEnabled;
    this.session = session;
  }

  /**
   * Trace with maxTicks 30: calls 1 to 30 only raise pauseTimer and draw at offset 0; on call 31
   * frameCounter is 0, so currentFrame moves to 1 and frameCounter becomes 1; calls 32 and 33
   * raise it to 3, and call 34 resets it and moves to frame 2.
   */
  @Override
  public void draw(Graphics g) {
    // after the initial delay, bob the button up and down through offsetSequence
    if (pauseTimer < maxTicks) {
      ++pauseTimer;
    } else {
      if (frameCounter % 3 == 0) {
        frameCounter = 0;
        // Steps through the nine entries and wraps from index 8 to 0, so currentFrame always stays
        // a valid index.
        if (currentFrame < offsetSequence.length - 1) ++currentFrame;
        else currentFrame = 0;
      }
      ++frameCounter;
    }
    // Sprite and widget are both moved to the offset position, so the widget's own position
    // follows the bob along with the sprite.
    this.sprite.place(this.x, this.y + offsetSequence[currentFrame], this.z);
    this.place(this.x, this.y + offsetSequence[currentFrame], this.z);
    this.sprite.draw(g);
    // Either image may be null and is then skipped. Both are placed from the sprite after it has
    // moved: the upper one 46 below its top and 2 left of its x, the lower one 78 below its top,
    // each with anchor 3.
    if (this.upperImage != null) {
      g.drawImageAligned(this.upperImage, this.sprite.getPosX() - 2, this.sprite.getTop() + 46, 3);
    }
    if (this.lowerImage != null) {
      g.drawImageAligned(this.lowerImage, this.sprite.getPosX(), this.sprite.getTop() + 78, 3);
    }
  }

  public void setPosition(int newX, int newY, int newZ) {
    this.x = newX;
    this.y = newY;
    this.z = newZ;
  }

  @Override
  public void onDetach() {
    // Releases the holder's images before disposing of the sprite; the null check covers a type id
    // that createAction did not map.
    if (this.action != null) this.action.finish();
    this.sprite.dispose();
  }

  @Override
  public void onActivated() {
    // A press is handed whole to the holder; the panel itself does nothing else here.
    this.action.prepare();
  }

  public ButtonSprite getContentPanel() {
    return this.sprite;
  }

  /**
   * Maps a type id to its holder; ids with no case, such as 4, 7, 17 or 30, return null.
   */
  public SlotHolder createAction(int typeId) {
    switch (typeId) {
      case 0:
        return new DialogueAction();
      case 1:
        return new SkillAction();
      case 2:
        return new HermitAction();
      case 3:
        return new ShopAction();
      case 5:
        return new BlackMarketAction();
      case 6:
        return new BankAction();
      case 8:
        return new TreatAction();
      case 9:
        return new RestoreAction();
      case 10:
        return new ViewAction();
      case 11:
        return new WhisperAction();
      case 12:
        return new TradeAction();
      case 13:
        return new TeamAction();
      case 14:
        return new ChallengeAction();
      case 15:
        return new FriendAction();
      case 16:
        return new PkAction();
      case 29:
        return new PagodaAction();
      case 26:
        return new ResetAction();
      case 27:
        return new TaskAction();
      case 28:
        return new PromoteAction();
      case 25:
        return new ReturnAction();
      case 21:
        return new TaskListAction();
      case 31:
        return new AttackGuardAction();
      case 32:
        return new WatchAction();
      default:
        return null;
    }
  }

  /**
   * Sends command 116 with the target's user id and then refreshes BattleScene.ticker; no reply
   * handler is registered for this request.
   */
  private class WatchAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        // The payload is only the target's int user id; most requests in this class use this same
        // layout.
        dataOutput.writeInt(ActionPanel.this.player.userId);
        byte[] array = byteArrayOutputStream.toByteArray();
        dataOutput.close();
        byteArrayOutputStream.close();
        GameMain.screenFont.sendCommandWithData((byte) 116, array);
        BattleScene.ticker.refresh();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_tiaozhan.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_guanzhan.png", 35);
    }

    /**
     * Releases the same two names, with the same 35, that the getters acquire, so acquire and
     * release stay paired for each holder.
     */
    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_tiaozhan.png", 35);
      ImageLoader.releaseImage("d_guanzhan.png", 35);
    }
  }

  /**
   * Opens a confirmation screen first; only confirming sends the request, and AttackResultHandler
   * turns its reply into a message.
   */
  private class AttackGuardAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new AttackGuardConfirm());
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_robber.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_tiaozhan.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_robber.png", 35);
      ImageLoader.releaseImage("d_tiaozhan.png", 35);
    }

    /**
     * Dialog centred at half the screen width and height; getRight is the confirm path and
     * onDetach the cancel path, and both remove this screen.
     */
    private class AttackGuardConfirm extends BaseQuestScreen {
      public AttackGuardConfirm() {
        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
        // '\u00a4' starts a colour tag followed by an RGB hex value
        return new StringBuffer()
            .append("攻击守卫会增加你的")
            .append('\u00a4')
            .append("ff0000")
            .append("邪恶值")
            .append('\u00a4')
            .append("ffffff")
            .append("，确定要攻击守卫吗？")
            .toString();
      }

      @Override
      protected void getRight() {
        // The screen is removed before anything is sent, so the dialog closes whether or not the
        // send succeeds.
        GameMain.removeScreen(this);
        try {
          // Registered before the command goes out so that the reply, keyed 131, already has a
          // handler waiting.
          GameMain.screenFont.registerHandler(new AttackResultHandler());
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
          dataOutput.writeInt(app.battle.ui.ActionPanel.this.player.userId);
          byte[] array = byteArrayOutputStream.toByteArray();
          dataOutput.close();
          byteArrayOutputStream.close();
          // Same command and same handler key as the non-zero-type path of ChallengeAction.
          GameMain.screenFont.sendCommandWithData((byte) -125, array);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      protected void onDetach() {
        GameMain.removeScreen(this);
      }
    }

    /**
     * Reads one status byte, shows a broadcast message for codes 1 to 5, shows nothing for any
     * other code, and then unregisters by the key prepare returns.
     */
    private class AttackResultHandler implements MessageHandler {
      @Override
      public String prepare() {
        // Key under which screenFont registers and later removes this handler.
        return String.valueOf(131);
      }

      @Override
      public void handle(ByteArrayInputStream byteArrayInputStream) {
        try {
          ExtendedDataInput dataInput = new ExtendedDataInput(byteArrayInputStream);
          switch (dataInput.readByte()) {
            case 1:
              Fonts.broadcastMessage("对象不存在！", 1);
              break;
            case 2:
              Fonts.broadcastMessage("对象功能没开启！", 1);
              break;
            case 3:
              Fonts.broadcastMessage("对象不在身边！", 1);
              break;
            case 4:
              Fonts.broadcastMessage("对象不在空闲状态！", 1);
              break;
            case 5:
              Fonts.broadcastMessage("当前不能挑战！", 1);
              break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Placed after the try, so the handler is removed even when reading the status byte
        // throws.
        GameMain.screenFont.unregisterHandler(this.prepare());
      }
    }
  }

  /**
   * Opens StagePanel for the target's user id, with 0 as its second argument.
   */
  private class PagodaAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new StagePanel(ActionPanel.this.player.userId, 0));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_ta.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_ta.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_ta.png", 35);
      ImageLoader.releaseImage("d_ta.png", 35);
    }
  }

  /**
   * Opens ReincarnationScreen; no target data is passed along.
   */
  private class PromoteAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new ReincarnationScreen());
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_zhuansheng.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_zhuansheng.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_zhuansheng.png", 35);
      ImageLoader.releaseImage("d_zhuansheng.png", 35);
    }
  }

  /**
   * Gated on the local player's level, not the target's: level 15 or more opens DailyTaskScreen,
   * and anything lower shows a broadcast message with style 2 instead.
   */
  private class TaskAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      if (BattleScene.player.level >= 15) GameMain.pushScreen(new DailyTaskScreen());
      else Fonts.broadcastMessage("接取每日任务人物等级需大于15级", 2);
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_renwu.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_renwu.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_renwu.png", 35);
      ImageLoader.releaseImage("d_renwu.png", 35);
    }
  }

  /**
   * Opens BattleScreen without any target data.
   */
  private class ResetAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new BattleScreen());
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_chongsu.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_chongsu.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_chongsu.png", 35);
      ImageLoader.releaseImage("d_chongsu.png", 35);
    }
  }

  /**
   * Opens ShopDialog with the fixed argument 8.
   */
  private class ReturnAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new ShopDialog(8));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_huilu.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_huilu.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_huilu.png", 35);
      ImageLoader.releaseImage("d_huilu.png", 35);
    }
  }

  /**
   * Registers PkResultHandler and then sends command -44 with the target's user id; results come
   * back as system notices rather than broadcast messages.
   */
  private class PkAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      try {
        GameMain.screenFont.registerHandler(new ActionPanel.PkAction.PkResultHandler());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        // If writeInt throws, the exception is dropped here and whatever the stream holds,
        // possibly nothing, is still sent.
        try {
          dataOutput.writeInt(ActionPanel.this.player.userId);
        } catch (Exception e) {
        }
        byte[] array = byteArrayOutputStream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte) -44, array);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_jielui.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_jielui.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_jielui.png", 35);
      ImageLoader.releaseImage("d_jielui.png", 35);
    }

    /**
     * Reply handler keyed 212: status codes 1 to 9 each add a system notice on channel 64 with an
     * empty second argument, any other code adds nothing, and it unregisters by passing itself
     * rather than its key.
     */
    public class PkResultHandler implements MessageHandler {
      /**
       * These fields hold 0 to 9, set in the constructor; handle compares the status byte against
       * literal values, not against them.
       */
      public final byte codeZero;
      public final byte codeOne;
      public final byte codeTwo;
      public final byte codeThree;
      public final byte codeFour;
      public final byte codeFive;
      public final byte codeSix;
      public final byte codeSeven;
      public final byte codeEight;
      public final byte codeNine;

      public PkResultHandler() {
        this.codeZero = 0;
        this.codeOne = 1;
        this.codeTwo = 2;
        this.codeThree = 3;
        this.codeFour = 4;
        this.codeFive = 5;
        this.codeSix = 6;
        this.codeSeven = 7;
        this.codeEight = 8;
        this.codeNine = 9;
      }

      @Override
      public String prepare() {
        return String.valueOf(212);
      }

      @Override
      public void handle(ByteArrayInputStream byteArrayInputStream) {
        ExtendedDataInput dataInput = new ExtendedDataInput(byteArrayInputStream);
        try {
          switch (dataInput.readByte()) {
            case 1:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "对方不存在。");
              break;
            case 2:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "对方PK功能未开启。");
              break;
            case 3:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "对象不在身边。");
              break;
            case 4:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "对象不在空闲状态。");
              break;
            case 5:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "队员不能PK！");
              break;
            case 6:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "对象在保护时间内！");
              break;
            case 7:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "对象爵位等级不够！");
              break;
            case 8:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "这附近守卫森严，还是出城再说吧！");
              break;
            case 9:
              TeamScreen.toolbarButton.addSystemNotice(64, "", "骑士爵位以上才能开启此功能！");
              break;
          }
          // Inside the try, so this runs only when readByte has returned.
          GameMain.screenFont.unregisterHandler((Object) this);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Builds its payload with PacketBuilder: the byte 1 followed by the target's name as UTF, sent
   * as command -96. It is the only request here that carries the name instead of the user id.
   */
  private class FriendAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      try {
        PacketBuilder emptyPacketBuilder = new PacketBuilder();
        ExtendedDataOutput dataOutput = emptyPacketBuilder.getWriter();
        dataOutput.writeByte(1);
        dataOutput.writeUTF(ActionPanel.this.player.name);
        emptyPacketBuilder.send((byte) -96);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_haoyou.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_haoyou.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_haoyou.png", 35);
      ImageLoader.releaseImage("d_haoyou.png", 35);
    }
  }

  /**
   * Picks the request by the target's type: any non-zero type sends -125 with the user id and
   * waits for a reply keyed 131; type 0 sends command 66 through PacketBuilder with the byte 1 and
   * the user id, and registers no handler.
   */
  private class ChallengeAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      if (ActionPanel.this.player.getType() != 0) {
        try {
          GameMain.screenFont.registerHandler(new ChallengeAction.ChallengeResultHandler());
          ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
          dataOutput.writeInt(ActionPanel.this.player.userId);
          byte[] array = byteArrayOutputStream.toByteArray();
          dataOutput.close();
          byteArrayOutputStream.close();
          GameMain.screenFont.sendCommandWithData((byte) -125, array);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else
        try {
          PacketBuilder emptyPacketBuilder = new PacketBuilder();
          ExtendedDataOutput dataOutput = emptyPacketBuilder.getWriter();
          dataOutput.writeByte(1);
          dataOutput.writeInt(ActionPanel.this.player.userId);
          emptyPacketBuilder.send((byte) 66);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_tiaozhan.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_tiaozhan.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_tiaozhan.png", 35);
      ImageLoader.releaseImage("d_tiaozhan.png", 35);
    }

    /**
     * Handles the same codes as AttackResultHandler and unregisters the same way; only the wording
     * for code 4 differs.
     */
    private class ChallengeResultHandler implements MessageHandler {
      @Override
      public String prepare() {
        return String.valueOf(131);
      }

      @Override
      public void handle(ByteArrayInputStream byteArrayInputStream) {
        try {
          ExtendedDataInput dataInput = new ExtendedDataInput(byteArrayInputStream);
          switch (dataInput.readByte()) {
            case 1:
              Fonts.broadcastMessage("对象不存在！", 1);
              break;
            case 2:
              Fonts.broadcastMessage("对象功能没开启！", 1);
              break;
            case 3:
              Fonts.broadcastMessage("对象不在身边！", 1);
              break;
            case 4:
              Fonts.broadcastMessage("对象不在空闲！", 1);
              break;
            case 5:
              Fonts.broadcastMessage("当前不能挑战！", 1);
              break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        GameMain.screenFont.unregisterHandler(this.prepare());
      }
    }
  }

  /**
   * Shown by TeamAction while TeamScreen.overlay is running; confirming sends both the team
   * request and a leave request, and cancelling sends nothing.
   */
  private class LeaveCompetitionDialog extends BaseQuestScreen {
    public LeaveCompetitionDialog() {
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
    }

    @Override
    protected String getTitle() {
      return "您当前在竞技模式，组队将退出竞技模式,是否退出？";
    }

    @Override
    protected void getRight() {
      // Sends command 80 with the target id, as TeamAction's direct path does, then registers the
      // 240 handler before sending the bare command -16 whose reply it reads.
      SoundEffects.playSound((byte) 4, 1);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
      try {
        dataOutput.writeInt(app.battle.ui.ActionPanel.this.player.userId);
        byte[] array = byteArrayOutputStream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte) 80, array);
        GameMain.screenFont.registerHandler(new LeaveCompetitionResultHandler());
        GameMain.screenFont.sendCommand((byte) -16);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Both confirm and cancel end with two null pushes, where most holders push null once.
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen((Component) null);
    }

    @Override
    protected void onDetach() {
      // Cancel plays sound 3 instead of the press sound 4.
      SoundEffects.playSound((byte) 3, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen((Component) null);
    }

    /**
     * Status 0 is treated as success: it shows the settlement message and resets
     * TeamScreen.overlay. Every other value shows the not-in-queue message with style 2. It
     * unregisters by key whatever the outcome.
     */
    private class LeaveCompetitionResultHandler implements MessageHandler {
      @Override
      public String prepare() {
        return String.valueOf(240);
      }

      @Override
      public void handle(ByteArrayInputStream byteArrayInputStream) {
        try {
          ExtendedDataInput dataInput = new ExtendedDataInput(byteArrayInputStream);
          switch (dataInput.readByte()) {
            case 0:
              Fonts.broadcastMessage("您已退出比赛，比赛奖励已结算，请注意查收！", 0);
              TeamScreen.overlay.reset();
              break;
            default:
              Fonts.broadcastMessage("您没有在竞技赛队列中", 2);
              break;
          }
          dataInput.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        GameMain.screenFont.unregisterHandler(this.prepare());
      }
    }
  }

  /**
   * Checks in this order: tile distance, whether the local player already has a group, the
   * target's group size and member styles, and then whether TeamScreen.overlay is running. Only
   * after all of these does it send command 80.
   */
  private class TeamAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      // Manhattan distance in tiles, and more than 3 is refused. Example: a target 2 columns and 2
      // rows away gives 4 and is refused; 1 column and 2 rows gives 3 and goes ahead.
      if (Math.abs(ActionPanel.this.player.tileY - BattleScene.player.tileY)
              + Math.abs(ActionPanel.this.player.tileX - BattleScene.player.tileX)
          > 3) {
        GameMain.pushScreen((Component) null);
        GameManager.showMessage("距离太远", 0, true);
      } else {
        try {
          if (BattleScene.player.roomGroup != null) {
            GameMain.pushScreen((Component) null);
            GameManager.showMessage("你已经组队", 0, true);
          } else {
            boolean canTeam = false;
            // A grouped target must have fewer than 5 members and no member with style 4 or 6. A
            // full group leaves canTeam false, so only a null push follows, with no message.
            if (ActionPanel.this.player.roomGroup != null) {
              if (ActionPanel.this.player.roomGroup.getMemberCount() < 5) {
                boolean noBlockedMember = true;
                for (byte memberIndex = 0;
                    memberIndex < ActionPanel.this.player.roomGroup.getMemberCount();
                    ++memberIndex) {
                  if (ActionPanel.this.player.roomGroup.getMemberAt(memberIndex).style == 4
                      || ActionPanel.this.player.roomGroup.getMemberAt(memberIndex).style == 6) {
                    GameManager.showMessage("当前不能组队！", 0, true);
                    noBlockedMember = false;
                    break;
                  }
                }
                canTeam = noBlockedMember;
              }
            } else canTeam = true;
            if (canTeam) {
              // While the overlay runs, the request goes through LeaveCompetitionDialog instead of
              // being sent from here.
              if (TeamScreen.overlay.isRunning()) {
                GameMain.pushScreen(new LeaveCompetitionDialog());
              } else {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
                try {
                  dataOutput.writeInt(ActionPanel.this.player.userId);
                } catch (Exception e) {
                }
                byte[] array = byteArrayOutputStream.toByteArray();
                GameMain.screenFont.sendCommandWithData((byte) 80, array);
                GameMain.pushScreen((Component) null);
              }
            } else {
              GameMain.pushScreen((Component) null);
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_zudui.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_zudui.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_zudui.png", 35);
      ImageLoader.releaseImage("d_zudui.png", 35);
    }
  }

  /**
   * Sends command 101 with the target id and then shows the default popup; any exception is
   * ignored, and an exception from the send also skips the popup.
   */
  private class TradeAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
      try {
        dataOutput.writeInt(ActionPanel.this.player.userId);
        byte[] array = byteArrayOutputStream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte) 101, array);
        Fonts.showDefaultPopup();
      } catch (Exception e) {
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_jiaoyi.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_jiaoyi.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_jiaoyi.png", 35);
      ImageLoader.releaseImage("d_jiaoyi.png", 35);
    }
  }

  /**
   * Opens SessionScreen for the target's name; this is the only holder that never plays the press
   * sound.
   */
  private class WhisperAction implements SlotHolder {
    @Override
    public void prepare() {
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new SessionScreen(ActionPanel.this.player.name));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_siliao.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_siliao.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_siliao.png", 35);
      ImageLoader.releaseImage("d_siliao.png", 35);
    }
  }

  /**
   * A press only plays the sound and pushes null; no screen opens and nothing is sent.
   */
  private class ViewAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_chakan.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_chakan.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_chakan.png", 35);
      ImageLoader.releaseImage("d_chakan.png", 35);
    }
  }

  /**
   * The only holder that uses the session field, passing it with the target to QuestSyncScreen.
   */
  private class RestoreAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new QuestSyncScreen(ActionPanel.this.session, ActionPanel.this.player));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_huifu.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_huifu.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_huifu.png", 35);
      ImageLoader.releaseImage("d_huifu.png", 35);
    }
  }

  /**
   * Same press behaviour as ViewAction; only the images differ.
   */
  private class TreatAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_zhiliao.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_zhiliao.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_zhiliao.png", 35);
      ImageLoader.releaseImage("d_zhiliao.png", 35);
    }
  }

  /**
   * Opens ManagementPanel for the target's user id.
   */
  private class BankAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new ManagementPanel(ActionPanel.this.player.userId));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_yinhang.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_yinhang.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_yinhang.png", 35);
      ImageLoader.releaseImage("d_yinhang.png", 35);
    }
  }

  /**
   * Opens MainScreen with no target data.
   */
  private class BlackMarketAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new MainScreen());
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_heishi.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_heishi.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_heishi.png", 35);
      ImageLoader.releaseImage("d_heishi.png", 35);
    }
  }

  /**
   * Pauses the local player and ends the target's typing before the sound and the screen push,
   * then opens ShopFlow for the target's user id; SkillAction follows the same order.
   */
  private class ShopAction implements SlotHolder {
    @Override
    public void prepare() {
      BattleScene.player.setPaused(true);
      if (ActionPanel.this.player != null) ActionPanel.this.player.finishTyping();
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new ShopFlow(ActionPanel.this.player.userId));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_shangdian.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_shangdian.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_shangdian.png", 35);
      ImageLoader.releaseImage("d_shangdian.png", 35);
    }
  }

  /**
   * Sends command -123 with the target id, the same request that DialogueAction's sendTalk sends
   * first; an IOException is dropped silently.
   */
  private class TaskListAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        dataOutput.writeInt(ActionPanel.this.player.userId);
        byte[] array = byteArrayOutputStream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte) -123, array);
      } catch (IOException e) {
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_renwu.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_renwu.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_renwu.png", 35);
      ImageLoader.releaseImage("d_renwu.png", 35);
    }
  }

  /**
   * Opens ReforgeMenu for the target's user id.
   */
  private class HermitAction implements SlotHolder {
    @Override
    public void prepare() {
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new ReforgeMenu(ActionPanel.this.player.userId));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_xianji.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_xianji.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_xianji.png", 35);
      ImageLoader.releaseImage("d_xianji.png", 35);
    }
  }

  /**
   * Same steps as ShopAction, ending in SkillStudyScreen for the target's user id.
   */
  private class SkillAction implements SlotHolder {
    @Override
    public void prepare() {
      BattleScene.player.setPaused(true);
      if (ActionPanel.this.player != null) ActionPanel.this.player.finishTyping();
      SoundEffects.playSound((byte) 4, 1);
      GameMain.pushScreen((Component) null);
      GameMain.pushScreen(new SkillStudyScreen(ActionPanel.this.player.userId));
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_jineng.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_xuexi.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_jineng.png", 35);
      ImageLoader.releaseImage("d_xuexi.png", 35);
    }
  }

  private class DialogueAction implements SlotHolder {
    /**
     * Always sends -123 with the target id; a true flag also sends -39 with the same bytes, after
     * the popup check. The popup shows only when the target has a mount and the local player is
     * null, has no group, or hasGroupA returns true.
     */
    private void sendTalk(boolean flag) {
      SoundEffects.playSound((byte) 4, 1);
      try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput dataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        dataOutput.writeInt(ActionPanel.this.player.userId);
        byte[] array = byteArrayOutputStream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte) -123, array);
        if ((BattleScene.player == null
                || BattleScene.player.roomGroup == null
                || BattleScene.player.hasGroupA())
            && ActionPanel.this.player.getMount() != null) Fonts.showDefaultPopup();
        if (flag) GameMain.screenFont.sendCommandWithData((byte) -39, array);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void prepare() {
      // With dialogEnabled, the choice is left to BindRevivePointDialog, which calls sendTalk
      // itself; otherwise the talk request goes out at once with flag false.
      if (ActionPanel.this.dialogEnabled) GameMain.pushScreen(
          new ActionPanel.DialogueAction.BindRevivePointDialog());
      else {
        GameMain.pushScreen((Component) null);
        this.sendTalk(false);
      }
    }

    @Override
    public Image getUpperImage() {
      return ImageLoader.acquireImage("d_icon_duihua.png", 35);
    }

    @Override
    public Image getLowerImage() {
      return ImageLoader.acquireImage("d_duihua.png", 35);
    }

    @Override
    public void finish() {
      ImageLoader.releaseImage("d_icon_duihua.png", 35);
      ImageLoader.releaseImage("d_duihua.png", 35);
    }

    /**
     * Confirm calls sendTalk(true) and cancel calls sendTalk(false), so the talk request is sent
     * either way; both first push null twice.
     */
    private class BindRevivePointDialog extends BaseQuestScreen {
      public BindRevivePointDialog() {
        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }

      @Override
      protected String getTitle() {
        return "是否要绑定当前复活点？";
      }

      @Override
      protected void getRight() {
        GameMain.pushScreen((Component) null);
        GameMain.pushScreen((Component) null);
        sendTalk(true);
      }

      @Override
      protected void onDetach() {
        GameMain.pushScreen((Component) null);
        GameMain.pushScreen((Component) null);
        sendTalk(false);
      }
    }
  }
}
