/*
 * Shows a non-cancelable password-recovery dialog, checks name, ID card, account and new password,
 * and sends them to the game server to reset the password. postStatus wraps one key/value pair in
 * a Message for the inner handler. The handler toggles a shared progress dialog for "state" values
 * and shows toasts for "message" values. A request posts "lock", resets GameMain.screenFont and
 * writes the packet only once the connect handler fires. ForgetPasswordCallback reads a subtype
 * byte and a status byte, then either returns to LoginDialog or leaves the form open with an error
 * toast.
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
 * 密码找回对话框<br>
 * Project:ysj<br>
 */
public class ForgetPasswordDialog
		implements OnClickListener {

	private Activity
			activity;
	/**
	 * Login dialog shown again on the return button or after a successful reset.
	 */
	private LoginDialog
			callback;

	private EditText
			accountField,
			nameField,
			idCardField,
			passwordField;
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
	 * Created lazily on the first "lock" and reused on later ones; null until then.
	 */
	private ProgressDialog
			progressDialog;

	/**
	 * Bound to the constructing thread's Looper, so replies from network callbacks update views on
	 * that thread.
	 */
	private Handler
			handler;

	/**
	 * The dialog is shown immediately, which needs inflater and handler to be set first.
	 */
	public ForgetPasswordDialog(Activity activity, LoginDialog callback) {
		this.activity = activity;
		this.callback = callback;
		inflater = LayoutInflater.from(activity);
		handler = new ForgetPasswordHandler();
		this.showForgetPasswordDialog();
	}

	/**
	 * 进行网络收发
	 */
	private void sendForgetRequest(final String name, 
			                       final String idCard, 
			                       final String account, 
			                       final String password){
		// Queued before any network work, so the spinner is shown before any reply message is
		// handled.
		postStatus("state", "lock");
		
		/*
		 * 初始化GameMain信息
		 * 以及NetworkListener消息采集器
		 */
		if(GameMain.screenFont != null) {
			// Drops an earlier connection and its handlers before a new one is set up.
			GameMain.screenFont.disconnect();
			GameMain.screenFont.clearHandlers();
		}
		// The instance is not kept; the code below uses GameMain.screenFont.
		new NetworkListener();
		// Registered before connect is called; its callback writes and sends the request.
		GameMain.screenFont.registerHandler(new ConnectPacket(new Callback() {
			@Override
			public void onAction() {
				try {
					/*
					 * 初始化密码找回回调函数
					 * 并请求服务器对账号进行密码找回验证
					 */
					GameMain.screenFont.registerHandler(new ForgetPasswordCallback());
					PacketBuilder packet = new PacketBuilder();
					ExtendedDataOutput stream = packet.getWriter();
					// A leading subtype byte 0x03 comes before the fields, and the reply handler
					// acts only on a reply whose first byte is 3.
					stream.writeByte(0x03);
					// Field order is name, ID card, account, new password, each written with
					// writeUTF.
					stream.writeUTF(name);
					stream.writeUTF(idCard);
					stream.writeUTF(account);
					stream.writeUTF(password);		
					// Sent with 214, the same number ForgetPasswordCallback.prepare returns as its
					// key.
					packet.send((byte) 214);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
		GameMain.screenFont.connect(((GameManager) null).serverPort, ((GameManager) null).serverToken);
	} 
	
	/**
	 * 检验数据是否合法
	 */
	private void validateAndSubmit(){
		// trim makes whitespace-only input count as empty.
		String name = nameField.getText().toString().trim();
		String idCard = idCardField.getText().toString().trim();
		String account = accountField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		// Fields are checked in the order name, ID card, account, password, and only the first
		// empty one is reported; no second password entry is compared here.
		if (name == null || name.equals("")) {
			postStatus("message", "姓名不能为空");
		} else if (idCard == null || idCard.equals("")) {
			postStatus("message", "证件不能为空");
		} else if (account == null || account.equals("")) {
			postStatus("message", "账号不能为空");
		} else if (password == null || password.equals("")) {
			postStatus("message", "密码不能为空");
		} else {
			sendForgetRequest(name, idCard, account, password);
		}
	}
	
	/**
	 * 显示密码找回对话框
	 */
	public void showForgetPasswordDialog() {
		view = inflater.inflate(R.layout.forgetpassword, null);
		nameField = (EditText)view.findViewById(R.id.forgetpassword_et_name);
		idCardField = (EditText)view.findViewById(R.id.forgetpassword_et_idcard);
		accountField = (EditText)view.findViewById(R.id.forgetpassword_et_account);
		passwordField = (EditText)view.findViewById(R.id.forgetpassword_et_password);
		confirmButton = (Button)view.findViewById(R.id.forgetpassword_btn_confirm);
		confirmButton.setOnClickListener(this);
		returnButton = (Button)view.findViewById(R.id.forgetpassword_btn_return);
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
		// Identity comparison against the buttons bound by the latest showForgetPasswordDialog
		// call.
		if (v == confirmButton) {
			validateAndSubmit();
		} else if (v == returnButton) {
			dialog.dismiss();
			callback.showDialog();
		}
	}
	
	private class ForgetPasswordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each postStatus message holds a single key, so a toast and a state change from one
			// reply arrive as separate messages, in posting order.
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String state = data.getString("state");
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
					// The form is reopened only when a progress dialog already exists.
					if (progressDialog != null) {
						progressDialog.dismiss();
						showForgetPasswordDialog();
					}
				} else if(state.equals("exit")){
					// Closes the form and returns to the login dialog, the same path as the return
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
	 * 设定密码找回数据包信息
	 */
	private class ForgetPasswordCallback implements MessageHandler {
 
		@Override
		public String prepare() {
			return String.valueOf(214);
		}

		@Override
		public void handle(ByteArrayInputStream data) {
			try {
				// Posted before parsing, so the spinner is dismissed even if a read throws.
				postStatus("state", "unlock");
				ExtendedDataInput stream = new ExtendedDataInput(data);
				// The outer byte must be 3 to match the subtype written in the request; any other
				// value ends with no toast.
				switch (stream.readByte()) {
				case 3:
					// Inner status: 0 resets the password and returns to login, 1 reports
					// mismatched details, 2 a missing account; any other value shows nothing.
					switch (stream.readByte()) {
					case 0:
						postStatus("message", "密码重置成功");
						postStatus("state", "exit");
						break;
					case 1:
						postStatus("message", "信息不匹配");
						postStatus("state", "unlock");
						break;
					case 2:
						postStatus("message", "账号不存在");
						postStatus("state", "unlock");
						break;
					}
					break;
				}
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
