/*
 * Drives the login exchange from a button press through the server's replies. A press either opens
 * a GameLoginTask on the active screen or, in its other branch, registers a ConnectCallback.
 * ConnectCallback reads a one-byte status and, on 0, sends a login using credentials from
 * FileStorage, trying the "accountNormal" record before "account". LoginCallback sends command 1
 * with account, password and channel ID, then branches on the reply status; status 5 hands off to
 * ActivateCallback, which sends command 4 and, on status 0, logs in again with GameManager's name
 * and token. Each handler registers itself with GameMain.screenFont before its request is sent.
 */
package app.net.login;

import app.audio.SoundEffects;
import app.battle6.Fonts;
import app.engine.ScreenStack;
import app.game.GameManager;
import app.game4.GameMain;
import app.login.LoginScreen;
import app.role.action.GameLoginTask;
import app.screen.GameScreen;
import app.stats.FileStorage;
import app.ui.listener3.Callback;
import app.widget.IntroManager;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;
import ui.HealthBar;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LoginButton implements Callback {
  /**
   * Shared with the inner handlers through LoginButton.this; its active screen hosts the
   * GameLoginTask, and resetState is called after several failed-login replies.
   */
  private GameManager session;
  
  public LoginButton(GameManager session) { this.session = session; }
  
  public void onAction() {
    SoundEffects.playSound((byte)4, 1);
    if (GameMain.screenFont != null) {
      // When GameMain.screenFont is already set, the press skips the connect and login exchange
      // and opens the game login task directly.
      GameLoginTask gameLoginTask = new GameLoginTask(this.session);
      gameLoginTask.open(this.session.getActiveScreen());
    } else {
      this.session.resetState();
      ConnectCallback connectCallback = new ConnectCallback();
      GameMain.screenFont.registerHandler(connectCallback);
      GameMain.screenFont.connect(GameManager.serverPort, GameManager.serverToken);
    } 
  }
  
  public class ConnectCallback implements MessageHandler {
    /**
     * The key this handler is registered under; handle passes the same value to unregisterHandler,
     * so the two must stay equal.
     */
    public String prepare() { return String.valueOf(0); }
    
    public void handle(ByteArrayInputStream stream) {
      // The pending popup is hidden before the status is read, so it goes away even when reading
      // fails.
      Fonts.hidePopup();
      ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
      try {
        String account;
        String password;
        // Only status 1 (error broadcast) and status 0 (automatic login) are acted on; any other
        // value falls through with no effect.
        byte state = extendedDataInput.readByte();
        switch (state)
        { case 1:
            Fonts.broadcastMessage("连接溢出", 1);
            break;
          case 0:
            HealthBar.fixedMode = false;
            // Stored credentials are looked up in two records, "accountNormal" first; in each
            // record field 1 is read as the account and field 2 as the password.
            if (FileStorage.exists("accountNormal")) {
              account = FileStorage.readUTF("accountNormal", "", 1);
              password = FileStorage.readUTF("accountNormal", "", 2);
              LoginCallback loginCallback = new LoginCallback(account, password);
              loginCallback.sendLogin(account, password);
              break;
            } 
            if (FileStorage.exists("account")) {
              account = FileStorage.readUTF("account", "", 1);
              password = FileStorage.readUTF("account", "", 2);
              LoginCallback loginCallback = new LoginCallback(account, password);
              loginCallback.sendLogin(account, password);
              break;
            } 
            // Reached only when neither record exists; the user is shown a message and no login is
            // sent.
            Fonts.broadcastMessage("账号密码错误，请重新登录", 1);
            break; }
      } catch (IOException e) {
        e.printStackTrace();
        // A read failure pushes an error screen instead of broadcasting a message.
        ScreenStack.pushScreen(new GameScreen("连接溢出"));
      } 
      // Runs after the try block whether the read succeeded or threw IOException, so the handler
      // is removed once a status reply has been processed.
      GameMain.screenFont.unregisterHandler(prepare());
    }
  }
  
  public class LoginCallback implements MessageHandler {
    /**
     * Cleared at the start of every reply and set true once sendLogin has sent its request without
     * an exception.
     */
    private boolean loggedIn;
    
    // login response state codes
    private final byte stateSuccess = 0;
    
    private final byte stateQueued = 1;
    
    private final byte stateDuplicateName = 2;
    
    private final byte stateNoAccount = 3;
    
    private final byte stateWrongPassword = 4;
    
    /**
     * Status 5 in handle unregisters this handler and starts account activation through
     * ActivateCallback.
     */
    private final byte stateNotActivated = 5;
    
    /**
     * Kept from the constructor; handle only looks at its first four characters, while sendLogin
     * sends the arguments it is given.
     */
    private String account;
    
    private String password;
    
    public LoginCallback(String account, String password) {
      this.account = account;
      this.password = password;
    }
    
    /**
     * Same number as the command byte sendLogin sends, and the key passed to unregisterHandler in
     * the failure cases.
     */
    public String prepare() { return String.valueOf(1); }
    
    public void handle(ByteArrayInputStream stream) {
      this.loggedIn = false;
      Fonts.hidePopup();
      try {
        ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
        byte state = extendedDataInput.readByte();
        System.out.println("state:" + state);
        // Cases 2 to 5 unregister this handler before reacting, and 2, 3 and 4 also reset the
        // session; cases 0, 1 and 6 leave the handler registered. Values outside 0 to 6 are
        // ignored.
        switch (state)
        { 
          case 0:
            // Math.min keeps the substring in range for accounts shorter than four characters, so
            // an account "ab" is compared whole.
            if (!this.account.substring(0, Math.min(4, this.account.length())).equals("gs01"))
              if (FileStorage.exists("account")) {
                FileStorage.readUTF("account", "", 1);
                FileStorage.readUTF("account", "", 2);
              }  
            // Success continues to the game login task on whichever screen is active when the
            // reply arrives.
            GameLoginTask gameLoginTask = new GameLoginTask(LoginButton.this.session);
            gameLoginTask.open(LoginButton.this.session.getActiveScreen());
            break;
          case 1:
            try {
              Fonts.broadcastMessage("进入等待队列！", 0);
              // The queue screen is stored in GameMain.dataCache before being pushed.
              GameMain.dataCache = new LoginScreen();
              GameMain.pushScreen(GameMain.dataCache);
            } catch (Exception exception) {
              exception.printStackTrace();
            } 
            break;
          case 3:
            GameMain.screenFont.unregisterHandler(prepare());
            IntroManager.start("账户不存在！");
            LoginButton.this.session.resetState();
            break;
          case 6:
            Fonts.broadcastMessage("您的账号已冻结，请联系客服", 1);
            break;
          case 4:
            GameMain.screenFont.unregisterHandler(prepare());
            IntroManager.start("密码错误！");
            LoginButton.this.session.resetState();
            break;
          case 2:
            GameMain.screenFont.unregisterHandler(prepare());
            IntroManager.start("用户名重复！");
            LoginButton.this.session.resetState();
            break;
          case 5:
            GameMain.screenFont.unregisterHandler(prepare());
            (new ActivateCallback()).activate();
            break; }
        // Reached only when no exception was thrown.
        extendedDataInput.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
    
    public void sendLogin(String account, String password) {
      // Registered before the request is sent so the reply finds a handler; if building or sending
      // throws, the handler stays registered and loggedIn stays false.
      GameMain.screenFont.registerHandler(this);
      try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        // Payload order is account, then password, both written with writeUTF, then an int channel
        // ID, which is 0 when there is no GameActivity instance.
        extendedDataOutput.writeUTF(account);
        extendedDataOutput.writeUTF(password);
        if (GameActivity.getInstance() != null) {
          extendedDataOutput.writeInt(GameActivity.getInstance().getChannelID());
        } else {
          extendedDataOutput.writeInt(0);
        } 
        byte[] data = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        extendedDataOutput.close();
        GameMain.screenFont.sendCommandWithData((byte)1, data);
        this.loggedIn = true;
        // The popup stays up until a handler's handle calls Fonts.hidePopup.
        Fonts.showTextPopup("登录游戏");
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
  }
  
  public class ActivateCallback implements MessageHandler {
    private boolean activated;
    
    /**
     * Same number as the command byte activate sends.
     */
    public String prepare() { return String.valueOf(4); }
    
    public void handle(ByteArrayInputStream stream) {
      this.activated = false;
      Fonts.hidePopup();
      try {
        ExtendedDataInput extendedDataInput = new ExtendedDataInput(stream);
        byte state = extendedDataInput.readByte();
        switch (state)
        { case 0:
            String name = GameManager.getName();
            String token = GameManager.getToken();
            if (name == null || token == null) {
              ScreenStack.pushScreen(new GameScreen("用户名错误，游戏激活失败"));
              break;
            } 
            LoginCallback loginCallback = new LoginCallback(name, token);
            loginCallback.sendLogin(name, token);
            break;
          case 1:
            // Status 1 only shows a message; other values do nothing.
            IntroManager.start("游戏激活失败！");
            break; }
        extendedDataInput.close();
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
      // Unregistered after every reply, including after an exception has been caught.
      GameMain.screenFont.unregisterHandler(prepare());
    }

    public void activate() {
      try {
        // Registers before sending, as sendLogin does; the single writeUTF string is the whole
        // payload of command 4, and toByteArray has copied it before the streams are closed.
        GameMain.screenFont.registerHandler(this);
        Fonts.showTextPopup("账号激活中");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ExtendedDataOutput extendedDataOutput = new ExtendedDataOutput(byteArrayOutputStream);
        extendedDataOutput.writeUTF("");
        byte[] data = byteArrayOutputStream.toByteArray();
        GameMain.screenFont.sendCommandWithData((byte)4, data);
        byteArrayOutputStream.close();
        extendedDataOutput.close();
        this.activated = true;
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
  }
}
