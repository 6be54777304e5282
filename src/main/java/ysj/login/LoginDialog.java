/*
 * Drives the account login dialog and the server exchange that follows it. A button tap connects
 * to the server, and the connect callback posts a "login" state to LoginHandler. The handler then
 * reads the fields and sends the credentials through LoginRequest. The server's reply decides
 * between saving the account, queueing, removing a saved account or checking activation through
 * StatusRequest. Every UI change goes through postBundle so it runs on the handler's thread, and a
 * "lock" state must come before "login" because the handler only acts on "login" once the progress
 * dialog exists. Saved accounts live in FileStorage as indexed UTF records that are read into
 * savedAccounts.
 */
package ysj.login;

import app.login.LoginScreen;
import app.game.GameManager;
import app.role.action.GameLoginTask;
import app.ui.listener3.Callback;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.arena.ConnectPacket;
import app.game4.GameMain;
import app.stats.FileStorage;

import com.dy.ysjol.yijie.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import ysj.main.AccountInfo;
import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

public class LoginDialog implements DialogInterface.OnCancelListener,View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener{
	private Activity activity;
	private LayoutInflater inflater;
	private View loginView;

	private Button loginButton;
	private Button registerButton;
	private Button modifyButton;
	private Button backButton;
	private Button forgetButton;

	public EditText usernameField;
	public EditText passwordField;
	private CheckBox savePasswordBox;

	private Dialog loginDialog;

	private ProgressDialog progressDialog;

	private Handler handler;

	private ListPopupWindow accountPopup;
	private String[] accountNames;
	/**
	 * Maps each saved account name to its stored password, which is the session token when "save
	 * password" was ticked and an empty string otherwise; accountNames lists the same keys in the
	 * order the popup shows them.
	 */
	private Hashtable<String, String> savedAccounts;

	/**
	 * Set once a login is under way; the "login" state then submits the typed credentials instead
	 * of rebuilding the dialog, and cancelling then keeps the connection open.
	 */
	private boolean loginRequested;
	private GameManager session;

	private final String KEY_AUTO_LOGIN = "LOGIN_AUTO";
	private final String KEY_SAVE_PASSWORD = "SAVE_PASSWORD";
	private final String KEY_GAME_ACCOUNT = "GAME_ACCOUNT";
	private final String KEY_GAME_PASSWORD = "GAME_PASSWORD";
	private final String KEY_LAST_ACCOUNT = "LAST_GAME_ACCOUNT";
	private final String KEY_LAST_PASSWORD = "LAST_GAME_PASSWORD";

	/** 登录页面对话框 */
	public LoginDialog(Activity activity, GameManager session) {
		this.activity = activity;
		this.session = session;
		inflater = LayoutInflater.from(activity);
		// The no-argument Handler belongs to the looper of the thread that builds this object, so
		// construction must happen on the UI thread for the toasts and dialogs it shows.
		handler = new LoginHandler();
	}

	/** 清理所有保存的账号数据 */
	private void clearSavedCredentials() {
		FileStorage.delete(KEY_LAST_ACCOUNT);
		FileStorage.delete(KEY_LAST_PASSWORD);
		FileStorage.delete(KEY_GAME_ACCOUNT);
		FileStorage.delete(KEY_GAME_PASSWORD);
		FileStorage.delete(KEY_AUTO_LOGIN);
		FileStorage.delete(KEY_SAVE_PASSWORD);
	}

	/** 只移除指定账号的保存数据 */
	private void removeSavedAccount(String name) {
		if (name == null) {
			return;
		}
		// The last-used account is cleared only when it matches the removed name, so a different
		// remembered account stays prefilled.
		if (name.equals(FileStorage.readUTF(KEY_LAST_ACCOUNT, "", 1))) {
			FileStorage.delete(KEY_LAST_ACCOUNT);
			FileStorage.delete(KEY_LAST_PASSWORD);
		}
		// Nothing more is done when the map was never loaded or did not hold the name.
		if (savedAccounts == null || savedAccounts.remove(name) == null) {
			return;
		}
		// Both indexed lists are deleted before rewriting so the records hold only the remaining
		// accounts; removing "b" from a, b, c leaves two records at indices 1 and 2 and nothing at
		// index 3.
		FileStorage.delete(KEY_GAME_ACCOUNT);
		FileStorage.delete(KEY_GAME_PASSWORD);
		saveAccountList();
	}

