/*
 * Opens the settings menu's gift button, types a code into the Android input dialog and checks
 * message 223 carries it with spaces and dashes removed, " ab-12 " becoming "ab12" in its original
 * case. A reply of 2 then replaces the input with a new dialog whose message says this client
 * version cannot use redeem codes.
 */
package game.menu.button;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.engine.GameHarness;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** The settings menu's gift button asks for a code and sends it as message 223. */
@RunWith(GameTestRunner.class)
public class RedeemCodeTest {

	@Test
	public void codeIsSentWithoutDashesAndAnOutdatedClientIsTold() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapCentre((Sprite) GameHarness.find(server.openSettings(0), "GiftButton"));
			AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) Shadows.shadowOf(input).getView()).setText(" ab-12 ");
			input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted to the main thread before message 223 is awaited.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertEquals("ab12", server.expect(223).readUTF());

			server.send(223, out -> out.writeByte(2));
			// Waits for a dialog other than the input, the one the reply of 2 opens.
			GameHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != input);
			assertEquals("该版本不可使用兑换码\n请至《异世界OL》官网下载最新客户端",
					Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}
}
