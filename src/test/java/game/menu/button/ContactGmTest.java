/*
 * Opens the settings menu's GM button, fills the body field of the Android dialog it shows,
 * presses OK and reads the mail sent as message 134: recipient "Master", the default subject, the
 * body trimmed of spaces, then a short 0. A reply of 1 must show the send-failed text as a toast.
 * The main looper is run idle after the click so the dialog's posted work runs before the mail is
 * awaited.
 */
package game.menu.button;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.engine.GameHarness;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** The settings menu's GM button mails the GM through message 134. */
@RunWith(GameTestRunner.class)
public class ContactGmTest {

	@Test
	public void mailGoesOutWithTheDefaultSubjectAndTheReplyIsToasted() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapCentre((Sprite) GameHarness.find(server.openSettings(0), "GmButton"));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's view is a layout whose second child is the body field; the subject is
			// left empty.
			LinearLayout fields = (LinearLayout) Shadows.shadowOf(dialog).getView();
			((EditText) fields.getChildAt(1)).setText(" lost my sword ");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted to the main thread.
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			DataInputStream mail = server.expect(134);
			assertEquals("Master", mail.readUTF());
			// With no subject typed, the default subject text is sent.
			assertEquals("无主题", mail.readUTF());
			assertEquals("lost my sword", mail.readUTF());
			assertEquals(0, mail.readShort());

			// A reply of 1 is shown as the send-failed toast.
			server.send(134, out -> out.writeByte(1));
			GameHarness.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
