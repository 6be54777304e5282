/*
 * Changes the password of an account stored in "accountNormal" through the account page, with a
 * harness in place of the server. Each test stores the account, runs LoginAction on the engine
 * thread to open the page, fills the old, new and repeated password rows through RegisterTest.fill
 * and taps confirm, then answers the request that carries account, old and new password. Reply 0
 * must store the new password and lead to the roles, reply 1 must leave the stored password alone,
 * and reply 2 must delete the stored account.
 */
package app.account.ui;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.account.form.RegisterTest;
import app.engine.GameHarness;
import app.game.GameManager;
import app.game.GatewayTest;
import app.role.action.GameLoginTask;
import app.role.action.LoginAction;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.widget.IntroManager;
import ysj.test.GameTestRunner;

/** Changing the stored account's password on the account page. */
@RunWith(GameTestRunner.class)
public class PasswordTest {

	@Test
	public void theNewPasswordIsSentStoredAndTheRolesShown() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		// connect, unlike the signIn used by RegisterTest, takes no cover; the page here is opened
		// straight from LoginAction.
		try (GameHarness server = GameHarness.connect()) {
			Sprite page = openAccountPage(cover);
			change(page, "secret", "newpass", "newpass");
			// The request holds the account and both passwords but not the repeated one.
			DataInputStream request = server.expect(14);
			assertEquals("player01", request.readUTF());
			assertEquals("secret", request.readUTF());
			assertEquals("newpass", request.readUTF());
			server.send(14, out -> out.writeByte(0));
			// Success is followed by a further request 13 before the roles task shows.
			server.expect(13);
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof GameLoginTask && IntroManager.introLayer != null);
			// The new password is already stored while the notice is still on screen.
			assertEquals("newpass", FileStorage.readUTF("accountNormal", "", 2));
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
		}
	}

	@Test
	public void aWrongOldPasswordKeepsTheAccountAndAnUnknownAccountIsForgotten() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = GameHarness.connect()) {
			Sprite page = openAccountPage(cover);
			change(page, "wrong", "newpass", "newpass");
			server.expect(14);
			server.send(14, out -> out.writeByte(1));
			GameHarness.waitFor(() -> IntroManager.introLayer != null);
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
			assertEquals("secret", FileStorage.readUTF("accountNormal", "", 2));
			// Confirm is tapped again without refilling the form, and this time the reply is 2.
			confirm(page);
			server.expect(14);
			server.send(14, out -> out.writeByte(2));
			GameHarness.waitFor(() -> !FileStorage.exists("accountNormal") && IntroManager.introLayer != null);
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
		}
	}

	/**
	 * Stores an account as a registration does and runs the account button's listener. The button
	 * itself (GameLoginTask, the account page) is left out on a signed-in SDK channel, which the
	 * build's one channel SDK is, so no page of this build shows it.
	 */
	private static Sprite openAccountPage(GameManager cover) throws Exception {
		// Slot 1 holds the account and slot 2 the password, as the register flow writes them.
		FileStorage.writeUTF("accountNormal", "player01", 1);
		FileStorage.writeUTF("accountNormal", "secret", 2);
		// LoginAction runs on the engine thread; onEngine needs a value, hence the null.
		GameHarness.onEngine(() -> {
			new LoginAction(cover).onAction();
			return null;
		});
		GameHarness.waitFor(() -> cover.getActiveScreen() instanceof AccountScreen
				&& GameHarness.onEngine(() -> (Byte) get(cover.getActiveScreen(), "state") == 0));
		return (Sprite) get(cover.getActiveScreen(), "panel");
	}

	private static void change(Sprite page, String old, String fresh, String again) throws Exception {
		// Rows 2, 3 and 4 are the old, new and repeated password.
		Object[] rows = (Object[]) get(page, "inputFields");
		RegisterTest.fill(page, rows[2], old);
		RegisterTest.fill(page, rows[3], fresh);
		RegisterTest.fill(page, rows[4], again);
		confirm(page);
	}

	private static void confirm(Sprite page) throws Exception {
		// Element 0 of the panel's components is the confirm button.
		Sprite button = (Sprite) ((Vector<?>) get(page, "components")).elementAt(0);
		GameHarness.tapCentre(button);
	}
}
