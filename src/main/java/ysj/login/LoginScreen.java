/*
 * Runs the game's login screen. It connects to the server when constructed and shows a loading
 * animation until a handshake reply marks the connection usable. It then builds a login panel
 * prefilled from saved storage, and may log in automatically. Each server exchange is an inner
 * MessageHandler: it registers under its prepare key, sends a command byte with a payload written
 * through ExtendedDataOutput, and reads a one-byte status from the reply. Login state passes
 * through GameManager's name and token and the FileStorage records accountNormal, LOGIN_AUTO and
 * SAVE_PASSWORD. Registration first checks that the account is free, then registers it and returns
 * to the login panel with the new account filled in.
 */
package ysj.login;

import android.widget.EditText;

import app.game.GameManager;
import app.role.action.GameLoginTask;
import app.ui2.MessageDialog;
import app.widget.IntroManager;
import app.audio.SoundEffects;
import app.game4.GameMain;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import ui.HealthBar;
import input.dialog.InputCallback;
import input.dialog.InputDialog;
import javax.graphics.Graphics;
import javax.graphics.Image;
import net.prinono.MessageHandler;
import com.dy.ysjol.yijie.R;
import app.sprite.ImageLayer;
import app.sprite.ModeSprite;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.loading.LoadingAnimation;
import app.ui.FrameButton;
import app.ui.MenuButton;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.widget.CheckBox2;
import app.ui.widget.button.ButtonBase;
import app.ui.frame.NinePatch;
import ysj.main.GameActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * State moves one way: overlay is set while connecting, connected is set by the handshake reply,
 * and then the next frame sets loginStarted and clears overlay. After that, loginPanel exists for
 * the rest of the screen's life, and registerPanel is non-null only while registration is open.
 */
public class LoginScreen extends Component {
	/** 服务器的主机地址 */
	private String host;

	/** 服务器的端口号 */
	private String port;

	/** 是否已经连接 */
	private boolean connected;

	/** 是否正在登录中 */
	private boolean loginStarted;

	/** 加载界面的动画 */
	private LoadingAnimation overlay;

	/** 视窗 */
	private ModeSprite loginView;

	/** 登陆窗口 */
	private LoginPanel loginPanel;

	/** 注册窗口 */
	private RegisterPanel registerPanel;

	/**
	 * The existence of this storage key, not its stored value, is the auto-login flag.
	 * AutoLoginBox writes or deletes it, and clearSavedAccounts deletes it by the same literal
	 * name.
	 */
	private final String autoLoginKey = "LOGIN_AUTO";

	/**
	 * The existence of this key is the save-password flag, kept in step with SavePasswordBox in
	 * the same way as the auto-login key.
	 */
	private final String savePasswordKey = "SAVE_PASSWORD";

	/** 是否点击了窗口之外的区域 */
	private boolean pendingTouch;

	/** 是否显示登陆模块 */
	private boolean visible = true;

	/** 游戏管理器 */
    private GameManager activity;

	/** 构造器 */
    public LoginScreen (GameManager activity, String host, String port) {
		this.activity = activity;
		this.host = host;
		this.port = port;

		// A non-null overlay is the loading state: draw shows only the animation, and every touch
		// handler ignores input until tryAutoLogin clears it.
		overlay = new LoadingAnimation();
		// The handshake reply can arrive before the first frame, so tryAutoLogin polls the
		// connected flag on each frame instead of being called from the reply.
		connect();
	}

	/**
	 * Builds the full-screen view and the login panel, then prefills its fields. It is called only
	 * from tryAutoLogin, after the loginStarted latch, so it runs once and loginPanel is non-null
	 * from then on.
	 */
	private void setup(String account, String password) {
		this.loginView = new ModeSprite(GameCanvas.screenWidth, GameCanvas.screenHeight, 0x66000000);
		this.loginPanel = new LoginPanel();
		this.loginPanel.fillAccount(account, password);
	}

	/**
	 * Decides which password goes to storage: the real one when either the save-password or the
	 * auto-login flag exists, otherwise an empty string. For example, with only auto-login on,
	 * "secret" is stored; with neither flag, "" is stored, so the next launch prefills only the
	 * account.
	 */
	private String storedPassword(String password) {
		return FileStorage.exists(savePasswordKey) || FileStorage.exists(autoLoginKey)
				? password : "";
	}

	/**
	 * Forgets the saved account and both check box flags; used when the server reports that the
	 * saved account does not exist.
	 */
	private void clearSavedAccounts() {
		FileStorage.delete("accountNormal");
		FileStorage.delete("LOGIN_AUTO");
		FileStorage.delete("SAVE_PASSWORD");
	}

