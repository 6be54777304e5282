/*
 * Shows a text input over the game activity in one of two forms and passes the edit field to an
 * InputCallback when the user confirms. Three constructors build an AlertDialog around a new
 * single-line EditText and keep the shown dialog so setCancelable can act on it. The other two
 * inflate a caller-given layout into the activity, find the field by ID and attach an
 * EditorKeyListener, leaving alertDialog null. Every form caps input length with a LengthFilter,
 * and the callback gets the EditText itself, so it reads the text at confirm time.
 */
package input.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game4.GameMain;

import ysj.main.GameActivity;

public class InputDialog
{
	//EditText主要用于xml
	private EditText editText;

	// The AlertDialog variants keep the shown dialog here; the inflated-layout variant has none.
	private android.app.AlertDialog alertDialog;
	
	//构造一个输入框,xml,可设置输入布局的style
	public InputDialog(String hint, int layoutID, int editTextID, int limitLength, final InputCallback callback)
	{
		// The inflated-layout form with no starting text.
		this(null, hint, layoutID, editTextID, limitLength, callback);
	}
	
	//构造一个输入框,AlertDialog,无法设置输入布局style
	public InputDialog(String title, int limitLength, final InputCallback callback)
	{
		// Built on the activity context. The dialog is shown at the end of the constructor, so
		// setCancelable and setSingleLine act on a dialog that is already visible.
		editText = new EditText(GameActivity.instance);
	
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GameActivity.instance);
		// When the resource loader exists, the title and both button labels go through
		// convertString; otherwise the given strings are shown as they are.
		if(GameMain.resourceLoader != null)
		{
			builder.setTitle(GameMain.resourceLoader.convertString(title));
			builder.setPositiveButton(GameMain.resourceLoader.convertString("确定"), new ConfirmListener(editText, limitLength, callback));
			// The close button adds no action of its own; AlertDialog dismisses itself after any
			// button click.
			builder.setNegativeButton(GameMain.resourceLoader.convertString("关闭"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		else
		{
			builder.setTitle(title);
			builder.setPositiveButton("确定", new ConfirmListener(editText, limitLength, callback));
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		
		editText.setSingleLine();
		// Limits typed or pasted text to limitLength characters.
		editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(limitLength) });
		builder.setView(editText);
		alertDialog = builder.show();	
	}

	public InputDialog(String title, int limitLength, final InputCallback callback,
			DialogInterface.OnCancelListener onCancelListener, DialogInterface.OnClickListener onClickListener)
	{
		// Same as the three-argument AlertDialog form, except that the close button runs the
		// caller's listener and cancelling runs onCancelListener.
		editText = new EditText(GameActivity.instance);
	
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GameActivity.instance);
		if(GameMain.resourceLoader != null)
		{
			builder.setTitle(GameMain.resourceLoader.convertString(title));
			builder.setPositiveButton(GameMain.resourceLoader.convertString("确定"), new ConfirmListener(editText, limitLength, callback));
			builder.setNegativeButton(GameMain.resourceLoader.convertString("关闭"), onClickListener);
		}
		else
		{
			builder.setTitle(title);
			builder.setPositiveButton("确定", new ConfirmListener(editText, limitLength, callback));
			builder.setNegativeButton("关闭", onClickListener);
		}
		
		
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(limitLength) });
		// Cancel fires on back or an outside tap, not on the close button, which goes through
		// onClickListener instead.
		builder.setOnCancelListener(onCancelListener);
		builder.setView(editText);
		alertDialog = builder.show();
	}
	
	//构造一个输入框,xml,可设置输入布局的style
	public InputDialog(final String oldContent, String hint, int layoutID, int editTextID, int limitLength, final InputCallback callback)
	{	
		// removeView runs here before addView, and again after each confirm or back key in
		// EditorKeyListener, so every shown layout is paired with one removal.
		GameActivity.removeView();
		
		// The layout's root must be a LinearLayout, or this cast throws.
		LinearLayout parentLayout = (LinearLayout)GameActivity.instance.getLayoutInflater().inflate(layoutID, null);
		GameActivity.addView(parentLayout);
		// Looked up through the activity rather than the inflated layout, so editTextID must
		// resolve after addView has attached the layout.
		editText = (EditText)GameActivity.instance.findViewById(editTextID);
		
		// A null oldContent leaves the field empty, so the hint shows.
		if(oldContent != null)
			editText.setText(oldContent);
		
		editText.setFocusable(true); 
		editText.setFocusableInTouchMode(true); 
		// Focus is taken before showSoftInput, so the keyboard opens on this field.
		editText.requestFocus();
		editText.setHint(hint);
		editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(limitLength) });
		// Makes the keyboard's action key report DONE, which EditorKeyListener treats as confirm.
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		InputMethodManager inputManager = (InputMethodManager)GameActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
		
		EditorKeyListener listener = new EditorKeyListener(editText, callback);
		editText.setOnEditorActionListener(listener);
		editText.setOnKeyListener(listener);
	}
	
	//构造一个输入框,AlertDialog,无法设置输入布局style
	public InputDialog(String oldContent, String title, int limitLength, final InputCallback callback)
	{
		editText = new EditText(GameActivity.instance);
		// Set before the length filter below, so this starting text is not trimmed by it.
		if(oldContent != null)
			editText.setText(oldContent);
		
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GameActivity.instance);
		if(GameMain.resourceLoader != null)
		{
			builder.setTitle(GameMain.resourceLoader.convertString(title));
			builder.setPositiveButton(GameMain.resourceLoader.convertString("确定"), new ConfirmListener(editText, limitLength, callback));
			builder.setNegativeButton(GameMain.resourceLoader.convertString("关闭"), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		else
		{
			builder.setTitle(title);
			builder.setPositiveButton("确定", new ConfirmListener(editText, limitLength, callback));
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(limitLength) });
		builder.setView(editText);
		alertDialog = builder.show();	
	}

	public void setSingleLine(boolean b)
	{
		// Applies to the field in every form; in the layout form it overrides what the layout set.
		editText.setSingleLine(b);
	}

	/**
	 * Whether back or an outside tap may dismiss the dialog; false leaves only its own buttons.
	 */
	public void setCancelable(boolean b)
	{
		if (alertDialog != null)
			alertDialog.setCancelable(b);
	}
	
	/**
	 * Used only by the inflated-layout form. DONE or Enter passes the field to the callback and
	 * then takes the layout down, while back only takes it down.
	 */
	private class EditorKeyListener implements View.OnKeyListener, TextView.OnEditorActionListener
	{
		private EditText editText;
		private InputCallback callback;
		
		public EditorKeyListener(EditText editText, InputCallback callback)
		{
			this.editText = editText;
			this.callback = callback;
		}

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				callback.onInput(editText);
				GameActivity.removeView();
			}
			// Returns false, so the editor's default action handling still runs.
			return false;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == android.view.KeyEvent.KEYCODE_ENTER)
			{
				callback.onInput(editText);
				GameActivity.removeView();
			}
			else if(keyCode == android.view.KeyEvent.KEYCODE_BACK)//返回键,隐藏编辑框
			{
				GameActivity.removeView();
			}
			// Returns false, leaving the key event to other handlers, so ordinary keys still reach
			// the field.
			return false;
		}
	}
	
	/**
	 * The OK handler for every AlertDialog form. It passes the field itself, so the callback reads
	 * the text at click time.
	 */
	private class ConfirmListener implements DialogInterface.OnClickListener
	{
		private EditText editText;
		private InputCallback callback;
		
		public ConfirmListener(EditText editText, int limitLength, InputCallback callback)
		{
			this.editText = editText;
			this.callback = callback;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			callback.onInput(editText);
		}
	};
}
