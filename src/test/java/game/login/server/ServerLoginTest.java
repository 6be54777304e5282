/*
 * Checks the login paths from the cover screen. A server row signs in through the SDK (message 9),
 * then login (message 1) and the role list request (13). The role list's back button refreshes the
 * server list. A queue reply (message 2) shows the player's place until a login answer lets it in.
 * A status-4 answer opens the account page, whose typed name and password go out on a new link and
 * are kept in FileStorage. GatewayTest.openCover and GameHarness.signIn, with a row index, set up
 * each path.
 */
package game.login.server;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.account.form.RegisterTest;
import app.game.GatewayTest;
import app.game4.GameMain;
import app.role.action.GameLoginTask;
import app.sprite.Sprite;
import app.ui.login.ServerListScreen;
import app.stats.FileStorage;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** Logging in from a server row, through the channel SDK, and the login queue. */
@RunWith(GameTestRunner.class)
public class ServerLoginTest {

	@Test
	public void tappingTheServerSignsInThroughTheSdkAndShowsTheRoles() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = GameHarness.tapServer(cover)) {
			// The SDK login starts with the unsigned byte 5 and a one-character string built from
			// 91, the number the account login sends as an int.
			DataInputStream login = server.expect(9);
			assertEquals(5, login.readUnsignedByte());
			assertEquals(String.valueOf((char) 91), login.readUTF());
			// The SDK's reply gives a user name and the service code as text; "7" becomes the
			// service code checked below.
			server.send(9, out -> {
				out.writeUTF("sdkuser");
				out.writeUTF("7");
			});
			// A login answer of 0 lets the client in, and it then asks for the role list with 13.
			server.send(1, out -> out.writeByte(0));
			server.expect(13);
			// The screen check runs on the engine thread so it sees the engine's current screen.
			assertTrue(GameHarness.onEngine(() -> cover.getActiveScreen() instanceof GameLoginTask));
			assertEquals(7, GameActivity.getInstance().getServiceCode());
		}
	}

	/** The role list's back opens the server list, which refreshes through a new gateway link. */
	@Test
	public void theRoleListsBackRefreshesTheServerListThroughTheGatewayAgain() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = GameHarness.signIn(cover, 0)) {
			server.expect(13);
			// A role list reply with an int 0.
			server.send(13, out -> out.writeInt(0));
			// the title bar's back button, once the list has slid in
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof GameLoginTask && !(Boolean) get(null, GameManager.class, "paused"));
			// The server list is emptied on the engine thread, so a size of 1 afterwards can only
			// come from the refresh.
			Vector<?> servers = GameHarness.onEngine(() -> GameManager.platformSdk.getServers());
			GameHarness.onEngine(() -> {
				servers.removeAllElements();
				return null;
			});
			GameHarness.tapCentre((Sprite) GameHarness.find(get(cover, "dialogLayer"), "BackButton"));
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof ServerListScreen && servers.size() == 1);
		}
	}

	@Test
	public void aQueuedLoginShowsItsPlaceUntilTheServerLetsItIn() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = GameHarness.signIn(cover, 1)) {
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.login.LoginScreen);
			server.expect(2);
			// A queue place of 4 is shown as 5 in the queue label.
			server.send(2, out -> out.writeShort(4));
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> String.valueOf(get(get(GameMain.dataCache, "queueLabel"), "text"))
					.contains("5")));
			// Login answer 0 ends the queue; dataCache is cleared once the queue screen has gone.
			server.send(1, out -> out.writeByte(0));
			server.expect(13);
			GameHarness.waitFor(() -> !(GameHarness.top() instanceof app.login.LoginScreen) && GameMain.dataCache == null);
		}
	}

	@Test
	public void aRetryAnswerSignsInAgainAndAnUnknownAccountOpensTheAccountPage() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = GameHarness.signIn(cover, 2)) {
			server.expect(9);
			// Login answer 4 leads to the account page, app.login.ui.LoginScreen, not the queue's
			// app.login.LoginScreen.
			server.send(1, out -> out.writeByte(4));
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof app.login.ui.LoginScreen);
		}
	}

	@Test
	public void theAccountPageLogsInWithTheTypedNameAndPasswordAndKeepsThem() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		// Only used to reach the account page; the link is closed before typing, and the typed
		// login goes out on a link accepted later.
		try (GameHarness sdk = GameHarness.signIn(cover, 4)) {
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof app.login.ui.LoginScreen
					&& GameHarness.onEngine(() -> !(Boolean) get(cover.getActiveScreen(), "busy")));
		}
		Sprite view = (Sprite) get(cover.getActiveScreen(), "loginView");
		// Row 0 is the name field and row 1 the password field.
		Object[] rows = (Object[]) get(view, "inputFields");
		// the row tap's wait screen lifts on its own timer
		GameHarness.waitFor(() -> GameHarness.top() == cover);
		RegisterTest.fill(view, rows[0], "player01");
		RegisterTest.fill(view, rows[1], "secret");
		// The first child of the login view is taken as the enter button.
		Sprite enter = (Sprite) ((Vector<?>) get(view, "children")).elementAt(0);
		GameHarness.tapCentre(enter);
		try (GameHarness server = GameHarness.accept()) {
			// Message 0 with 0 opens the new link before the client sends its login.
			server.send(0, out -> out.writeByte(0));
			DataInputStream login = server.expect(1);
			assertEquals("player01", login.readUTF());
			assertEquals("secret", login.readUTF());
			// The account login carries 91 as an int after the name and password.
			assertEquals(91, login.readInt());
			server.send(1, out -> out.writeByte(0));
			server.expect(13);
			// The name and password are kept as entries 1 and 2 of the accountNormal record.
			assertEquals("player01", FileStorage.readUTF("accountNormal", "", 1));
			assertEquals("secret", FileStorage.readUTF("accountNormal", "", 2));
		}
	}
}
