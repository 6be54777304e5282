/*
 * Shows a non-cancelable password-change dialog, checks the typed account and new password, sends
 * account, old and new password to the game server and reports the reply to the user. Every UI
 * change goes through postStatus, which wraps one key/value pair in a Message for the inner
 * handler. The handler shows or hides a shared progress dialog for "state" values and shows a
 * toast for "message" values. Sending posts "lock", resets GameMain.screenFont and writes the
 * request only once the connect handler fires. The reply handler then posts the outcome and either
 * returns to LoginDialog or unlocks the form for another try.
 */
package ysj.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.game.GameManager;
import com.dy.ysjol.yijie.R;
import app.game4.GameMain;
import app.game4.NetworkListener;
import net.prinono.MessageHandler;
import app.ui.listener3.Callback;
import app.battle6.PacketBuilder;
import app.arena.ConnectPacket;
import io.data.ExtendedDataInput;
import io.data.ExtendedDataOutput;

import java.io.ByteArrayInputStream;

/**
 * 修改密码对话框<br>
 * Project:ysj<br>
 */
public class ChangePasswordDialog
		implements OnClickListener {

	private Activity
			activity;
	/**
	 * Login dialog shown again when this dialog closes, either through the return button or after
	 * a successful change.
	 */
	private LoginDialog
			callback;

	private EditText
			accountField,
			oldPasswordField,
			passwordField,
			passwordAgainField;
	private Dialog
			dialog;
	private Button
			confirmButton,
			returnButton;
	private View
			view;
	private LayoutInflater
			inflater;
	/**
	 * Created on the first "lock" and reused after that; it stays null until then, which the
	 * "unlock" and "login" branches check.
	 */
	private ProgressDialog
			progressDialog;

	/**
	 * A Handler built without a Looper binds to the thread that builds this object, so postStatus
	 * may be called from network callbacks while handleMessage still touches views on that thread.
	 */
	private Handler
			handler;

	/**
	 * The dialog appears as soon as the object is built, so inflater and handler must be set
	 * before showChangePasswordDialog runs.
	 */
	public ChangePasswordDialog(Activity activity, LoginDialog callback) {
		this.activity = activity;
		this.callback = callback;
		inflater = LayoutInflater.from(activity);
		handler = new ChangePasswordHandler();
		this.showChangePasswordDialog();
	}

	/**
	 * 进行网络收发
	 */
	private void sendChangeRequest(final String account, final String oldPassword, final String newPassword){
		// Posted before any network work, so the spinner message is queued ahead of any reply
		// message.
		postStatus("state", "lock");
		
		/*
		 * 初始化GameMain信息
		 * 以及NetworkListener消息采集器
		 */
		if(GameMain.screenFont != null) {
			// Drops an earlier connection and its registered handlers before a new one is set up.
			GameMain.screenFont.disconnect();
			GameMain.screenFont.clearHandlers();
		}
		// The new instance is not kept; the lines below reach the connection only through
		// GameMain.screenFont.
		new NetworkListener();
		// Registered before connect is called; its callback is what writes and sends the actual
		// request.
		GameMain.screenFont.registerHandler(new ConnectPacket(new Callback() {
			@Override
			public void onAction() {
				try {
					/*
					 * 初始化修改密码回调函数
					 * 并请求服务器对账号进行修改密码验证
					 */
					GameMain.screenFont.registerHandler(new ChangePasswordCallback());
					// The reply handler is registered above, before this packet goes out, so a
					// receiver is already waiting for the answer.
					PacketBuilder packet = new PacketBuilder();
					ExtendedDataOutput stream = packet.getWriter();
					// Fields are written in the order account, old password, new password, each
					// with writeUTF.
					stream.writeUTF(account);
					stream.writeUTF(oldPassword);
					stream.writeUTF(newPassword);		
					// 0x0E is 14, the same value ChangePasswordCallback.prepare returns as its
					// key.
					packet.send((byte) 0x0E);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the spinner is dismissed so the form can be used again.
					postStatus("state", "unlock");
				}
			}
		}));
		GameMain.screenFont.connect(((GameManager) null).serverPort, ((GameManager) null).serverToken);
	} 
	
	/**
	 * 验证数据是否合法
	 */
	private void validateAndSubmit(){
		// trim makes whitespace-only input count as empty.
		String account = accountField.getText().toString().trim();
		String oldPassword = oldPasswordField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		String passwordAgain = passwordAgainField.getText().toString().trim();
		// Checks stop at the first failure: account, then both new password fields, then whether
		// they match; the old password is not checked here. Example: "abc" and "abd" pass the
		// empty checks and show the mismatch toast.
		if (account == null || account.equals("")) {
			postStatus("message", "账号不能为空");
		} else if (password == null || password.equals("") || passwordAgain == null || passwordAgain.equals("")) {
			postStatus("message", "密码不能为空");
		} else if (password != null && passwordAgain != null && !password.equals(passwordAgain)) {
			postStatus("message", "两次密码不一致");
		} else {
			sendChangeRequest(account, oldPassword, password);
		}
	}
	
	/**
	 * 展示修改密码对话框
	 */
	public void showChangePasswordDialog() {
		// Each call inflates a fresh view and rebinds every field, so references from an earlier
		// showChangePasswordDialog call are replaced.
		view = inflater.inflate(R.layout.changepassword, null);
		accountField = (EditText)view.findViewById(R.id.changepassword_et_useraccount);
		oldPasswordField = (EditText)view.findViewById(R.id.changepassword_et_oldpassword);
		passwordField = (EditText)view.findViewById(R.id.changepassword_et_password);
		passwordAgainField = (EditText)view.findViewById(R.id.changepassword_et_password_again);
		confirmButton = (Button)view.findViewById(R.id.changepassword_btn_confirm);
		confirmButton.setOnClickListener(this);
		returnButton = (Button)view.findViewById(R.id.changepassword_btn_return);
		returnButton.setOnClickListener(this);

		dialog = new Dialog(activity, R.style.mydialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();
	}
	
	public void postStatus(String tag, String value) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(tag, value);
		message.setData(bundle);
		this.handler.sendMessage(message);

	}

	@Override
	public void onClick(View v) {
		// Compares against the current button references, so buttons from an earlier inflate match
		// neither branch.
		if (v == confirmButton) {
			validateAndSubmit();
		} else if (v == returnButton) {
			dialog.dismiss();
			callback.showDialog();
		}
	}
	
	private class ChangePasswordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each postStatus message carries a single key, so a reply's toast and its unlock
			// arrive as two separate messages, handled in posting order.
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String state = data.getString("state");
			if (state != null) {
				if (state.equals("lock")) {
					// The first lock creates and shows the progress dialog; later locks show the
					// same instance again.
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
					// Only reopens the form when a progress dialog already exists.
					if (progressDialog != null) {
						progressDialog.dismiss();
						showChangePasswordDialog();
					}
				} else if(state.equals("exit")){
					// Closes the form and returns to the login dialog, the same as the return
					// button.
					dialog.dismiss();
					callback.showDialog();
				}
			}
			String message = data.getString("message");
			if (message != null) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 设定修改密码数据包信息
	 */
	private class ChangePasswordCallback implements MessageHandler {
 
		@Override
		public String prepare() {
			return String.valueOf(14);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			// Unregisters with the same key prepare returns, so this instance handles a single
			// reply per registration.
			GameMain.screenFont.unregisterHandler(prepare());
			// Posted before parsing, so the spinner is dismissed even if reading the status byte
			// throws.
			postStatus("state", "unlock");

			try {
				ExtendedDataInput stream = new ExtendedDataInput(data);
				// One status byte decides the outcome: 0 is success and exits to login, 1 and 2
				// are specific errors, and any other value shows a generic account error; every
				// non-zero case unlocks and keeps the form open.
				switch (stream.readByte()) {
				case 0:
					postStatus("message", "修改密码成功");
					postStatus("state", "exit");
					break;
				case 1:
					postStatus("message", "密码错误");
					postStatus("state", "unlock");
					break;
				case 2:
					postStatus("message", "该账号不存在");
					postStatus("state", "unlock");
					break;
				default:
					postStatus("message", "账号异常");
					postStatus("state", "unlock");
					break;
				}
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
