/*
 * Draws one row of a server list and, when an open server's row is tapped, runs the login sequence
 * for that server. ServerList fills each row through the setters, and handleClick then opens a
 * login UI or, for a nonzero platform channel, waits for the platform login callback and calls
 * connectServer. Each inner handler is registered on GameMain.screenFont before its command is
 * sent, and is removed with unregisterHandler(prepare()), so a handler's prepare() value serves as
 * both its registration key and its removal key. Results chain: ConnectHandler starts autoLogin or
 * startSdkLogin, autoLogin either logs in or quick-registers, and LoginHandler results can lead to
 * activation, a retry or a login screen.
 */
package game.login.server;

import android.util.Log;

import app.game.GameManager;
import app.screen.GameScreen;
import app.account.form.AccountData;
import app.ui.login.ServerListScreen;
import app.role.action.GameLoginTask;
import app.widget.IntroManager;
import app.game4.GameMain;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.engine.GameCanvas;
import app.engine.ScreenStack;
import net.prinono.MessageHandler;
import app.net2.ServerInfo;
import app.audio.SoundEffects;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.stats.FileStorage;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import ui.HealthBar;
import ysj.login.LoginDialog;
import ysj.login.LoginScreen;
import ysj.main.GameActivity;
import ysj.sdk.StringCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class ServerEntry extends Sprite {
	
	private boolean online;
	/**
	 * statusColor is written only by getStatusText, and draw reads it straight after that call.
	 */
	private int level, statusColor;
	private Sprite statusIcon;
	private Font font;
	private Image serverBarIcon;
	private Image serverWordIcon;
	private Image stateIcon;
	private Image delayIcon;
	private Image amountIcon;
	private TextLabel serverLabel;
	private GameManager gameContext;
	private ServerListScreen listener;
	private boolean pressed;
	/**
	 * userName and password receive the server's address and port from ServerList.updateItem; they
	 * are copied into GameManager.serverPort and serverToken and passed to connect.
	 */
	private String serverName;
	private String userName;
	private String levelText;
	private String stateText;
	private String peopleText;
	private String password;

	public ServerEntry(int x, int y, GameManager context,
			ServerListScreen serverScreen) {
		this.gameContext = context;
		this.listener = serverScreen;

		serverBarIcon = loadImage("server_bar.png", 36);
		serverWordIcon = loadImage("server_word.png", 36);
		amountIcon = loadImage("amount.png", 36);
		stateIcon = loadImage("state.png", 36);
		delayIcon = loadImage("delay.png", 36);

		// The bounds take the size of the bar image, so isInside tests the whole drawn bar.
		setRect(x, y, serverBarIcon.getWidth(), serverBarIcon.getHeight(), 20);

		// These are placeholder texts, shown until setServerName and setOnline are called.
		serverName = "即将开启……";
		levelText = "0";
		stateText = "关闭";
		peopleText = "人";
		font = Font.createFont(0, 3, 26);
		// Every entry registers its own UidHandler under key "9" when it is built, so the seven
		// rows that ServerList creates register seven times.
		GameMain.screenFont.registerHandler(new UidHandler());
	}

	/**
	 * Picks the load text by level and stores the matching colour as a side effect: up to 10 is
	 * green, 11 to 50 is 0xFFCC33, and above 50 is red. For example, level 30 falls in the second
	 * branch.
	 */
	private String getStatusText() {
		String result = null;
		if (getLevel() <= 10) {
			statusColor = 0x00FF00;
			result = "流畅";
		} else if (getLevel() <= 50) {
			statusColor = 0xFFCC33;
			result = "拥挤";
		} else {
			statusColor = 0xFF0000;
			result = "爆满";
		}
		return result;
	}

	/**
	 * The ConnectHandler is registered before connect, so the connection reply has a receiver. The
	 * server values are also copied into GameManager globals for later screens.
	 */
	private void connectServer() {
		Fonts.showTextPopup("连接服务器");
		ConnectHandler handler = new ConnectHandler();
		GameMain.screenFont.registerHandler(handler);
		GameManager.serverAddress = serverName;
		GameManager.serverPort = userName;
		GameManager.serverToken = password;
		GameMain.screenFont.connect(userName, password);
	}

	/**
	 * Stored credentials are tried in order: the "accountNormal" record first, then "account",
	 * with records 1 and 2 holding the name and the token. If neither record exists, a quick
	 * registration is requested, and its reply writes the "account" record.
	 */
	private void autoLogin() {
		HealthBar.fixedMode = false;

		if (FileStorage.exists("accountNormal")) {
			String userName = FileStorage.readUTF("accountNormal", "", 1);
			String userToken = FileStorage.readUTF("accountNormal", "", 2);
			GameManager.setName(userName);
			GameManager.setToken(userToken);
			LoginHandler ls = new LoginHandler(userName, userToken);
			ls.login(userName, userToken);
		} else if (FileStorage.exists("account")) {
			String userName = FileStorage.readUTF("account", "", 1);
			String userToken = FileStorage.readUTF("account", "", 2);
			GameManager.setName(userName);
			GameManager.setToken(userToken);
			LoginHandler ls = new LoginHandler(userName, userToken);
			ls.login(userName, userToken);
		} else {
			QuickRegisterHandler qrh = new QuickRegisterHandler();
			qrh.sendQuickRegister();
		}
	}

	/**
	 * Only 2, 1 and -1 replace the icon. Any other value, 0 included, leaves the previous
	 * statusIcon in place, so a reused row keeps its old icon.
	 */
	public void setStatus(int status) {
		switch (status) {
		case 2:
			statusIcon = new ImageLayer(loadImage("icon_test.png", 6));
			break;
		case 1:
			statusIcon = new ImageLayer(loadImage("icon_new.png", 6));
			break;
		case -1:
			statusIcon = new TextLabel(Fonts.fontSize14, "(维护中)");
			((TextLabel) statusIcon).setBaseColor(0xFF8000);
			break;
		}
	}

	/**
	 * Only marks the row as pressed for the shifted look. The click itself is handled by
	 * handleClick, which ServerList calls on release.
	 */
	@Override
	public void press(int x, int y) {
		if (isInside(x, y))
			pressed = true;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
		serverLabel = new TextLabel(font, serverName);
	}

	/**
	 * While pressed, every element moves 2 px right and down and the default text colour becomes
	 * 0xFFCC33. Offline rows skip the delay icon and the load text, and draw the state text in
	 * grey.
	 */
	@Override
	public void draw(Graphics g) {
		int offset = 0;
		int offset2 = 0;
		int textColor = 0xffffff;

		if (pressed) {
			offset = 2;
			offset2 = 2;
			textColor = 0xFFCC33;
		}

		g.drawImageAligned(serverBarIcon, getLeft() + offset2, getTop() + offset, 20);
		g.drawImageAligned(serverWordIcon, getLeft() + 20 + offset2, getTop() + 9 + offset,
				20);
		g.drawImageAligned(stateIcon, getLeft() + 380 + offset2, getTop() + 9 + offset, 20);

		g.setFont(font);
		if (online) {
			g.drawImageAligned(delayIcon, getLeft() + 280 + offset2, getTop() + 9 + offset,
					20);
			// Must run before setRgb(statusColor), because this call is what sets statusColor.
			String text = getStatusText();
			g.setRgb(statusColor);
			g.drawText(text, getLeft() + 302 + offset2, getTop() + 38 + offset, 20);
			g.setRgb(textColor);
		} else {
			g.setRgb(0xA0A0A0);
		}
		g.drawText(stateText, getLeft() + 405 + offset2, getTop() + 38 + offset, 20);

		// The label exists only after setServerName. The status icon is placed relative to the
		// label, so it is drawn only when a label exists.
		if (serverLabel != null) {
			if (online) {
				serverLabel.setBaseColor(0xFFFFFF);
			} else {
				serverLabel.setBaseColor(0xA0A0A0);
			}
			serverLabel.place(getLeft() + 58 + offset2, getTop() + 38
					+ offset, 20);
			serverLabel.draw(g);

			if (statusIcon != null) {
				// Places the icon 8 px right of the label's right edge, at the label's vertical
				// centre.
				statusIcon.place(serverLabel.getLeft() + serverLabel.getWidth() + 8,
						serverLabel.getTop() + serverLabel.getHeight() / 2, 6);
				statusIcon.draw(g);
			}
		}

		// Restores the canvas default font, so later drawing is not left using this row's font.
		g.setFont(GameCanvas.defaultFont);
	}

	/**
	 * The online flag also gates handleClick and the load display in draw.
	 */
	public void setOnline(boolean value) {
		online = value;
		if (value) {
			stateText = "正常";
		} else {
			stateText = "关闭";
		}
	}

	public void setLevel(int value) {

		levelText = String.valueOf(value);
		level = value;
	}

	@Override
	public void release(int x, int y) {
		pressed = false;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLevel() {
		return level;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Token login for platform channels. The no-argument LoginHandler sends the stored GameManager
	 * name through loginWithToken.
	 */
	public void startSdkLogin() {
		HealthBar.fixedMode = false;
		LoginHandler ls = new LoginHandler();
		ls.loginWithToken(GameManager.getName());
	}

	/**
	 * Offline rows and taps outside the bar are ignored. Otherwise the wait screen is shown first,
	 * and every branch below either continues the login or hides it again on failure.
	 */
	public void handleClick(int x, int y) {
		if (!online)
			return;

		if (isInside(x, y)) {
			Fonts.showWaitScreen();
			// Non-SDK login and SDK login on channel 0 take the same steps: store the server
			// values, then open LoginDialog when the advanced UI is on, otherwise push a
			// LoginScreen.
			if (GameActivity.getInstance().isSDKLogin() == true) {
				if (GameActivity.getInstance().getChannelID() == 0) {
					SoundEffects.playSound((byte) 4, 1);
					GameManager.serverAddress = serverName;
					GameManager.serverPort = userName;
					GameManager.serverToken = password;
					if (GameActivity.getInstance().isAdvancedUi()) {
						LoginDialog ld = new LoginDialog(GameActivity.instance,
								gameContext);
						ld.requestLoginState();
					} else {
						GameMain.pushScreen(new LoginScreen(gameContext,
								userName, password));
					}
				} else {
					try {
						// Nonzero channels hand off to the platform login. Only the callback sets
						// the player name and calls connectServer, so the connection waits for the
						// platform result.
						GameActivity.getInstance().onLogin(new StringCallback() {
							@Override
							public void onValue(String value) {
								Fonts.hidePopup();
								SoundEffects.playSound((byte) 4, 1);
								GameManager.setName(value);
								connectServer();
							}
						}, GameActivity.instance,
								(ServerInfo) Fonts.tableCache.get(serverName));
					} catch (Exception e) {
						// If starting the platform login throws, the wait screen and the popup are
						// both hidden, so the UI is not left blocked.
						Fonts.hideWaitScreen();
						Fonts.hidePopup();
						e.printStackTrace();
					}
				}
			} else {
				SoundEffects.playSound((byte) 4, 1);
				GameManager.serverAddress = serverName;
				GameManager.serverPort = userName;
				GameManager.serverToken = password;
				if (GameActivity.getInstance().isAdvancedUi()) {
					LoginDialog ld = new LoginDialog(GameActivity.instance,
							gameContext);
					ld.requestLoginState();
				} else {
					GameMain.pushScreen(new LoginScreen(gameContext, userName,
							password));
				}
			}
		}
	}

	/**
	 * Receives the reply to connect, under key "0".
	 */
	public class ConnectHandler implements MessageHandler {

		@Override
		public String prepare() {
			return String.valueOf(0);
		}

		@Override
		public void handle(ByteArrayInputStream input) {
			byte state = 0;
			Fonts.hidePopup();

			ExtendedDataInput eis = new ExtendedDataInput(input);
			try {
				state = eis.readByte();
				System.out.println("连接成功server  " + state);
				// State 0 starts the login that matches the login mode. State 1 broadcasts a
				// message. Any other state only hides the popup.
				switch (state) {
				case 0:
					if (GameActivity.getInstance().isSDKLogin() == true) {
						if (GameActivity.getInstance().getChannelID() == 0) {
							autoLogin();
						} else {
							startSdkLogin();
						}
					} else {
						autoLogin();
					}
					break;
				case 1:
					Fonts.broadcastMessage("连接溢出", 1);
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				ScreenStack.pushScreen(new GameScreen("连接溢出"));
			}
			// Runs after every outcome, an IOException included, so the handler is removed exactly
			// once per reply.
			GameMain.screenFont.unregisterHandler(prepare());
		}
	}

	/**
	 * Sends a login request and handles its result under key "1". The result code selects the next
	 * step of the chain.
	 */
	public class LoginHandler implements MessageHandler {
		private String userName, password;

		private boolean loginPending;

		private final byte CODE_SUCCESS = 0;
		private final byte CODE_QUEUE = 1;
		private final byte CODE_RETRY = 2;
		private final byte CODE_THREE = 3;
		private final byte CODE_FOUR = 4;
		private final byte CODE_FIVE = 5;

		public LoginHandler() {

		}

		/**
		 * The two-argument form keeps the credentials that handleLoginResult reads. The
		 * no-argument form leaves them null and is used only by the token path.
		 */
		public LoginHandler(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		public String prepare() {
			return String.valueOf(1);
		}

		/**
		 * Uses the same login-mode test as ConnectHandler, so the request and its result are read
		 * in the same format.
		 */
		@Override
		public void handle(ByteArrayInputStream input) {
			if (GameActivity.getInstance().isSDKLogin() == true) {
				if (GameActivity.getInstance().getChannelID() == 0) {
					handleLoginResult(input);
				} else {
					handleSdkLoginResult(input);
				}
			} else {
				handleLoginResult(input);
			}
		}

		/**
		 * The payload is a count byte followed by that many UTF strings: the channel id, args, the
		 * platform token, then any temp values. It is sent as command 9.
		 */
		public void loginWithToken(String args) {
			GameMain.screenFont.registerHandler(this);

			try {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExtendedDataOutput edos = new ExtendedDataOutput(baos);

				// channel id, login value, token, then any extra values
				Vector<String> list = new Vector<String>();
				// The channel id is cast to a single char and written as a one-character string,
				// not as decimal digits.
				list.addElement(String.valueOf((char) GameActivity.getInstance()
						.getChannelID()));
				list.addElement(args);
				list.addElement(GameActivity.getInstance().getToken());
				Log.i("moveber", (GameActivity.getInstance() != null) + ","
						+ (GameActivity.getInstance().getTempValue() != null));
				if (GameActivity.getInstance() != null
						&& GameActivity.getInstance().getTempValue() != null) {
					String[] tempArr = GameActivity.getInstance().getTempValue();
					for (int i = 0; i < tempArr.length; i++) {
						list.addElement(tempArr[i]);
					}
				}
				Log.i("moveber", "length>>" + list.size());
				// The element count is written as one byte before the strings, so the reader knows
				// how many to read.
				edos.writeByte(list.size());
				for (int i = 0; i < list.size(); i++) {
					edos.writeUTF(list.elementAt(i));
				}
				byte[] out = baos.toByteArray();
				baos.close();
				edos.close();
				GameMain.screenFont.sendCommandWithData((byte) 9, out);
				loginPending = true;
				Fonts.showTextPopup("登录游戏");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The payload is UTF name, UTF password, then the channel id as an int, or 0 when no
		 * activity instance exists. It is sent as command 1.
		 */
		public void login(String userName, String password) {
			GameMain.screenFont.registerHandler(this);

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExtendedDataOutput edos = new ExtendedDataOutput(baos);

				edos.writeUTF(userName);
				edos.writeUTF(password);
				if (GameActivity.getInstance() != null) {
					edos.writeInt(GameActivity.getInstance().getChannelID());
				} else
					edos.writeInt(0);

				byte[] out = baos.toByteArray();
				baos.close();
				edos.close();
				GameMain.screenFont.sendCommandWithData((byte) 1, out);
				loginPending = true;
				Fonts.showTextPopup("登录游戏");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Code 0 finishes the login, 1 queues, 2 retries through autoLogin, 3 and 4 open an
		 * account screen, 5 requests activation, and 6 reports a frozen account. Codes 1 and 6
		 * leave the handler registered.
		 */
		public void handleLoginResult(ByteArrayInputStream input) {
			byte state;
			loginPending = false;
			Fonts.hidePopup();

			try {
				ExtendedDataInput eis = new ExtendedDataInput(input);
				state = eis.readByte();
				System.out.println("state:" + state);
				switch (state) {
				case 0:

					gameContext.getPlatformSdk().reportLogin();
					// Math.min keeps short names valid: a 2-character name is compared as
					// substring(0, 2).
					if (!userName.substring(0, Math.min(4, userName.length()))
							.equals("gs01") && FileStorage.exists("account")) {
						FileStorage.readUTF("account", "", 1);
						FileStorage.readUTF("account", "", 2);
					}
					GameLoginTask task = new GameLoginTask(gameContext);
					task.open(gameContext.getActiveScreen());
					GameMain.screenFont.unregisterHandler(prepare());
					break;
				case 1:
					// The queue path builds a new app.login.LoginScreen each time and keeps it in
					// GameMain.dataCache before pushing it.
					try {
						Fonts.broadcastMessage("进入等待队列！", 0);
						GameMain.dataCache = new app.login.LoginScreen();
						GameMain.pushScreen(GameMain.dataCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// Unregisters before autoLogin, because the retry registers a fresh
					// LoginHandler under the same key.
					GameMain.screenFont.unregisterHandler(prepare());
					autoLogin();
					break;
				case 3:
					GameMain.screenFont.unregisterHandler(prepare());

					// Codes 3 and 4 both open the account screen in mode 1 with an empty
					// AccountData.
					AccountData data = new AccountData();
					app.login.ui.LoginScreen lss = new app.login.ui.LoginScreen(gameContext, data, 1);
					lss.open(gameContext.getActiveScreen());
					break;
				case 4:
					GameMain.screenFont.unregisterHandler(prepare());

					AccountData data2 = new AccountData();
					app.login.ui.LoginScreen lss2 = new app.login.ui.LoginScreen(gameContext, data2, 1);
					lss2.open(gameContext.getActiveScreen());
					break;
				case 5:
					GameMain.screenFont.unregisterHandler(prepare());
					ActivationHandler ah = new ActivationHandler();
					ah.sendActivation();

					break;
				case 6:
					Fonts.broadcastMessage("您的账号已冻结，请联系客服", 1);

					break;
				}
				eis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The platform-channel variant differs from handleLoginResult in three ways: code 1 reuses
		 * a cached queue screen, code 2 retries through startSdkLogin, and code 3 only
		 * unregisters.
		 */
		public void handleSdkLoginResult(ByteArrayInputStream input) {
			byte state;
			loginPending = false;
			Fonts.hidePopup();

			try {
				ExtendedDataInput eis = new ExtendedDataInput(input);
				state = eis.readByte();
				switch (state) {
				case 0:
					gameContext.getPlatformSdk().reportLogin();
					gameContext.getPlatformSdk().reportLogin();
					GameLoginTask task2 = new GameLoginTask(gameContext);
					task2.open(gameContext.getActiveScreen());
					GameMain.screenFont.unregisterHandler(prepare());
					break;
				case 1:
					try {
						Fonts.broadcastMessage("进入等待队列！", 0);
						if (GameMain.dataCache == null) {
							GameMain.dataCache = new app.login.LoginScreen();
						}
						GameMain.pushScreen(GameMain.dataCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					GameMain.screenFont.unregisterHandler(prepare());
					startSdkLogin();
					break;
				case 3:
					GameMain.screenFont.unregisterHandler(prepare());
					break;
				case 4:
					GameMain.screenFont.unregisterHandler(prepare());
					AccountData data2 = new AccountData();
					app.login.ui.LoginScreen lss2 = new app.login.ui.LoginScreen(gameContext, data2, 1);
					lss2.open(gameContext.getActiveScreen());
					break;
				case 5:
					GameMain.screenFont.unregisterHandler(prepare());
					ActivationHandler ah = new ActivationHandler();
					ah.sendActivation();
					break;
				case 6:
					Fonts.broadcastMessage("您的账号已冻结，请联系客服", 1);
					break;
				}
				eis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests account activation under key "4" and reacts to the result by logging in again.
	 */
	public class ActivationHandler implements MessageHandler {

		private boolean pending;

		@Override
		public String prepare() {
			return String.valueOf(4);
		}

		@Override
		public void handle(ByteArrayInputStream input) {
			if (GameActivity.getInstance().isSDKLogin() == true) {
				if (GameActivity.getInstance().getChannelID() == 0) {
					handleActivation(input);
				} else {
					handleActivationSdk(input);
				}
			} else {
				handleActivation(input);
			}
		}

		/**
		 * Registers first, then sends command 4 with a single UTF value. Command 4 matches the key
		 * that prepare() returns.
		 */
		public void sendActivation() {
			try {
				GameMain.screenFont.registerHandler(this);
				Fonts.showTextPopup("账号激活中");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ExtendedDataOutput edos = new ExtendedDataOutput(baos);

				// the activation request carries an empty value
				edos.writeUTF("");

				byte[] out = baos.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) 4, out);
				baos.close();
				edos.close();

				pending = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * State 0 logs in again with the name and token stored in GameManager, and shows an error
		 * intro if either is null. State 1 shows a failure intro.
		 */
		public void handleActivation(ByteArrayInputStream input) {
			byte state;

			pending = false;

			Fonts.hidePopup();

			try {
				ExtendedDataInput eis = new ExtendedDataInput(input);
				state = eis.readByte();

				switch (state) {
				case 0:
					String name = GameManager.getName();
					String password = GameManager.getToken();

					if (name == null || password == null) {
						IntroManager.start("用户名错误，游戏激活失败！");
					} else {
						LoginHandler ls = new LoginHandler(name, password);
						ls.login(name, password);
					}

					break;
				case 1:
					IntroManager.start("游戏激活失败！");
					break;
				}

				eis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Removal happens after any state or exception, so each activation reply is handled
			// once.
			GameMain.screenFont.unregisterHandler(prepare());
		}

		/**
		 * For platform channels, a successful activation continues with the token login instead of
		 * a name and password login.
		 */
		public void handleActivationSdk(ByteArrayInputStream input) {
			byte state;

			pending = false;

			Fonts.hidePopup();

			try {
				ExtendedDataInput eis = new ExtendedDataInput(input);
				state = eis.readByte();

				switch (state) {
				case 0:
					LoginHandler ls = new LoginHandler();
					ls.loginWithToken(GameManager.getName());
					break;
				case 1:
					IntroManager.start("游戏激活失败！");
					break;
				}

				eis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			GameMain.screenFont.unregisterHandler(prepare());
		}
	}

	/**
	 * The key 235 is the unsigned value of the byte -21 that sendQuickRegister uses as its
	 * command.
	 */
	public class QuickRegisterHandler implements MessageHandler {

		private boolean pending;

		@Override
		public String prepare() {
			return String.valueOf(235);
		}

		@Override
		public void handle(ByteArrayInputStream input) {
			// State 0 carries a new name and token. They are saved to the "account" record at
			// indices 1 and 2, where autoLogin reads them, and then used to log in.
			pending = false;

			Fonts.hidePopup();

			ExtendedDataInput eis = new ExtendedDataInput(input);

			try {
				byte state = eis.readByte();
				switch (state) {
				case 0:
					String userName = eis.readUTF();
					String userToken = eis.readUTF();
					FileStorage.writeUTF("account", userName, 1);
					FileStorage.writeUTF("account", userToken, 2);

					GameManager.setName(userName);
					GameManager.setToken(userToken);

					LoginHandler ls = new LoginHandler(userName, userToken);
					ls.login(userName, userToken);
					break;
				// Any nonzero state broadcasts a failure. An unreadable reply pushes a GameScreen
				// instead.
				default:
					Fonts.broadcastMessage("快速注册失败", 2);
					System.out.println("快速注册失败3");
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				ScreenStack.pushScreen(new GameScreen("快速注册失败"));
				System.out.println("快速注册失败4");
			}
		}

		/**
		 * Sends the cached device id as a single UTF string.
		 */
		public void sendQuickRegister() {
			try {
				GameMain.screenFont.registerHandler(this);

				pending = true;

				Fonts.showTextPopup("快速注册账号");

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				ExtendedDataOutput edos = new ExtendedDataOutput(baos);

				edos.writeUTF(GameManager.getCachedDeviceId());

				byte[] out = baos.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) -21, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads two UTF strings: a UID, then a service code that is parsed to an int. A non-numeric
	 * code throws, and the catch below absorbs it.
	 */
	private class UidHandler implements MessageHandler {

		@Override
		public String prepare() {
			return String.valueOf(9);
		}

		@Override
		public void handle(ByteArrayInputStream input) {
			try {
				ExtendedDataInput edi = new ExtendedDataInput(input);
				GameActivity.getInstance().setUID(edi.readUTF());
				GameActivity.getInstance()
						.setServiceCode(Integer.parseInt(edi.readUTF()));
				edi.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