	/**
	 * Runs on every frame from draw but acts only once. It returns until the handshake sets
	 * connected, then latches loginStarted so the panel is built on the first frame after
	 * connecting.
	 */
	private void tryAutoLogin() {
		if(!this.connected || this.loginStarted)
			return;
		this.loginStarted = true;

		// Clearing the overlay here switches draw to the login view and lets press and release
		// reach the panels.
		this.overlay = null;
		// Field 1 of the accountNormal record is the account and field 2 is the password, matching
		// what LoginRequest and RegisterRequest write on success.
		String account = FileStorage.readUTF("accountNormal", "", 1);
		String password = FileStorage.readUTF("accountNormal", "", 2);
		boolean auto = FileStorage.exists(autoLoginKey);
		boolean save = FileStorage.exists(savePasswordKey);

		// There are three cases: account and password both saved, only the account saved, or
		// nothing saved. With both saved, they go into GameManager first, because enterGame reads
		// the name and token from there rather than from the panel.
		if(account != null && !account.equals("") && password != null && !password.equals("")) {
			GameManager.setName(account);
			GameManager.setToken(password);

			// With auto-login, the request goes out at once, before any touch. Without it, the
			// password is prefilled only when save-password is set.
			if(auto) {
				setup(account, password);
				enterGame();
			} else
				setup(account, save? password: "");
		} else if(account != null && !account.equals("")) {
			setup(account, "");
		} else {
			setup("", "");
		}
	}

	/** 连接服务器 */
	private void connect() {
		// The handler is registered before connecting so that the handshake reply, routed by the
		// key "0", has a receiver.
		GameMain.screenFont.registerHandler(new ConnectRequest());
		GameMain.screenFont.connect(this.host, this.port);
	}

	/** 进入游戏 */
	private void enterGame() {
		// The wait screen stays up until LoginRequest.handle hides it, which it does after every
		// reply, successful or not.
		Fonts.showWaitScreen();
		new LoginRequest().send(
				GameManager.getName(), GameManager.getToken());
	}

	@Override
	public void onReleased(int px, int py) {
		// Both touch callbacks ignore input while the overlay is shown. An open register panel
		// takes the touch in place of the login panel.
		if(this.overlay == null) {
			if(this.registerPanel != null) {
				this.registerPanel.onReleased(px, py);
			} else if(this.loginPanel != null) {
				this.loginPanel.onReleased(px, py);
			}
		}
	}

	@Override
	public void release(int px, int py) {
		if(this.overlay == null) {
		if(this.registerPanel != null) {
			this.registerPanel.release(px, py);
		} else if(this.loginPanel != null) {
			this.loginPanel.release(px, py);
		}
		// pendingTouch is set by press when a touch falls outside both panels. The release that
		// follows removes this screen and disconnects from the server.
		if(pendingTouch) {
			GameMain.removeScreen(this);			//关闭登录界面
			GameMain.screenFont.disconnect();			//连接服务器使用的接口关闭
		}}
	}

	@Override
	public void press(int px, int py) {
		if(this.overlay == null) {
		// Press tests the open panel's bounds first. A touch outside both panels marks
		// pendingTouch instead of selecting anything.
		if(this.registerPanel != null && this.registerPanel.isInside(px, py)) {
			this.registerPanel.press(px, py);
		} else if(this.loginPanel != null && this.loginPanel.isInside(px, py)) {
			this.loginPanel.press(px, py);
		} else {
			pendingTouch = true;
		}}
	}

	@Override
	public void draw(Graphics g) {
		// The loading animation is drawn until the connection is usable. After that, the view is
		// drawn with the open panel on top of it.
		if(this.overlay != null) {
			this.overlay.draw(g);
		} else {
			if(this.loginView != null) {
				// The view is centred on the screen (a 1280 by 720 screen gives 640, 360), and
				// each panel is placed at the view's position with the same alignment, so they
				// share a centre.
				this.loginView.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
				this.loginView.draw(g);
				if(this.visible) {
					if(this.registerPanel != null) {
						this.registerPanel.place(
								this.loginView.getPosX(),
								this.loginView.getPosY(), 3);
						this.registerPanel.draw(g);
					} else if(this.loginPanel != null) {
						this.loginPanel.place(this.loginView.getPosX(),
								this.loginView.getPosY(), 3);
						this.loginPanel.draw(g);
					}
				}
			}
		}
		
		// Called after drawing on every frame, so the login panel first appears on the frame after
		// the handshake succeeds.
		tryAutoLogin();
	}

	/** 服务器连接请求 */
	public class ConnectRequest implements MessageHandler {
		public ConnectRequest() { }

