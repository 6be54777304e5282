/*
 * Drives the register form on a cover that a refused sign-in sent back to the login page, with a
 * harness standing in for the server. Each field is filled by tapping its row and typing into the
 * activity's input line, then the register button is tapped and the test answers the requests in
 * the order the form sends them: the name alone first, the name and password after a free-name
 * reply. Success must end on the login page with the account stored in "accountNormal" slots 1 and
 * 2; the second test covers a confirmation mismatch and a taken name.
 */
package app.account.form;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.dy.ysjol.yijie.R;

import app.engine.GameHarness;
import app.game.GameManager;
import app.game.GatewayTest;
import app.login.ui.LoginScreen;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.widget.IntroManager;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** Registering an account from the account page that a login refused by the server opens. */
@RunWith(GameTestRunner.class)
public class RegisterTest {

	@Test
	public void aFreeNameIsRegisteredStoredAndTheLoginPageShown() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		// The harness is closed by try-with-resources even when an assertion fails.
		try (GameHarness server = GameHarness.signIn(cover, 4)) {
			RegisterScene scene = openRegister(cover);
			fill(scene, 1, "player01");
			fill(scene, 2, "secret");
			fill(scene, 3, "secret");
			tapRegister(scene);
			// The first request carries only the name; answering 0 is what lets the form go on to
			// the register request.
			assertEquals("player01", server.expect(6).readUTF());
			server.send(6, out -> out.writeByte(0));
			DataInputStream register = server.expect(5);
			assertEquals("player01", register.readUTF());
			assertEquals("secret", register.readUTF());
			server.send(5, out -> out.writeByte(0));
			// The stored account is checked only after the login page is back.
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof LoginScreen);
			assertEquals("player01", FileStorage.readUTF("accountNormal", "", 1));
			assertEquals("secret", FileStorage.readUTF("accountNormal", "", 2));
		}
	}

	@Test
	public void mismatchedPasswordsAreRefusedAndATakenNameIsCleared() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = GameHarness.signIn(cover, 4)) {
			RegisterScene scene = openRegister(cover);
			fill(scene, 1, "player02");
			fill(scene, 2, "secret");
			// The confirmation differs only in letter case, so the form's comparison has to be
			// case-sensitive to refuse it.
			fill(scene, 3, "secreT");
			tapRegister(scene);
			// The notice appears and then closes without a tap; the form is refilled only after it
			// has gone.
			GameHarness.waitFor(() -> IntroManager.introLayer != null);
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
			fill(scene, 3, "secret");
			tapRegister(scene);
			// The corrected form sends the name check, and this time the reply is 1.
			assertEquals("player02", server.expect(6).readUTF());
			server.send(6, out -> out.writeByte(1));
			GameHarness.waitFor(() -> IntroManager.introLayer != null);
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
			AccountData data = (AccountData) get(get(scene, "panel"), "accountData");
			// After that reply the account field on the form is cleared.
			assertEquals("", data.getAccount());
		}
	}

	/** Waits for the account page that the refused login opened, and taps its register button. */
	private static RegisterScene openRegister(GameManager cover) throws Exception {
		// The busy flag is read through onEngine so it is read on the engine's thread, like every
		// other game field here.
		GameHarness.waitFor(() -> cover.getActiveScreen() instanceof LoginScreen
				&& GameHarness.onEngine(() -> !(Boolean) get(cover.getActiveScreen(), "busy")));
		LoginScreen page = (LoginScreen) cover.getActiveScreen();
		// the row tap's wait screen lifts on its own timer
		GameHarness.waitFor(() -> GameHarness.top() == cover);
		Sprite view = (Sprite) get(page, "loginView");
		// Child 1 of the login view is the register button; it is fetched on the engine thread and
		// then tapped at its centre.
		GameHarness.tapCentre(GameHarness.onEngine(() -> (Sprite) ((Vector<?>) get(view, "children")).elementAt(1)));
		// The helper returns only once the register page is active and its state byte reads 0.
		GameHarness.waitFor(() -> cover.getActiveScreen() instanceof RegisterScene
				&& GameHarness.onEngine(() -> (Byte) get(cover.getActiveScreen(), "state") == 0));
		return (RegisterScene) cover.getActiveScreen();
	}

	/** Taps a field of the form (1 account, 2 password, 3 confirmation) and types into the input line. */
	private static void fill(RegisterScene scene, int index, String text) throws Exception {
		Sprite page = (Sprite) get(scene, "panel");
		// The fields array is indexed 1 to 3 as listed above; these tests never use index 0.
		fill(page, ((Object[]) get(page, "fields"))[index], text);
	}

	/** Taps a text row of an account panel and types into the input line that opens. */
	public static void fill(Sprite page, Object row, String text) throws Exception {
		// The tap lands 160 pixels right and 18 down from the row's corner, so a page at left 100
		// with a row at left 20 is tapped at x 280.
		GameHarness.tap(page.getLeft() + (Integer) get(row, "left") + 160, page.getTop() + (Integer) get(row, "top") + 18);
		// The input line is the layout's EditText; setting the text and firing IME_ACTION_DONE
		// commits it as the keyboard's Done key would.
		EditText edit = GameActivity.instance.findViewById(R.id.loginEditText);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void tapRegister(RegisterScene scene) throws Exception {
		Sprite page = (Sprite) get(scene, "panel");
		// Element 0 of the panel's controls is the register button.
		Sprite button = (Sprite) ((Vector<?>) get(page, "controls")).elementAt(0);
		GameHarness.tapCentre(button);
	}
}
