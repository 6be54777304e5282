/*
 * Runs an account-registration dialog. The register button checks the three fields, reopens the
 * game connection, sends a name check, and sends the registration itself only if the server
 * accepts the name. Network replies arrive through MessageHandler objects registered on
 * GameMain.screenFont, and the request handlers remove themselves, using the value their prepare
 * returns, before reading the reply. Every visible change (progress dialog, toasts, closing the
 * dialog) goes through postState into UiHandler. On success the new account is saved and copied
 * into the parent LoginDialog's fields, and the parent is shown again.
 */
package ysj.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.ysjol.yijie.R;
import app.arena.ConnectPacket;
import app.battle6.Fonts;
import app.battle6.PacketBuilder;
import app.ui.listener3.Callback;
import app.game.GameManager;
import app.game4.GameMain;
import app.game4.NetworkListener;
import app.stats.FileStorage;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;
import net.prinono.MessageHandler;

import java.io.ByteArrayInputStream;

import ysj.main.CertificationActivity;
import ysj.main.GameActivity;

public class RegisterDialog implements View.OnClickListener {
	private Activity activity;
	private LoginDialog parent;
	private View view;
	private LayoutInflater inflater;
	private Dialog dialog;
	private EditText usernameField;
	private EditText passwordField;
	private EditText passwordAgainField;
	private Button registerButton;
	private Button returnButton;
	private Handler handler;
	/**
	 * Created on the first "lock" state and then reused by later show and dismiss calls.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set by IconCheckReply from the last type-4 reply: true only when that reply's state byte was
	 * 0.
	 */
	public boolean iconValid;

	public RegisterDialog(Activity activity, LoginDialog parent) {
		this.activity = activity;
		this.parent = parent;
		inflater = LayoutInflater.from(activity);
		// A no-argument Handler binds to the looper of the thread running this constructor, so
		// postState calls made from network replies run their UI work on that thread.
		handler = new UiHandler();
		// IconCheckReply stays registered for the dialog's whole life; unlike the request classes
		// it never unregisters itself.
		GameMain.screenFont.registerHandler(new IconCheckReply());
		initView();
	}

	/**
	 * 跳出实名制界面
	 */
	private void openCertification() {
		Intent it = new Intent(GameActivity.instance, CertificationActivity.class);
		it.putExtra("certification", true);
		GameActivity.instance.startActivity(it);
	}