		@Override
		public String prepare() {
			// Handlers are routed by this string; String.valueOf(0x00) yields "0".
			return String.valueOf(0x00);
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {
			GameActivity.sendMessage(0, "message", "收到0号指令");
			Fonts.hideWaitScreen();
			// The handler is one-shot: it removes itself before parsing, so later messages with
			// key "0" are not routed here.
			GameMain.screenFont.unregisterHandler(this.prepare());
			ExtendedDataInput input =
				new ExtendedDataInput(buffer);

			try {
				// The first reply byte is a status. Status 0 marks the connection usable, which
				// tryAutoLogin picks up on the next frame. Status 1 only shows a message and
				// leaves connected false, so the loading overlay stays. Other values do nothing.
				switch(input.readByte()) {
				case 0:

					GameActivity.sendMessage(0, "message", "已连接！！！");

					HealthBar.fixedMode = true;
					LoginScreen.this.connected = true;

					break;
				case 1:
					Fonts.broadcastMessage(
							"连接溢出", 1);
					break;
				}
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A read failure is reported in a dialog and leaves connected false.
				ScreenStack.pushScreen(
						new MessageDialog("连接溢出", ""));
			}
		}
	}

	/** 登录请求 */
	public class LoginRequest implements MessageHandler {
		/**
		 * Status codes of the login reply, read from its first byte; status 6 is handled inline in
		 * the switch.
		 */
		private final byte codeOk = 0;

		private final byte codeQueue = 1;

		private final byte codeDuplicateName = 2;

		private final byte codeNoAccount = 3;

		private final byte codeWrongPassword = 4;

		private final byte codeActivate = 5;

		public LoginRequest() { }