	/** 按顺序写入所有保存的账号和密码 */
	private void saveAccountList() {
		// Records are numbered from 1 in the Hashtable's key enumeration order, which is not the
		// order the accounts were added; showLoginDialog reads them back from index 1 until it
		// meets an empty name.
		Enumeration<String> accounts = savedAccounts.keys();
		int index = 1;
		while (accounts.hasMoreElements()) {
			String account = accounts.nextElement();
			FileStorage.writeUTF(KEY_GAME_ACCOUNT, account, index);
			FileStorage.writeUTF(KEY_GAME_PASSWORD, savedAccounts.get(account), index);
			index++;
		}
	}

	/** 登录成功 */
	private void onLoginSuccess() {
		// The last-account record is always rewritten, but its password is the token only when the
		// box is ticked, so an unticked login clears any remembered password while keeping the
		// name.
		FileStorage.writeUTF(KEY_LAST_ACCOUNT, GameManager.getName(), 1);
		if (savePasswordBox.isChecked()) {// 如果为true
			FileStorage.writeUTF(KEY_LAST_PASSWORD, GameManager.getToken(), 1);
			savedAccounts.put(GameManager.getName(), GameManager.getToken());
		} else {// 如果为false
			FileStorage.writeUTF(KEY_LAST_PASSWORD, "", 1);
			savedAccounts.put(GameManager.getName(), "");
		}

		saveAccountList();

		new GameLoginTask(session).open(session.getActiveScreen());
		postBundle("message", "登录成功");
		// The flag is cleared before the packet is built, so a failure while writing does not
		// cause a resend on a later login.
		if (CertificationActivity.needSubmit) {
			CertificationActivity.needSubmit = false;
			AccountInfo accountInfo = AccountInfo.getInstance();
			try {
				PacketBuilder eventData = new PacketBuilder();
				ExtendedDataOutput dataOs = eventData.getWriter();
				// The payload is an action byte of 1, then userName, realName, idNumber and phone
				// as UTF strings, the idType byte, and address last.
				int actionType = 1;
				dataOs.writeByte(actionType);
				dataOs.writeUTF(accountInfo.userName);
				dataOs.writeUTF(accountInfo.realName);
				dataOs.writeUTF(accountInfo.idNumber);
				dataOs.writeUTF(accountInfo.phone);
				dataOs.writeByte(accountInfo.idType);
				dataOs.writeUTF(accountInfo.address);
				byte paraIndex = (byte) 0xd6;
				eventData.send(paraIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startLogin() {
		// Lock shows the progress dialog before the request leaves; LoginRequest.handle posts the
		// matching unlock.
		postBundle("state", "lock");
		new LoginRequest().sendLogin(GameManager.getName(), GameManager.getToken());
	}

	/** 要求登录状态 */
	public void requestLoginState() {
		// Lock is posted first because the handler ignores "login" while no progress dialog
		// exists; both messages run in order on the handler.
		postBundle("state", "lock");
		postBundle("state", "login");
	}

	/**
	 * Each call carries one key, "state" or "message", and the handler checks both keys in every
	 * message.
	 */
	public void postBundle(String title, String message) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(title, message);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void showLoginDialog() {
		// A fresh view and dialog are built on every call, so each reopening rebuilds the buttons,
		// the popup and the saved list from storage.
		loginView = inflater.inflate(R.layout.login, null);
		usernameField = (EditText) loginView.findViewById(R.id.txt_username);
		passwordField = (EditText) loginView.findViewById(R.id.txt_password);
		loginButton = (Button) loginView.findViewById(R.id.denglu);
		loginButton.setOnClickListener(this);
		registerButton = (Button) loginView.findViewById(R.id.zhuce);
		registerButton.setOnClickListener(this);
		modifyButton = (Button) loginView.findViewById(R.id.xiugai);
		modifyButton.setOnClickListener(this);
		backButton = (Button) loginView.findViewById(R.id.fanhui);
		backButton.setOnClickListener(this);
		forgetButton = (Button) loginView.findViewById(R.id.btnforgetpassword);
		forgetButton.setOnClickListener(this);

		savePasswordBox = (CheckBox) loginView.findViewById(R.id.checkbox_save);
		savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The remember-password choice is stored at once as a flag record, whether or
					// not a login later succeeds.
					FileStorage.writeInt(KEY_SAVE_PASSWORD, 1, 1);
				} else {
					FileStorage.delete(KEY_SAVE_PASSWORD);
				}
			}
		});

		loginDialog = new Dialog(activity, R.style.mydialog);
		// Back presses and outside taps do not close the dialog, so it leaves the screen only
		// through its buttons or submitLogin.
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setOnCancelListener(this);
		loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Fonts.hidePopup();
			}
		});
		loginDialog.setContentView(loginView);
		usernameField.setOnTouchListener(this);

		Window window = loginDialog.getWindow();
		window.getAttributes();
		window.setGravity(Gravity.CENTER);
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog width is 0.618 of the display width, truncated; a 1280-pixel-wide display
		// gives 791 pixels.
		params.width = (int) (display.getWidth() * 0.618f);
		window.setAttributes(params);

		int index = 0;
		savedAccounts = new Hashtable<String, String>();
		// Loading needs both lists; it stops at the first index with an empty name or a missing
		// password, and a repeated name keeps only its last password.
		if (FileStorage.exists(KEY_GAME_ACCOUNT) && FileStorage.exists(KEY_GAME_PASSWORD)) {
			int accountIndex = 1;
			String account;
			String password;
			while (true) {
				account = FileStorage.readUTF(KEY_GAME_ACCOUNT, "", accountIndex);
				password = FileStorage.readUTF(KEY_GAME_PASSWORD, "", accountIndex);
				if (account == null || account.equals("") || password == null) {
					break;
				} else {
					savedAccounts.put(account, password);
				}
				accountIndex++;
			}
		}

		// accountNames is filled from the map's keys so that a popup position maps back to its
		// saved password in onItemClick.
		accountNames = new String[savedAccounts.size()];
		Enumeration<String> accounts = savedAccounts.keys();
		while (accounts.hasMoreElements()) {
			accountNames[index] = accounts.nextElement();
			index++;
		}

		accountPopup = new ListPopupWindow(activity);
		accountPopup.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, accountNames));
		accountPopup.setAnchorView(usernameField);
		accountPopup.setModal(true);
		accountPopup.setOnItemClickListener(this);
		ColorDrawable drawable = new ColorDrawable(0xffc0c0c0);
		accountPopup.setBackgroundDrawable(drawable);

		String account = FileStorage.readUTF(KEY_LAST_ACCOUNT, "", 1);
		String password = FileStorage.readUTF(KEY_LAST_PASSWORD, "", 1);
		boolean rememberPassword = FileStorage.exists(KEY_SAVE_PASSWORD);

		savePasswordBox.setChecked(rememberPassword);
		// The fields and the session name and token are filled only when both the last account and
		// its password are non-empty, so an account saved without its password shows an empty
		// form.
		if (account != null && !account.equals("")) {
			if (password != null && !password.equals("")) {
				GameManager.setName(account);
				GameManager.setToken(password);
				usernameField.setText(GameManager.getName());
				passwordField.setText(session.getToken());
			}
		}
		loginDialog.show();
	}

	public void doLogin(String account, String password) {
		Fonts.showDefaultPopup();
		postBundle("state", "lock");
		// The connect callback posts "login", which goes on to submitLogin when loginRequested is
		// set.
		GameMain.screenFont.registerHandler(new ConnectPacket(new Callback() {
			@Override
			public void onAction() {
				postBundle("state", "login");
			}
		}));
		GameMain.screenFont.connect(account, password);
	}

	public void markLoginRequested() {
		loginRequested = true;
	}

	public void submitLogin() {
		// Values are trimmed, so input made only of spaces counts as empty and shows the toast
		// instead of logging in.
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		if (username != null && !username.equals("") && password != null && !password.equals("")) {
			GameManager.setName(username);
			GameManager.setToken(password);
			startLogin();
			// The dialog closes as soon as the request is sent; results arrive later as toasts
			// from LoginRequest.handle.
			loginDialog.dismiss();
		} else {
			Toast.makeText(activity, "请先输入账号及密码", Toast.LENGTH_LONG).show();
		}
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			Bundle bundle = message.getData();
			String state = bundle.getString("state");
			if (state != null) {
				if (state.equals("lock")) {
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(activity, "", "请稍后…");
					} else {
						progressDialog.show();
					}
				} else if (state.equals("unlock")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else if (state.equals("login")) {
					// "login" is acted on only after a "lock" has created the progress dialog; it
					// then submits when a login was requested and otherwise rebuilds the dialog
					// through showLoginDialog.
					if (progressDialog != null) {
						if (loginRequested) {
							submitLogin();
						} else {
							showLoginDialog();
						}
					}
				}
			}

			// A message toast is shown whether or not the same bundle also holds a state.
			String messageText = bundle.getString("message");
			if (messageText != null) {
				Toast.makeText(activity, messageText, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void showDialog() {
		loginDialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Fonts.hidePopup();
		postBundle("state", "unlock");
		// Without a requested login, cancelling drops the server connection; once a login is under
		// way the connection is kept.
		if (!loginRequested) {
			GameMain.screenFont.disconnect();
		}
		loginDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			loginRequested = true;
			// The session is reset before connecting with GameManager.serverPort and serverToken;
			// the typed credentials are read only later, in submitLogin, after the connect
			// callback.
			session.resetState();
			doLogin(GameManager.serverPort, GameManager.serverToken);
		} else if (v == registerButton) {
			// The register, change-password and forget-password dialogs each receive this object,
			// and the login dialog is dismissed behind them.
			new RegisterDialog(activity, this);
			loginDialog.dismiss();
		} else if (v == modifyButton) {
			new ChangePasswordDialog(activity, this);
			loginDialog.dismiss();
		} else if (v == backButton) {
			Fonts.hidePopup();
			loginDialog.dismiss();
			// Back releases the progress dialog but leaves the connection as it is.
			postBundle("state", "unlock");
		} else if (v == forgetButton) {
			new ForgetPasswordDialog(activity, this);
			loginDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes accountNames, the same array the popup adapter was built from.
		String account = accountNames[position];
		usernameField.setText(account);
		passwordField.setText(savedAccounts.get(account));
		accountPopup.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		// Only a finger lift inside the right-hand compound drawable's width opens the popup; with
		// a 400-pixel field and a 48-pixel drawable, touches at x 352 and beyond count, and other
		// touches return false so the field still handles them.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (usernameField.getWidth() - usernameField.getCompoundDrawables()[2].getBounds().width())) {
			accountPopup.show();
			handled = true;
		}
		return handled;
	}

	public class AccountMergeRequest implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(246);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {

		}

		public void sendMergeRequest(String targetAccount, String sourceAccount) {
			try {
				ByteArrayOutputStream playerdata = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(playerdata);
				// The target and source names are written as two UTF strings and sent as one
				// command buffer; no handler is registered for a reply.
				dos.writeUTF(targetAccount);
				dos.writeUTF(sourceAccount);
				byte[] buffer = playerdata.toByteArray();
				playerdata.close();
				dos.close();
				GameMain.screenFont.sendCommandWithData((byte) -10, buffer);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public class LoginRequest implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(1);
		}

		/**
		 * These are the values of the first reply byte; code 6 is matched by its literal value.
		 */
		private final byte RESULT_SUCCESS = 0;
		private final byte RESULT_QUEUE = 1;
		private final byte RESULT_NAME_DUPLICATE = 2;
		private final byte RESULT_NO_ACCOUNT = 3;
		private final byte RESULT_WRONG_PASSWORD = 4;
		private final byte RESULT_NOT_ACTIVATED = 5;

		public void sendLogin(String username, String password) {
			// The handler is registered before sending so the reply finds it; only the success
			// case unregisters it, by its prepare() key.
			GameMain.screenFont.registerHandler(this);
			try {
				ByteArrayOutputStream playerdata = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(playerdata);
				dos.writeUTF(username);
				dos.writeUTF(password);
				// The channel id falls back to 0 when there is no GameActivity instance, so the
				// packet always ends with an int.
				if(GameActivity.getInstance() != null) {
					dos.writeInt(GameActivity.getInstance().getChannelID()); // 添加渠道ID
				}else{
					dos.writeInt(0);
				}
				byte[] buffer = playerdata.toByteArray();
				playerdata.close();
				dos.close();
				GameMain.screenFont.sendCommandWithData((byte) 1, buffer);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			try {
				ExtendedDataInput dis = new ExtendedDataInput(stream);
				byte flag = dis.readByte();
				switch (flag) {
					case RESULT_SUCCESS:
						String account0 = null;
						String account1 = null;
						boolean flag0 = false;
						int i0 = 1;
						GameMain.screenFont.unregisterHandler(prepare());
						// The merge record holds four UTF entries from index 1; the merge is sent
						// with the first two only when the third equals the logged-in name, and
						// only then is the record store deleted.
						if (FileStorage.exists("accountMerger")) {
							try {
								account0 = FileStorage.readUTF("accountMerger", "", i0++);
								account1 = FileStorage.readUTF("accountMerger", "", i0++);
								String account2 = FileStorage.readUTF("accountMerger", "", i0++);
								FileStorage.readUTF("accountMerger", "", i0++);
								if(GameManager.getName().equals(account2))
								flag0 = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 已保存的合并记录属于当前账号时才提交合并请求
							if (flag0) {
								new AccountMergeRequest().sendMergeRequest(account0, account1);
								javax.store.RecordStore.deleteStore("accountMerger");
							}
						}
						// Saving the credentials and opening the game run after any merge request
						// has been sent.
						onLoginSuccess();
						break;
					case RESULT_QUEUE:// 需要排队
						postBundle("message", "进入等待队列！");
						loginDialog.dismiss();
						// A queue result pushes a LoginScreen onto the game's screen stack and
						// also keeps it in GameMain.dataCache.
						GameMain.dataCache = new LoginScreen();
						GameMain.pushScreen(GameMain.dataCache);
						break;
					case RESULT_NAME_DUPLICATE:// 用户名重复
						postBundle("message", "用户名重复！");
						break;
					case RESULT_NO_ACCOUNT:// 用户不存在
						postBundle("message", "账户不存在！");
						// An unknown account is dropped from the saved list, and from the
						// last-account record if it matches.
						removeSavedAccount(GameManager.getName());
						break;
					case RESULT_WRONG_PASSWORD:// 密码错误
						postBundle("message", "密码错误！");
						break;
					case RESULT_NOT_ACTIVATED:// 游戏未激活
						// An inactive game starts an activation check, whose success reply sends
						// the same name and token again through a new LoginRequest.
						new StatusRequest().sendStatusQuery();
						break;
					case 6:// 账号冻结
						postBundle("message", "您的账号已冻结，请联系客服");
						break;
					default:
						break;
				}
				dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Unlock is posted after every reply, including unknown codes and read failures, so
			// the progress dialog from startLogin always closes.
			postBundle("state", "unlock");
		}
	}

	public class StatusRequest implements MessageHandler {
		@Override
		public String prepare() {
			return String.valueOf(4);
		}

		public void sendStatusQuery() {
			try {
				// Registers itself, then sends command 4 carrying a single empty UTF string.
				GameMain.screenFont.registerHandler(this);
				ByteArrayOutputStream playerdata = new ByteArrayOutputStream();
				ExtendedDataOutput dos = new ExtendedDataOutput(playerdata);
				dos.writeUTF("");
				byte[] buffer = playerdata.toByteArray();
				GameMain.screenFont.sendCommandWithData((byte) 4, buffer);
				playerdata.close();
				dos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			try {
				ExtendedDataInput dis = new ExtendedDataInput(stream);
				byte flag = dis.readByte();
				switch (flag) {
					case 0:// 游戏已激活
						new LoginRequest().sendLogin(GameManager.getName(), GameManager.getToken());
						break;
					case 1:// 游戏未激活
						postBundle("message", "游戏激活失败！");
						break;
					default:
						break;
				}
				dis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The handler removes itself after any reply, which on success comes after the new
			// login request has already been sent.
			GameMain.screenFont.unregisterHandler(prepare());
		}
	}
}
