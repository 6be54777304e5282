/*
 * Android activity that builds its form in code: a title, text fields pre-filled from AccountInfo,
 * an ID-type spinner and submit and cancel buttons, all inside a ScrollView. submit requires a
 * non-empty name and ID number, copies every trimmed field into the AccountInfo singleton, sets
 * needSubmit and closes. cancel closes without changing anything. The static flags last for the
 * whole process and are shared with the code that opens the form and sends it.
 */
package ysj.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 实名认证: the real-name form. BattleScene opens it once per run and RegisterDialog after a new
 * account. Submitting fills AccountInfo and sets needSubmit, so LoginDialog sends it (msg 214)
 * after the next login; the server's answer sets certified.
 */
public class CertificationActivity extends Activity {
	/** Opened already in this run. */
	public static boolean shown;
	/** The server reported the account as certified. */
	public static boolean certified;
	/** AccountInfo holds data that is still to be sent. */
	public static boolean needSubmit;

	/**
	 * The order matters: the spinner position is stored as AccountInfo.idType, so index 0 always
	 * means the first entry.
	 */
	private static final String[] ID_TYPES = { "身份证", "护照", "港澳通行证", "台胞证" };

	private EditText userName;
	private EditText realName;
	private EditText idNumber;
	private EditText phone;
	private EditText address;
	private Spinner idType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An account already certified closes at once and never sees the form.
		if (certified) {
			finish();
			return;
		}
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("实名认证");
		title.setTextSize(20);
		form.addView(title);
		AccountInfo info = AccountInfo.getInstance();
		userName = addField(form, "账号", info.userName, InputType.TYPE_CLASS_TEXT);
		realName = addField(form, "真实姓名", info.realName, InputType.TYPE_CLASS_TEXT);
		idType = new Spinner(this);
		idType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ID_TYPES));
		// Restores the previously chosen type from the stored index.
		idType.setSelection(info.idType);
		form.addView(idType);
		idNumber = addField(form, "证件号码", info.idNumber, InputType.TYPE_CLASS_TEXT);
		phone = addField(form, "手机号码", info.phone, InputType.TYPE_CLASS_PHONE);
		address = addField(form, "地址", info.address, InputType.TYPE_CLASS_TEXT);

		LinearLayout buttons = new LinearLayout(this);
		Button submit = new Button(this);
		submit.setText("提交");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves AccountInfo and needSubmit as they were.
				finish();
			}
		});
		buttons.addView(submit);
		buttons.addView(cancel);
		form.addView(buttons);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(form);
		// The ScrollView keeps every field and both buttons reachable when the form is taller than
		// the screen.
		setContentView(scroll);
	}

	/**
	 * Adds a single-line field that uses the label as its hint, and returns it so submit can read
	 * it later.
	 */
	private EditText addField(LinearLayout form, String hint, String value, int inputType) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setSingleLine();
		field.setInputType(inputType);
		field.setText(value);
		form.addView(field);
		return field;
	}

	private void submit() {
		String name = realName.getText().toString().trim();
		String number = idNumber.getText().toString().trim();
		// Only the real name and ID number are required; the other fields may be empty.
		if (name.length() == 0 || number.length() == 0) {
			Toast.makeText(this, "请填写真实姓名和证件号码", Toast.LENGTH_SHORT).show();
			return;
		}
		AccountInfo info = AccountInfo.getInstance();
		info.userName = userName.getText().toString().trim();
		info.realName = name;
		info.idNumber = number;
		info.phone = phone.getText().toString().trim();
		// Stored as the spinner's index into ID_TYPES.
		info.idType = (byte) idType.getSelectedItemPosition();
		info.address = address.getText().toString().trim();
		// Set only after every field has been copied; nothing in this class clears it.
		needSubmit = true;
		finish();
	}
}