		@Override
		public String prepare() {
			// Key "1", matching the 0x01 command byte that send uses.
			return String.valueOf(0x01);
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {
			try {
				ExtendedDataInput input =
					new ExtendedDataInput(buffer);
				switch(input.readByte()) {
				case codeOk:
					// On success, the account and the password filtered by storedPassword are
					// saved before leaving the screen, so the next launch's tryAutoLogin finds
					// them.
					FileStorage.writeUTF("accountNormal", GameManager.getName(), 1);
					FileStorage.writeUTF("accountNormal", storedPassword(GameManager.getToken()), 2);

					//请求账号合并
					if (FileStorage.exists("accountMerger")) {
						// The merge record holds an account, a password and a name in fields 1 to
						// 3; field 4 is read but discarded. The merge is sent, and the record
						// deleted, only when every read succeeds and the name equals the account
						// that just logged in.
						boolean flag = true;
						String account = null;
						String password = null;
						try {
							account = FileStorage.readUTF("accountMerger", "", 1);
							password = FileStorage.readUTF("accountMerger", "", 2);
							String name = FileStorage.readUTF("accountMerger", "", 3);
							FileStorage.readUTF("accountMerger", "", 4);
							//如果账号不一致
							if(!GameManager.getName().equals(name)){
								flag = false;
							}
						} catch(Exception e) {
							e.printStackTrace();
							flag = false;
						}
						if(flag){
							new MergeAccountRequest().send(account, password);
							//删除数据
							javax.store.RecordStore.deleteStore("accountMerger");
						}
					}


					// This screen is removed and GameLoginTask is opened on the active screen. The
					// handler for key "1" is then unregistered.
					GameMain.removeScreen(LoginScreen.this);
					new GameLoginTask(activity)
							.open(activity.getActiveScreen());

					GameMain.screenFont.unregisterHandler(this.prepare());
					break;
				case codeQueue:

					// A queue reply replaces this screen with app.login.LoginScreen, which is also
					// kept in GameMain.dataCache.
					GameMain.removeScreen(LoginScreen.this);
					// 进入等待队列界面
					try {
						Fonts.broadcastMessage("进入等待队列！", 0);
						GameMain.dataCache = new app.login.LoginScreen();
						GameMain.pushScreen(GameMain.dataCache);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					break;
				case codeDuplicateName:
					IntroManager.start("用户名重复！");
					GameMain.removeScreen(LoginScreen.this);
					break;
				case codeNoAccount:
					IntroManager.start("账户不存在！");
					// Saved credentials are wiped only when the rejected name is the one stored in
					// accountNormal, so a mistyped new name leaves the saved account intact.
					if(GameManager.getName().equals(FileStorage.readUTF("accountNormal", "", 1)))
						clearSavedAccounts();
					break;
				case codeWrongPassword:
					IntroManager.start("密码错误！");
					break;
				case codeActivate:
					// An account that needs activation triggers ActivateRequest. If activation
					// succeeds, its reply sends this login again with the same name and token.
					new ActivateRequest().onClaim();
					break;
				case 6:
					Fonts.broadcastMessage("您的账号已冻结，请联系客服", 1);
					break;
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after every reply, including failed parses, to undo the wait screen shown by
			// enterGame.
			Fonts.hideWaitScreen();
		}

		public void send(String name, String password) {
			// Registers before sending so the reply with key "1" reaches handle. The payload is
			// the name and the password as UTF strings, then an int channel ID, which is 0 when no
			// GameActivity instance exists.
			GameMain.screenFont.registerHandler(this);

			try {
				ByteArrayOutputStream byteStream =
					new ByteArrayOutputStream();
				ExtendedDataOutput output =
					new ExtendedDataOutput(byteStream);
				output.writeUTF(name);
				output.writeUTF(password);

				//发送渠道ID
				if(GameActivity.getInstance() != null){
					output.writeInt(GameActivity.getInstance().getChannelID());
				} else {
					output.writeInt(0);
				}


				byte[] ioBuffer = byteStream.toByteArray();
				byteStream.close();
				output.close();

				GameMain.screenFont.sendCommandWithData(
						(byte) 0x01, ioBuffer);

				Fonts.broadcastMessage("登录游戏", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 账号激活请求 */
	public class ActivateRequest implements MessageHandler {
		public ActivateRequest() { }

		@Override
		public String prepare() {
			// Key "4", matching the 0x04 command byte sent by onClaim.
			return String.valueOf(0x04);
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput input = new ExtendedDataInput(buffer);
				// Reply 0x00 retries the login with GameManager's stored name and token; reply
				// 0x01 only reports the failure.
				switch(input.readByte()) {
				case 0x00:
					new LoginRequest().send(
							GameManager.getName(),
							GameManager.getToken());
					break;
				case 0x01:
					IntroManager.start("游戏激活失败！");
					break;
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Unregistered after handling, whatever the outcome, so each activation request
			// handles exactly one reply.
			GameMain.screenFont.unregisterHandler(this.prepare());
		}

		public void onClaim() {
			try {
				// Registers before sending command 0x04. The payload is a single empty UTF string.
				GameMain.screenFont.registerHandler(this);
				Fonts.broadcastMessage("账号激活中", 0);

				ByteArrayOutputStream output =
					new ByteArrayOutputStream();
				ExtendedDataOutput stream =
					new ExtendedDataOutput(output);

				stream.writeUTF("");
				byte[] ioBuffer = output.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) 0x04, ioBuffer);

				output.close();
				stream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 账号检查请求 */
	public class CheckAccountRequest implements MessageHandler {
		private String account;
		private String password;

		public CheckAccountRequest(String account, String password) {
			// The pair is kept until the availability reply arrives, then passed unchanged to
			// RegisterRequest.
			this.account = account;
			this.password = password;
		}

		@Override
		public String prepare() {
			// Key "6", matching command 0x06.
			return String.valueOf(0x06);
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {
			// Removed before parsing, so each check handles exactly one reply.
			GameMain.screenFont.unregisterHandler(this.prepare());

			Fonts.hideWaitScreen();

			try {
				ExtendedDataInput input = new ExtendedDataInput(buffer);
				// Reply 0x00 means the account is free: the wait screen goes back up and
				// registration is sent with the same account and password. Reply 0x01 reports that
				// the account is taken.
				switch(input.readByte()) {
					case 0x00:
						// 可以注册
						Fonts.showWaitScreen();
						new LoginScreen.RegisterRequest(account, password).send();
						break;
					case 0x01:
						// 该账号已存在不能注册
						Fonts.broadcastMessage("该账号已经存在", 2);
						break;
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onClaim() {
			try {
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(this);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				ExtendedDataOutput stream = new ExtendedDataOutput(output);
				// Only the account is sent for the check; the password stays local until
				// RegisterRequest.
				stream.writeUTF(account);
				byte[] ioBuffer = output.toByteArray();
				output.close();
				stream.close();
				GameMain.screenFont.sendCommandWithData((byte) 0x06, ioBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 注册请求 */
	public class RegisterRequest implements MessageHandler {
		private String account;

		private String password;

		public RegisterRequest(String account, String password) {
			this.account = account;
			this.password = password;
		}

		@Override
		public String prepare() {
			// Key "5", matching command 0x05.
			return String.valueOf(0x05);
			// 普通游戏注册请求
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {
			Fonts.hideWaitScreen();
			GameMain.screenFont.unregisterHandler(this.prepare());
			try {
				ExtendedDataInput input = new ExtendedDataInput(buffer);
				switch(input.readByte()) {
				case 0x00:
					// On success, the new account becomes the current one and is saved as after a
					// login, with the password filtered by storedPassword.
					GameManager.setName(account);
					GameManager.setToken(password);
					// 注册成功，记住帐户密码到本地
					FileStorage.writeUTF("accountNormal", account, 1);
					FileStorage.writeUTF("accountNormal", storedPassword(password), 2);
					// The login panel is filled with the real password, not the filtered one.
					// loginPanel is always present here, because the register panel opens only
					// from a button on it.
					LoginScreen.this.loginPanel.fillAccount(account, this.password);
					// Clearing registerPanel closes registration and returns drawing and touches
					// to the login panel.
					LoginScreen.this.registerPanel = null;
					Fonts.broadcastMessage("注册成功", 2);
					break;
				case 0x01:
					Fonts.broadcastMessage("该账号已被注册", 2);
					break;
				case 0x02:
					Fonts.broadcastMessage("信息包含非法字符", 2);
					break;
				case 0x03:
					Fonts.broadcastMessage("验证码错误", 2);
					break;
				}
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void send() {
			try {
				// Payload is the account, then the password, as UTF strings. No wait screen is
				// shown here, because CheckAccountRequest.handle already showed one before calling
				// send.
				GameMain.screenFont.registerHandler(this);
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				ExtendedDataOutput stream = new ExtendedDataOutput(output);
				stream.writeUTF(account);
				stream.writeUTF(password);
				byte[] ioBuffer = output.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) 0x05, ioBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 账号合并请求 */
	public class MergeAccountRequest implements MessageHandler {

		public MergeAccountRequest() {

		}

		@Override
		public String prepare() {
			// String.valueOf(0xf6) is "246", and the (byte) -10 used in send has the same bit
			// pattern, 0xf6.
			return String.valueOf(0xf6);
		}

		@Override
		public void handle(ByteArrayInputStream buffer) {

		}

		public void send(String account, String password) {
			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				ExtendedDataOutput stream = new ExtendedDataOutput(output);
				// The payload is the merge record's account and password as UTF strings.
				stream.writeUTF(account);
				stream.writeUTF(password);
				byte[] ioBuffer = output.toByteArray();
				output.close();
				stream.close();
				GameMain.screenFont.sendCommandWithData((byte) -10, ioBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 自动登录框 */
	private class AutoLoginBox extends ButtonBase {
		private CheckBox2 checkBox;

		private TextLabel label;

		public AutoLoginBox() {
			// The rect is 112 by 28, but isInside counts only the 28 by 28 check box as a hit; the
			// label is drawn to its right.
			this.setRect(this.posX, this.posY, 112, 28, this.alignment);
			this.checkBox = new CheckBox2(28, 28);
			// The initial state is read from storage, so the box shows the flag saved in earlier
			// sessions.
			this.checkBox.setChecked(FileStorage.exists(autoLoginKey));

			this.label = new TextLabel(Fonts.fontSize20, "自动登录");
			this.label.setBaseColor(0x00ffffff);
		}

		@Override
		public void draw(Graphics g) {
			this.checkBox.place(this.getLeft(), this.getPosY(), 6);
			this.checkBox.draw(g);

			this.label.place(this.getRight(),
					this.getPosY(), 10);
			this.label.draw(g);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 4, 1);
			// Toggling goes through setChecked so the storage flag follows the box.
			this.setChecked(!this.checkBox.isChecked());

			// 联动效果
			if(this.checkBox.isChecked() && LoginScreen.this.loginPanel != null) {
				// Turning auto-login on also ticks save-password, matching storedPassword, which
				// keeps the password if either flag exists. Turning auto-login off leaves
				// save-password unchanged.
				LoginScreen.this.loginPanel.savePasswordBox.setChecked(true);
			}
		}

		public void setChecked(boolean flag) {
			this.checkBox.setChecked(flag);
			if(this.checkBox.isChecked()) {
				// Writing any int creates the key; elsewhere only the key's existence is checked.
				FileStorage.writeInt(autoLoginKey, 1, 1);
			} else {
				FileStorage.delete(autoLoginKey);
			}
		}

		@Override
		public boolean isInside(int px, int py) {
			return this.checkBox.isInside(px, py);
		}
	}

	/** 记住密码框 */
	private class SavePasswordBox extends ButtonBase {
		private CheckBox2 checkBox;

		private TextLabel label;

		public SavePasswordBox() {
			this.setRect(this.posX, this.posY, 112, 28, this.alignment);
			this.checkBox = new CheckBox2(28, 28);
			// As with auto-login, the initial state comes from whether the storage key exists.
			this.checkBox.setChecked(FileStorage.exists(savePasswordKey));

			this.label = new TextLabel(Fonts.fontSize20, "记住密码");
			this.label.setBaseColor(0x00ffffff);
		}

		@Override
		public void draw(Graphics g) {
			this.checkBox.place(this.getLeft(), this.getPosY(), 6);
			this.checkBox.draw(g);

			this.label.place(this.getRight(),
					this.getPosY(), 10);
			this.label.draw(g);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 4, 1);
			this.setChecked(!this.checkBox.isChecked());
		}

		public void setChecked(boolean flag) {
			this.checkBox.setChecked(flag);
			if(this.checkBox.isChecked()) {
				FileStorage.writeInt(savePasswordKey, 1, 1);
			} else {
				FileStorage.delete(savePasswordKey);
			}
		}

		@Override
		public boolean isInside(int px, int py) {
			return this.checkBox.isInside(px, py);
		}
	}

	/** 输入框 */
	private class InputField extends ButtonBase {
		private String text;

		private boolean passwordMode;

		private ImageLayer background;

		private ImageLayer underline;

		private TextLabel label;

		public InputField(Image icon) {
			// A 400 by 40 field. The icon is drawn near the left edge, an underline below it, and
			// the text label 40 pixels right of the underline's left edge.
			this.setRect(this.posX, this.posY,
					400, 40, this.alignment);
			this.background = new ImageLayer(icon);

			this.underline = new ImageLayer(
					loadImage("line7.png", 0x05));
			this.label = new TextLabel(Fonts.fontSize18, "");
			this.label.setBaseColor(0x00ffffff);
		}

		public void setText(String text) {
			this.text = text;
			// Password fields show a fixed eight asterisks for any non-empty text, so the length
			// is hidden, and empty text shows nothing. Text must be non-null for a password field,
			// since equals is called on it.
			if(this.passwordMode && !text.equals("")) {
				this.label.setText("********");
			} else {
				this.label.setText(text);
			}
		}

		@Override
		public void draw(Graphics g) {
			// 绘制背景
			this.background.place(
					this.getLeft() + 16, this.getPosY(),
					6);
			this.background.draw(g);

			// 绘制下划线
			this.underline.place(this.getRight() - 16, this.background.getBottom() + 4,
							40);
			this.underline.draw(g);

			// 绘制文本
			this.label.place(
					this.underline.getLeft() + 40, this.background.getPosY(),
					6);
			this.label.draw(g);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 4, 1);
			new InputDialog(
					this.getText(), "",
					R.layout.logininput,
					R.id.loginEditText,
					24,
					new InputCallback() {
						@Override
						public void onInput(EditText editText) {
							// Input is trimmed, and blank input is ignored, keeping the previous
							// text. In both cases the last child of rootLayout is removed.
							String text = editText.getText().toString().trim();
							if(text != null && !text.equals("")) {
								InputField.this.setText(text);
							}
							GameActivity.removeViewAt(
									GameActivity.rootLayout.getChildCount() - 1);
						}
					});
		}

		@Override
		public boolean isInside(int px, int py) {
			// A hit must lie right of the field's left 96 pixels and strictly inside the other
			// edges.
			return px > this.getLeft() + 96 &&
				px < this.getRight() &&
				py > this.getTop() &&
				py < this.getBottom();
		}

		public void markPassword() {
			// Takes effect on the next setText, so it must be called before text is set.
			this.passwordMode = true;
		}

		public String getText() {
			return this.text;
		}
	}

	/** 进入按钮 */
	private class EnterButton extends MenuButton {
		@Override
		public void onClaim() {
			SoundEffects.playSound(
					(byte) 4, 1);
			// The fields, not storage, supply the credentials. Both must be non-empty before they
			// go to GameManager for enterGame.
			if(LoginScreen.this.loginPanel != null) {
				String account = LoginScreen.this.loginPanel.accountField.getText();
				String password = LoginScreen.this.loginPanel.passwordField.getText();
				if(account == null || account.equals("") ||
						password == null || password.equals("")) {
					Fonts.broadcastMessage("请先输入账号及密码", 2);
				} else {
					GameManager.setName(account);
					GameManager.setToken(password);
					enterGame();
				}
			}
		}

		@Override
		public Image createIcon() {
			return this.loadImage("enterAccount.png", 0x24);
		}
	}

	/** 注册按钮 */
	private class RegisterButton extends MenuButton {
		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 4, 1);
			// Setting this field is all that opening registration needs, because draw and the
			// touch handlers prefer registerPanel whenever it is set.
			LoginScreen.this.registerPanel = new RegisterPanel();
		}

		@Override
		public Image createIcon() {
			return this.loadImage("AccountRegist.png", 0x24);
		}
	}

	/** 注册输入框 */
	private class RegisterPanel extends Sprite {
		private ImageLayer background;

		private InputField accountField;

		private InputField passwordField;

		private InputField passwordAgainField;

		private ButtonBase confirmButton;

		private ButtonBase returnButton;

		public RegisterPanel() {
			// The same 480 by 320 size as the login panel, so both cover the same area when placed
			// at the view's centre.
			this.setRect(this.posX, this.posY,
					480, 320, this.alignment);

			// The nine-patch image is stretched to the panel size once here and kept as a single
			// image.
			Image image = new NinePatch(
				this.loadImage("rect6.png", 0x05),
					this.getWidth(), this.getHeight()
			).getImage();
			this.background = new ImageLayer(image);

			this.accountField = new InputField(
					this.loadImage("account2.png", 0x24));
			this.passwordField = new InputField(
					this.loadImage("password.png", 0x24));
			this.passwordAgainField = new InputField(
					this.loadImage("affirmPassword.png", 0x24));
			this.confirmButton = new ConfirmButton();
			this.returnButton = new ReturnButton();
		}

		@Override
		public void release(int px, int py) {
			// A widget fires only if it reports a normal click and the release lands on it; the
			// first match wins. Every widget is then deselected so no highlight outlives the
			// release.
			if(this.accountField.onNormalClick() &&
					this.accountField.isInside(px, py)) {
				this.accountField.onClaim();
			} else if(this.passwordField.onNormalClick() &&
					this.passwordField.isInside(px, py)) {
				this.passwordField.onClaim();
			} else if(this.passwordAgainField.onNormalClick() &&
					this.passwordAgainField.isInside(px, py)) {
				this.passwordAgainField.onClaim();
			} else if(this.confirmButton.onNormalClick() &&
					this.confirmButton.isInside(px, py)) {
				this.confirmButton.onClaim();
			} else if(this.returnButton.onNormalClick() &&
					this.returnButton.isInside(px, py)) {
				this.returnButton.onClaim();
			}
			this.accountField.setSelected(false);
			this.passwordField.setSelected(false);
			this.passwordAgainField.setSelected(false);
			this.confirmButton.setSelected(false);
			this.returnButton.setSelected(false);
		}

		@Override
		public void onReleased(int px, int py) {
		}

		@Override
		public void press(int px, int py) {
			// Press only highlights the first widget hit; the action waits for release.
			if(this.accountField.isInside(px, py)) {
				this.accountField.setSelected(true);
			} else if(this.passwordField.isInside(px, py)) {
				this.passwordField.setSelected(true);
			} else if(this.passwordAgainField.isInside(px, py)) {
				this.passwordAgainField.setSelected(true);
			} else if(this.confirmButton.isInside(px, py)) {
				this.confirmButton.setSelected(true);
			} else if(this.returnButton.isInside(px, py)) {
				this.returnButton.setSelected(true);
			}
		}

		@Override
		public void draw(Graphics g) {
			this.background.place(
					this.getPosX(), this.getPosY(),
					3);
			this.background.draw(g);

			// The fields stack downward from 48 pixels below the top with 24-pixel gaps. The
			// buttons sit 24 pixels above the bottom, 24 pixels either side of the centre.
			this.accountField.place(this.getPosX(),
					this.getTop() + 48, 17);
			this.accountField.draw(g);

			this.passwordField.place(this.getPosX(),
					this.accountField.getBottom() + 24,
					17);
			this.passwordField.draw(g);

			this.passwordAgainField.place(this.getPosX(),
					this.passwordField.getBottom() + 24,
					17);
			this.passwordAgainField.draw(g);

			this.confirmButton.place(this.getPosX() - 24,
					this.getBottom() - 24,
					40);
			this.confirmButton.draw(g);

			this.returnButton.place(this.getPosX() + 24,
					this.getBottom() - 24,
					36);
			this.returnButton.draw(g);
		}

		/** 确定按钮 */
		private class ConfirmButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return this.loadImage("word_confirm.png", 0x07);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound(
						(byte) 4, 1);
				String account = RegisterPanel.this.accountField.getText();
				String password =
					RegisterPanel.this.passwordField.getText();
				String password_ =
					RegisterPanel.this.passwordAgainField.getText();

				// Checks run in order: empty account, then either password empty, then a mismatch.
				// Only a non-empty account with a matching pair, such as "abc" and "abc", reaches
				// the server.
				if(account == null || account.equals("")) {
					Fonts.broadcastMessage("账号不能为空", 2);
				} else if(password == null || password.equals("") ||
						password_ == null || password_.equals("")) {
					Fonts.broadcastMessage("密码不能为空", 2);
				} else if(password != null && password_ != null &&
						!password.equals(password_)) {
					Fonts.broadcastMessage("密码不一致", 2);
				} else {
					// 发起请求该用户提供的账号时候可用
					Fonts.showWaitScreen();
					// Registration takes two steps: this availability check, then RegisterRequest,
					// sent from the check's reply.
					new LoginScreen.CheckAccountRequest(account, password).onClaim();
				}
			}
		}

		/** 返回按钮 */
		private class ReturnButton extends FrameButton {
			@Override
			public Image loadIcon() {
				return this.loadImage("word_return.png", 0x07);
			}

			@Override
			public void onClaim() {
				SoundEffects.playSound(
						(byte) 3, 1);
				// Closing drops the register panel with its typed values, and the login panel
				// shows again.
				LoginScreen.this.registerPanel = null;
			}
		}
	}

	/** 登陆框 */
	private class LoginPanel extends Sprite {
		private ImageLayer background;

		private InputField accountField;

		private InputField passwordField;

		private AutoLoginBox autoLoginBox;

		private SavePasswordBox savePasswordBox;

		private ButtonBase enterButton;

		private ButtonBase registerButton;

		public LoginPanel() {
			this.setRect(this.posX, this.posY,
					480, 320, this.alignment);

			Image image = new NinePatch(
				this.loadImage("rect6.png", 0x05),
					this.getWidth(), this.getHeight()
			).getImage();
			this.background = new ImageLayer(image);

			this.accountField = new InputField(
					this.loadImage("account2.png", 0x24));
			this.passwordField = new InputField(
					this.loadImage("password.png", 0x24));
			// Set before fillAccount runs, so the prefilled password is masked from the start.
			this.passwordField.markPassword();
			this.autoLoginBox = new AutoLoginBox();
			this.savePasswordBox = new SavePasswordBox();
			this.enterButton = new EnterButton();
			this.registerButton = new RegisterButton();
		}

		/**
		 * Called from setup and again after a successful registration. Arguments must be non-null,
		 * since the password field is masked.
		 */
		public void fillAccount(String account, String password) {
			this.accountField.setText(account);
			this.passwordField.setText(password);
		}

		@Override
		public void release(int px, int py) {
			// The same first-match release dispatch as the register panel, over six widgets.
			if(this.accountField.onNormalClick() &&
					this.accountField.isInside(px, py)) {
				this.accountField.onClaim();
			} else if(this.passwordField.onNormalClick() &&
					this.passwordField.isInside(px, py)) {
				this.passwordField.onClaim();
			} else if(this.enterButton.onNormalClick() &&
					this.enterButton.isInside(px, py)) {
				this.enterButton.onClaim();
			} else if(this.registerButton.onNormalClick() &&
					this.registerButton.isInside(px, py)) {
				this.registerButton.onClaim();
			} else if(this.autoLoginBox.onNormalClick() &&
					this.autoLoginBox.isInside(px, py)) {
				this.autoLoginBox.onClaim();
			} else if(this.savePasswordBox.onNormalClick() &&
					this.savePasswordBox.isInside(px, py)) {
				this.savePasswordBox.onClaim();
			}
			this.accountField.setSelected(false);
			this.passwordField.setSelected(false);
			this.enterButton.setSelected(false);
			this.registerButton.setSelected(false);
			this.autoLoginBox.setSelected(false);
			this.savePasswordBox.setSelected(false);
		}

		@Override
		public void onReleased(int px, int py) {
		}

		@Override
		public void press(int px, int py) {
			if(this.accountField.isInside(px, py)) {
				this.accountField.setSelected(true);
			} else if(this.passwordField.isInside(px, py)) {
				this.passwordField.setSelected(true);
			} else if(this.enterButton.isInside(px, py)) {
				this.enterButton.setSelected(true);
			} else if(this.registerButton.isInside(px, py)) {
				this.registerButton.setSelected(true);
			} else if(this.autoLoginBox.isInside(px, py)) {
				this.autoLoginBox.setSelected(true);
			} else if(this.savePasswordBox.isInside(px, py)) {
				this.savePasswordBox.setSelected(true);
			}
		}

		@Override
		public void draw(Graphics g) {
			this.background.place(this.getPosX(), this.getPosY(), 3);
			this.background.draw(g);

			this.accountField.place(this.getPosX(), this.getTop() + 48, 17);
			this.accountField.draw(g);

			this.passwordField.place(this.getPosX(), this.accountField.getBottom() + 24,
					17);
			this.passwordField.draw(g);

			// The check boxes sit 40 pixels below the password field, at a quarter and three
			// quarters of the panel width; with a width of 480, that is 120 and 360 from the left
			// edge.
			this.autoLoginBox.place(this.getLeft() + this.getWidth()/4, this.passwordField.getBottom() + 40,
					3);
			this.autoLoginBox.draw(g);

			this.savePasswordBox.place(this.getLeft() + this.getWidth()*3/4, this.autoLoginBox.getPosY(),
					3);
			this.savePasswordBox.draw(g);

			this.enterButton.place(this.getPosX() - 24,
					this.getBottom() - 24,
					40);
			this.enterButton.draw(g);

			this.registerButton.place(this.getPosX() + 24,
					this.getBottom() - 24,
					36);
			this.registerButton.draw(g);
		}
	}
}
