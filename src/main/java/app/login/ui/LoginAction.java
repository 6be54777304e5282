/*
 * Runs the login exchange with the server as a chain of message handlers. Each handler is
 * registered on GameMain.screenFont before its request goes out, and is unregistered under the key
 * from prepare() once it has acted on a reply. onAction registers ConnectHandler and then
 * connects. A 0 connect reply sends the login, and the login reply either opens the game through
 * GameLoginTask, sends an activation request whose success resends the login, or shows a message
 * and disconnects. Every request reads account and password from the shared AccountData at send
 * time, so whatever the form holds when the button is pressed is what gets sent.
 */
package app.login.ui;

import app.account.form.AccountData;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.store.RecordStore;

import net.prinono.MessageHandler;

import ui.HealthBar;

import ysj.main.GameActivity;

public class LoginAction implements Callback
{
    /**
     * Supplies resetState, disconnect and the active screen that GameLoginTask opens on.
     */
    private GameManager host;
    private AccountData credentials;

    public LoginAction(GameManager host, AccountData credentials)
    {
        this.host = host;
        this.credentials = credentials;
    }

    @Override
    public void onAction()
    {
        SoundEffects.playSound((byte)4, 1);
        this.host.resetState();
        // The handler is registered before connect is called so the connect reply already has a
        // receiver; ConnectHandler then continues the chain with the login request.
        ConnectHandler connectHandler = new ConnectHandler();
        GameMain.screenFont.registerHandler(connectHandler);
        GameMain.screenFont.connect(GameManager.serverPort, GameManager.serverToken);
    }

    /**
     * Sends a stored merge account and password to the server after a successful login; its handle
     * does nothing with any reply.
     */
    public class AccountBindHandler implements MessageHandler
    {
        @Override
        public String prepare()
        {
            return String.valueOf(246);
        }

        @Override
        public void handle(ByteArrayInputStream stream)
        {
        }

        /**
         * The payload is two UTF strings, account then password, sent as command -10; a write
         * failure prints the trace and nothing is sent.
         */
        public void sendBindAccount(String account, String password)
        {
            try
            {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(os);
                out.writeUTF(account);
                out.writeUTF(password);
                byte[] b = os.toByteArray();
                os.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte)-10, b);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the login request and acts on the one-byte result code of the reply.
     */
    public class LoginHandler implements MessageHandler
    {
        private boolean loggedIn;
        private final byte resultSuccess = 0;
        private final byte resultQueued = 1;
        private final byte resultNameTaken = 2;
        private final byte resultNotFound = 3;
        private final byte resultWrongPassword = 4;
        private final byte resultActivate = 5;

        public LoginHandler()
        {

        }

        /**
         * The returned key is what unregisterHandler is called with once a reply is final.
         */
        @Override
        public String prepare()
        {
            return String.valueOf(1);
        }

