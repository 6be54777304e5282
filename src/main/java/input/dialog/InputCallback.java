/*
 * Receives the edit field when the user confirms, so callers read its text.
 */
package input.dialog;

import android.widget.EditText;

public interface InputCallback
{
	public void onInput(EditText editText);
}