	/**
	 * 发送渠道账号密码
	 */
	private void sendCredentials(String username, String password) {
		Log.i("devstudio", "发送！！！");
		try {
			PacketBuilder pb=new PacketBuilder();
			ExtendedDataOutput out=pb.getWriter();
			// Read as unsigned, (byte)-42 is 214, the same number IconCheckReply's prepare
			// returns, and this leading 5 matches that handler's type-5 branch.
			out.writeByte(5);
			// The only caller passes the registered username and the GAME_CHANNEL meta-data value,
			// so the second string written is the channel id.
			out.writeUTF(username);
			out.writeUTF(password);
			pb.send((byte)-42);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册用户
	 */
	private void registerAccount() {
		// The UI is locked before the connection is torn down, so the progress dialog covers the
		// whole reconnect.
		postState("state", "lock");
		if (GameMain.screenFont != null) {
			GameMain.screenFont.disconnect();
			GameMain.screenFont.clearHandlers();
		}
		new NetworkListener();
		// submitRegistration runs only when ConnectPacket invokes this callback, so the name check
		// follows the new connect call.
		GameMain.screenFont.registerHandler(new ConnectPacket(new Callback() {
			@Override
			public void onAction() {
				submitRegistration();
			}
		}));
		GameMain.screenFont.connect(GameManager.serverPort, GameManager.serverToken);
	}

	private void submitRegistration() {
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		// A repeated lock just re-shows the existing progressDialog.
		postState("state", "lock");

		// The fields are read again here instead of being passed in, so the values in the fields
		// at this moment are what gets sent.
		NameCheckRequest request = new NameCheckRequest(username, password);
		request.send();
	}

	/**
	 * Inflates a fresh view on each call, rebinds every field and button to it, and shows a new
	 * Dialog; UiHandler's "login" state calls this again.
	 */
	public void initView() {
		view = inflater.inflate(R.layout.registered, null);
		usernameField = (EditText) view.findViewById(R.id.registered_et_username);
		passwordField = (EditText) view.findViewById(R.id.registered_et_password);
		passwordAgainField = (EditText) view.findViewById(R.id.registered_et_password_again);
		registerButton = (Button) view.findViewById(R.id.registered_btn_registered);
		registerButton.setOnClickListener(this);
		returnButton = (Button) view.findViewById(R.id.registered_btn_return);
		returnButton.setOnClickListener(this);

		dialog = new Dialog(activity, R.style.mydialog);
		// Not cancelable, so the dialog closes only through returnButton or the "exit" state.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Each message carries one key. UiHandler checks "state" and "message" separately, so one call
	 * causes either a state change or a toast.
	 */
	public void postState(String key, String value) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString(key, value);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		if (view == registerButton) {
			// All three values are trimmed before the checks, so "abc " and "abc" count as equal
			// passwords.
			String username = usernameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			String rePassword = passwordAgainField.getText().toString().trim();
			// Checks run in order and stop at the first failure: an empty username with mismatched
			// passwords reports only the username.
			if (username == null || username.equals("")) {
				// 账号为空
				postState("message", "账号不能为空");
				return;
			}
			if (password == null || password.equals("") || rePassword == null || rePassword.equals("")) {
				// 密码为空
				postState("message", "密码不能为空");
				return;
			}
			// For example, "abc" and "abd" reach this branch and nothing is sent.
			if (password != null && rePassword != null && !password.equals(rePassword)) {
				// 两次密码不一致
				postState("message", "两次密码不一致");
				return;
			}

			registerAccount();
		} else if (view == returnButton) {
			// Return closes this dialog and hands control back to LoginDialog without touching the
			// connection.
			dialog.dismiss();
			parent.showDialog();
		}
	}

	/**
	 * Handles replies under 214. Type 4 carries a state byte that sets iconValid, type 5 only logs
	 * when its byte is 0, and other types are ignored.
	 */
	private class IconCheckReply implements MessageHandler {

		@Override
		public String prepare() {
			return String.valueOf(214);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				byte type = in.readByte();
				if (type == 4) {
					byte stateType = in.readByte();
					switch (stateType) {
					case 0:
						iconValid = true;
						// UiHandler has no branch for "icon right" or "icon error", so these posts
						// change nothing on screen; iconValid holds the result.
						postState("state", "icon right");
						break;
					default:
						iconValid = false;
						postState("state", "icon error");
						break;
					}
				} else if (type == 5) {
					byte b = in.readByte();
					if (b == 0) {
						Log.i("devstudio", "邀请人确定");
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Second step, sent only after NameCheckRequest gets a 0 reply; it sends username and password
	 * and acts on the server's answer.
	 */
	public class RegisterRequest implements MessageHandler {

		private String username;
		private String password;

		public RegisterRequest(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public String prepare() {
			// Matches the code 5 used in send, and is the value given to unregisterHandler once a
			// reply arrives.
			return String.valueOf(5);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			// The wait screen, the progress dialog and this handler are cleared before parsing, so
			// they are cleared even if reading the reply throws.
			Fonts.hideWaitScreen();
			postState("state", "unlock");
			GameMain.screenFont.unregisterHandler(prepare());
			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				byte type = in.readByte();
				// Codes outside 0 to 3 post no message, but the unlock posted above still applies.
				switch (type) {
				case 0:
					postState("message", "注册成功");
					postState("state", "exit");
					ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
					String channelId = appInfo.metaData.getString("GAME_CHANNEL");
					// Credentials are forwarded only when GAME_CHANNEL is set and is not
					// "devstudio"; a "devstudio" build goes straight to saving.
					if (channelId != null && !channelId.equals("devstudio")) {
						// 向游戏服务器发送账号与渠道
						sendCredentials(username, channelId);
					}

					GameManager.setName(username);
					GameManager.setToken(password);
					// The username goes to slot 1 and the password to slot 2 of "accountNormal",
					// and both are copied into the parent's fields for the next login.
					FileStorage.writeUTF("accountNormal", username, 1);
					FileStorage.writeUTF("accountNormal", password, 2);
					parent.usernameField.setText(username);
					parent.passwordField.setText(password);
					break;
				case 1:
					postState("message", "该账号已被注册");
					postState("state", "unlock");
					break;
				case 2:
					postState("message", "信息包含非法字符");
					postState("state", "unlock");
					break;
				case 3:
					postState("message", "验证码错误");
					postState("state", "unlock");
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void send() {
			try {
				// Registered before the packet goes out, so the handler exists before any reply.
				GameMain.screenFont.registerHandler(this);
				PacketBuilder pb=new PacketBuilder();
				ExtendedDataOutput out=pb.getWriter();
				out.writeUTF(username);
				out.writeUTF(password);
				pb.send((byte)5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * First step: sends only the username under code 6. A 0 reply starts RegisterRequest with the
	 * stored password, and a 1 reports the name as taken.
	 */
	public class NameCheckRequest implements MessageHandler {

		private String username;
		private String password;

		public NameCheckRequest(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public String prepare() {
			return String.valueOf(6);
		}

		@Override
		public void handle(ByteArrayInputStream stream) {
			GameMain.screenFont.unregisterHandler(prepare());
			Fonts.hideWaitScreen();
			try {
				ExtendedDataInput in = new ExtendedDataInput(stream);
				byte type = in.readByte();
				switch (type) {
				case 0:
					// The wait screen hidden just above is shown again at once because
					// registration continues.
					Fonts.showWaitScreen();
					RegisterRequest rr = new RegisterRequest(username, password);
					rr.send();
					break;
				case 1:
					postState("message", "该账号已经存在");
					postState("state", "unlock");
					break;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void send() {
			try {
				// Shows the wait screen itself; handle hides it when the reply comes.
				Fonts.showWaitScreen();
				GameMain.screenFont.registerHandler(this);
				PacketBuilder pb=new PacketBuilder();
				ExtendedDataOutput out=pb.getWriter();
				out.writeUTF(username);
				pb.send((byte)6);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies postState messages. "lock" shows or reuses progressDialog, "unlock" dismisses it,
	 * "login" rebuilds the dialog only when progressDialog exists, "exit" closes this dialog and
	 * shows the parent, and "shiming" opens the certification activity. Any "message" value is
	 * shown as a long toast.
	 */
	private class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String state = b.getString("state");
			if (state != null) {
				if (state.equals("lock")) {
					if (progressDialog == null) {
						progressDialog = ProgressDialog.show(activity, "", "请稍后…");
					} else
						progressDialog.show();
				} else if (state.equals("unlock")) {
					if (progressDialog != null)
						progressDialog.dismiss();
				} else if (state.equals("login")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						// initView builds a new Dialog rather than re-showing the old one.
						initView();
					}
				} else if (state.equals("exit")) {
					dialog.dismiss();
					parent.showDialog();
				} else if (state.equals("shiming")) {
					openCertification();
				}
			}
			String message = b.getString("message");
			if (message != null) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}

}
