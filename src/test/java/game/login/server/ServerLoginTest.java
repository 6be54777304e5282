package game.login.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.account.form.RegisterTest;
import app.game.GatewayTest;
import app.game4.GameMain;
import app.role.action.GameLoginTask;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.stats.FileStorage;
import app.ui.login.ServerListScreen;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J04: logging in from a server row, through the channel SDK, and the login queue. */
@RunWith(GameTestRunner.class)
public class ServerLoginTest {

	@Test
	public void tappingTheServerSignsInThroughTheSdkAndShowsTheRoles() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = tapServer(cover)) {
			DataInputStream login = server.expect(9);
			assertEquals(5, login.readUnsignedByte());
			assertEquals(String.valueOf((char) 91), login.readUTF());
			server.send(9, out -> {
				out.writeUTF("sdkuser");
				out.writeUTF("7");
			});
			server.send(1, out -> out.writeByte(0));
			server.expect(13);
			assertTrue(GameHarness.onEngine(() -> cover.getActiveScreen() instanceof GameLoginTask));
			assertEquals(7, GameActivity.getInstance().getServiceCode());
		}
	}

	@Test
	public void aQueuedLoginShowsItsPlaceUntilTheServerLetsItIn() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = tapServer(cover)) {
			server.expect(9);
			server.send(1, out -> out.writeByte(1));
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.login.LoginScreen);
			server.expect(2);
			server.send(2, out -> out.writeShort(4));
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> String.valueOf(field(field(GameMain.dataCache, "queueLabel"), "text"))
					.contains("5")));
			server.send(1, out -> out.writeByte(0));
			server.expect(13);
			GameHarness.waitFor(() -> !(GameHarness.top() instanceof app.login.LoginScreen) && GameMain.dataCache == null);
		}
	}

	@Test
	public void aRetryAnswerSignsInAgainAndAnUnknownAccountOpensTheAccountPage() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness server = tapServer(cover)) {
			server.expect(9);
			server.send(1, out -> out.writeByte(2));
			server.expect(9);
			server.send(1, out -> out.writeByte(4));
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof app.login.ui.LoginScreen);
		}
	}

	@Test
	public void theAccountPageLogsInWithTheTypedNameAndPasswordAndKeepsThem() throws Exception {
		GameManager cover = GatewayTest.openCover(false);
		try (GameHarness sdk = tapServer(cover)) {
			sdk.expect(9);
			sdk.send(1, out -> out.writeByte(4));
			GameHarness.waitFor(() -> cover.getActiveScreen() instanceof app.login.ui.LoginScreen
					&& GameHarness.onEngine(() -> !(Boolean) field(cover.getActiveScreen(), "busy")));
		}
		Sprite view = (Sprite) field(cover.getActiveScreen(), "loginView");
		Object[] rows = (Object[]) field(view, "inputFields");
		// the row tap's wait screen lifts on its own timer
		GameHarness.waitFor(() -> GameHarness.top() == cover);
		RegisterTest.fill(view, rows[0], "player01");
		RegisterTest.fill(view, rows[1], "secret");
		Sprite enter = (Sprite) ((Vector<?>) field(view, "children")).elementAt(0);
		GameHarness.tap(enter.getLeft() + enter.getWidth() / 2, enter.getTop() + enter.getHeight() / 2);
		try (GameHarness server = GameHarness.accept()) {
			server.send(0, out -> out.writeByte(0));
			DataInputStream login = server.expect(1);
			assertEquals("player01", login.readUTF());
			assertEquals("secret", login.readUTF());
			assertEquals(91, login.readInt());
			server.send(1, out -> out.writeByte(0));
			server.expect(13);
			assertEquals("player01", FileStorage.readUTF("accountNormal", "", 1));
			assertEquals("secret", FileStorage.readUTF("accountNormal", "", 2));
		}
	}

	/** Opens the server list from the cover, taps the listed server and takes the link it opens. */
	private static GameHarness tapServer(GameManager cover) throws Exception {
		GameHarness.tap(480, 300);
		GameHarness.waitFor(() -> cover.getActiveScreen() instanceof ServerListScreen
				&& GameHarness.onEngine(() -> (Boolean) field(cover.getActiveScreen(), "finished")));
		ServerEntry row = GameHarness.onEngine(() -> (ServerEntry) ((ScrollPanel) field(field(cover.getActiveScreen(), "infoPanel"),
				"itemList")).getItem(0));
		GameHarness.waitFor(() -> GameHarness.onEngine(() -> field(row, "password") != null));
		GameManager.setName("");
		GameHarness.tap(row.getLeft() + row.getWidth() / 2, row.getTop() + row.getHeight() / 2);
		// the channel SDK's sign-in names the account
		GameHarness.waitFor(() -> GameManager.getName() != null && !GameManager.getName().isEmpty());
		GameHarness server = GameHarness.accept();
		server.send(0, out -> out.writeByte(0));
		return server;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
