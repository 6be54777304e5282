/*
 * Asks about a base war and sends the declaration. The constructor registers a WarDeclareTimer and
 * sends command -6 for the base, with a loading overlay up. While the overlay is set, press and
 * release are ignored and only the overlay is drawn on top. When the timer's onClaim runs, it
 * centres the panel and clears the overlay. getTitle builds the prompt from the timer's gold
 * value. getRight closes the panel, sends command -75, and leaves the reply to WarDeclareResponse.
 */
package app.guild;

import app.arena.StatePacket;
import app.loading.LoadingAnimation;
import app.quest.BaseQuestScreen;
import game.ui.panel2.RechargeScreen;
import app.battle6.Fonts;
import app.engine.GameCanvas;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.graphics.Graphics;

public class WarDeclarePanel extends BaseQuestScreen {
  private int baseId;
  /**
   * Shared with getTitle, which reads the gold cost from it. Its onClaim is what reveals the
   * panel.
   */
  private WarDeclareTimer timer;

  public WarDeclarePanel(int baseId) {
    this.baseId = baseId;
    // The overlay is set before the request goes out, so input stays blocked until
    // WarDeclareTimer.onClaim clears it.
    this.overlay = new LoadingAnimation();
    timer = new WarDeclareTimer();
    try {
      // The handler is registered before the command is sent, so it is already in place when the
      // reply is dispatched.
      GameMain.screenFont.registerHandler(timer);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ExtendedDataOutput dataOut = new ExtendedDataOutput(output);
      // Payload: the byte 2 followed by the base id as an int.
      dataOut.writeByte(2);
      dataOut.writeInt(baseId);
      byte[] packet = output.toByteArray();
      output.close();
      dataOut.close();
      GameMain.screenFont.sendCommandWithData((byte) -6, packet);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public void press(int posX, int posY) {
    if (this.overlay == null) {
      super.press(posX, posY);
    }
  }

  @Override
  public void draw(Graphics canvas) {
    super.draw(canvas);
    if (this.overlay != null) {
      this.overlay.draw(canvas);
    }
  }

  @Override
  public void release(int posX, int posY) {
    if (this.overlay == null) {
      super.release(posX, posY);
    }
  }

  @Override
  protected String getTitle() {
    // The amount is read from the timer on every call, so the title shows whatever value the timer
    // holds when it is drawn.
    return "发起驻地战争需要" + "\u00a4FFD700" +
           this.timer.getValueA() + "金币" + "\u00a4FFFFFF" +
           "，战斗会于次日进行。" + '$' + "是否对该区域势力进行宣战？";
  }

  @Override
  protected void getRight() {
    // The panel is removed first. After that the result is only visible through the messages or
    // recharge screen that WarDeclareResponse produces.
    GameMain.removeScreen(this);
    try {
      GameMain.screenFont.registerHandler(new WarDeclareResponse());
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ExtendedDataOutput dataOut = new ExtendedDataOutput(output);
      // Payload: the byte 19 followed by the same base id, sent under command -75.
      dataOut.writeByte(19);
      dataOut.writeInt(this.baseId);
      byte[] packet = output.toByteArray();
      output.close();
      dataOut.close();
      GameMain.screenFont.sendCommandWithData((byte) -75, packet);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  @Override
  protected void onDetach() {
    GameMain.removeScreen(this);
  }

  private LoadingAnimation overlay;

  private class WarDeclareTimer extends StatePacket {
    @Override
    protected void onClaim() {
      // Drawing the panel centred and dropping the overlay lets press and release reach the base
      // class again.
      WarDeclarePanel.this.place(GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, 3);
      WarDeclarePanel.this.overlay = null;
    }
  }

  private class WarDeclareResponse implements MessageHandler {
    @Override
    public String prepare() {
      return String.valueOf(181);
    }

    @Override
    public void handle(ByteArrayInputStream input) {
      // Unregistering by the same key that prepare returns makes this a one-shot handler.
      GameMain.screenFont.unregisterHandler(prepare());
      try {
        ExtendedDataInput dataIn = new ExtendedDataInput(input);
        // leading byte is skipped, the second one holds the result code
        dataIn.readByte();
        // Codes 0 to 7 each show a message, except 5, which opens the recharge screen instead. Any
        // other code produces nothing.
        switch (dataIn.readByte()) {
          case 0:
            Fonts.broadcastMessage("宣战成功！！", 2);
            break;
          case 1:
            Fonts.broadcastMessage("没有公会驻地", 2);
            break;
          case 2:
            Fonts.broadcastMessage("驻地没有该功能", 2);
            break;
          case 3:
            Fonts.broadcastMessage("不是自己公会的驻地", 2);
            break;
          case 4:
            Fonts.broadcastMessage("您还没有公会", 2);
            break;
          case 5:
            GameMain.pushScreen(new RechargeScreen(0));
            break;
          case 6:
            Fonts.broadcastMessage("您的权限不足", 2);
            break;
          case 7:
            Fonts.broadcastMessage("已对该区域进行过宣战", 2);
        }
        dataIn.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }
}