        @Override
        public void handle(ByteArrayInputStream stream)
        {
            // Every reply clears the pending flag and hides the popup that sendLogin showed.
            loggedIn = false;
            Fonts.hidePopup();
            try
            {
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                // Codes 2 to 5 unregister this handler before acting, codes 1 and 6 leave it
                // registered, and any other code is ignored.
                switch (reader.readByte())
                {
                    default:
                        break;
                    case 6 :
                        Fonts.broadcastMessage("您的账号已冻结，请联系客服", 1);

                        break;
                    // Code 5: this handler is dropped and an activation request goes out;
                    // ActivationHandler resends the login if activation succeeds.
                    case 5 :
                        GameMain.screenFont.unregisterHandler(prepare());
                        new ActivationHandler().sendActivation();
                        break;
                    // Codes 4, 3 and 2 each show their message and then drop the connection, so
                    // the next attempt starts again from onAction with a fresh connect.
                    case 4 :
                        GameMain.screenFont.unregisterHandler(prepare());
                        IntroManager.start("密码错误！");
                        LoginAction.this.host.disconnect();
                        break;
                    case 3 :
                        GameMain.screenFont.unregisterHandler(prepare());
                        IntroManager.start("账户不存在！");
                        LoginAction.this.host.disconnect();
                        break;
                    case 2 :
                        GameMain.screenFont.unregisterHandler(prepare());
                        IntroManager.start("用户名重复！");
                        LoginAction.this.host.disconnect();
                        break;
                    // Code 1 shows a message, pushes a new app.login.LoginScreen as the current
                    // screen and keeps this handler registered for a later result.
                    case 1 :
                        try
                        {
                            Fonts.broadcastMessage("进入等待队列！", 0);
                            GameMain.dataCache = new LoginScreen();
                            GameMain.pushScreen(GameMain.dataCache);
                            break;
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    // Code 0: the credentials that just succeeded are written as records 1 and 2
                    // of the accountNormal store.
                    case 0 :
                        FileStorage.writeUTF("accountNormal", LoginAction.this.credentials.getAccount(), 1);
                        FileStorage.writeUTF("accountNormal", LoginAction.this.credentials.getPassword(), 2);

                        // A stored merge record is sent to the server only when it targets the account just logged in
                        if (FileStorage.exists("accountMerger"))
                        {
                            // isDelete stays true only if all four records read without error and
                            // record 3 equals the logged-in account; for example, stored id "abc"
                            // with account "abc" sends the bind and deletes the store, while any
                            // other account leaves the record in place.
                            boolean isDelete = true;
                            String account = null;
                            String pwd = null;
                            String id = null;
                            try
                            {
                                account = FileStorage.readUTF("accountMerger", "", 1);
                                pwd = FileStorage.readUTF("accountMerger", "", 2);
                                id = FileStorage.readUTF("accountMerger", "", 3);
                                FileStorage.readUTF("accountMerger", "", 4);

                                if (!LoginAction.this.credentials.getAccount().equals(id))
                                {
                                    isDelete = false;
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                isDelete = false;
                            }

                            if (isDelete == true)
                            {
                                new AccountBindHandler().sendBindAccount(account, pwd);
                                RecordStore.deleteStore("accountMerger");
                            }
                        }

                        // The min(4, length) bound keeps substring from throwing on accounts
                        // shorter than four characters; for example, "ab" is compared as "ab".
                        if (!LoginAction.this.credentials.getAccount().substring(0, Math.min(4, LoginAction.this.credentials.getAccount().length())).equals("gs01") && FileStorage.exists("account"))
                        {
                            FileStorage.readUTF("account", "", 1);
                            FileStorage.readUTF("account", "", 2);
                        }

                        // The game is opened on the host's active screen before this handler is
                        // dropped, which ends the login chain.
                        new GameLoginTask(LoginAction.this.host).open(LoginAction.this.host.getActiveScreen());
                        GameMain.screenFont.unregisterHandler(prepare());
                }

                reader.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        /**
         * Registers first so the reply cannot arrive unhandled, then sends account, password and a
         * 4-byte channel id as command 1; the id is 0 when there is no GameActivity instance.
         */
        public void sendLogin(String account, String pwd)
        {
            GameMain.screenFont.registerHandler(this);
            try
            {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(os);
                out.writeUTF(account);
                out.writeUTF(pwd);
                if (GameActivity.getInstance() != null)
                {
                    out.writeInt(GameActivity.getInstance().getChannelID());
                }
                else
                {
                    out.writeInt(0);
                }

                byte[] b = os.toByteArray();
                os.close();
                out.close();
                GameMain.screenFont.sendCommandWithData((byte)1, b);
                // Set only after the send succeeds, so it marks a request that is waiting for its
                // reply; handle clears it.
                this.loggedIn = true;
                Fonts.showTextPopup("登录游戏");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends an activation request after a code 5 login reply, and logs in again when the
     * activation succeeds.
     */
    public class ActivationHandler implements MessageHandler
    {
        private boolean requested;

        @Override
        public String prepare()
        {
            return String.valueOf(4);
        }

        @Override
        public void handle(ByteArrayInputStream stream)
        {
            this.requested = false;
            Fonts.hidePopup();
            try
            {
                ExtendedDataInput reader = new ExtendedDataInput(stream);
                // Result 0 sends the login again with the same shared credentials through a new
                // LoginHandler; result 1 shows a failure message.
                switch (reader.readByte())
                {
                    default:
                        break;
                    case 1 :
                        IntroManager.start("游戏激活失败！");
                        break;
                    case 0 :
                        (new LoginHandler()).sendLogin(LoginAction.this.credentials.getAccount(), LoginAction.this.credentials.getPassword());
                }

                reader.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Reached whether the reply was read or the read failed, so this handler is removed
            // after its one reply.
            GameMain.screenFont.unregisterHandler(prepare());
        }

        /**
         * Registers before sending, as sendLogin does; the popup shown here is hidden again by
         * handle.
         */
        public void sendActivation()
        {
            try
            {
                GameMain.screenFont.registerHandler(this);
                Fonts.showTextPopup("账号激活中");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ExtendedDataOutput out = new ExtendedDataOutput(os);
                out.writeUTF("");
                byte[] b = os.toByteArray();
                GameMain.screenFont.sendCommandWithData((byte)4, b);
                os.close();
                out.close();
                this.requested = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles the reply to the connect call made in onAction.
     */
    public class ConnectHandler implements MessageHandler
    {
        public ConnectHandler()
        {

        }

        @Override
        public String prepare()
        {
            return String.valueOf(0);
        }

        @Override
        public void handle(ByteArrayInputStream stream)
        {
            Fonts.hidePopup();
            ExtendedDataInput reader = new ExtendedDataInput(stream);
            try
            {
                switch (reader.readByte())
                {
                    default:
                        break;
                    case 1:
                        Fonts.broadcastMessage("连接溢出", 1);
                        break;
                    case 0:
                        // Code 0: the connection is accepted, HealthBar.fixedMode is cleared and
                        // the login request goes out on the same connection.
                        HealthBar.fixedMode = false;
                        (new LoginHandler()).sendLogin(LoginAction.this.credentials.getAccount(), LoginAction.this.credentials.getPassword());
                        break;
                }
            }
            catch (IOException ex)
            {
                // A reply that cannot be read pushes a GameScreen with the same message text that
                // code 1 broadcasts.
                ex.printStackTrace();
                ScreenStack.pushScreen(new GameScreen("连接溢出"));
            }

            // Unregistered after each handled reply, including one whose byte could not be read.
            GameMain.screenFont.unregisterHandler(prepare());
        }
    }
}
