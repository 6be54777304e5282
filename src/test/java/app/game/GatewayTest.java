/*
 * Tests the cover's startup against files and a server that the harness offers. openCover rebuilds
 * the cover on the engine thread and waits until the platform SDK's server list is loaded. Each
 * test then checks the stored resource files, the server list screen, the gateway connection's
 * port or a notice's position. gatewayFiles is static harness state that a test fills and the
 * After method empties, so offered files never carry over into the next test.
 */
package app.game;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.game4.GameMain;
import app.sprite.ScrollPanel;
import app.ui.login.ServerListScreen;
import game.login.server.ServerEntry;
import net.prinono.ErrorListener;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The cover's gateway link: the resource update, then the server list. */
@RunWith(GameTestRunner.class)
public class GatewayTest {
	@After
	public void offerNothing() {
		GameHarness.gatewayFiles.clear();
	}

	/** Shows the cover as the game's "back to cover" does; a first start runs the update before the list. */
	public static GameManager openCover(boolean firstStart) throws IOException {
		GameHarness.startGame();
		GameManager cover = GameHarness.onEngine(() -> {
			// Replacing everything with an empty component first clears the stack before the new
			// manager is created.
			GameMain.replaceAll(new Component() {});
			// started is static: false makes the new manager run the update as on a first start,
			// and true skips straight to the list.
			GameManager.started = !firstStart;
			GameManager manager = new GameManager();
			GameMain.replaceAll(manager);
			return manager;
		});
		// The cover counts as shown only once the SDK exists and its server list has loaded, so
		// callers can tap it at once.
		GameHarness.waitFor(() -> GameManager.platformSdk != null && GameManager.platformSdk.serverList.isLoaded());
		return cover;
	}

	@Test
	public void aStoredFileIsFetchedAgainOnlyWhenItsVersionChanged() throws Exception {
		GameHarness.startGame();
		File dir = GameActivity.instance.getFilesDir();
		// The config gives kept.dat version 1 and old.dat version 0, with CRLF line ends; both
		// stored files start as the single byte 9.
		Files.write(new File(dir, "_config.txt").toPath(), "kept.dat=1\r\nold.dat=0\r\n".getBytes());
		Files.write(new File(dir, "kept.dat").toPath(), new byte[] { 9 });
		Files.write(new File(dir, "old.dat").toPath(), new byte[] { 9 });
		// Both files are offered as byte 5. Afterwards old.dat holds 5 and version 1 in the
		// config, while kept.dat, already at version 1, keeps its 9.
		GameHarness.gatewayFiles.put("kept.dat", new byte[] { 5 });
		GameHarness.gatewayFiles.put("old.dat", new byte[] { 5 });
		openCover(true);
		assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(new File(dir, "kept.dat").toPath()));
		assertArrayEquals(new byte[] { 5 }, Files.readAllBytes(new File(dir, "old.dat").toPath()));
		assertTrue(config().contains("old.dat=1"));
	}

	@Test
	public void tappingTheCoverOpensTheServerListWithTheListedServer() throws Exception {
		GameManager cover = openCover(false);
		// With started set, the update is skipped, so a tap on the cover goes straight to the
		// server list.
		GameHarness.tap(480, 300);
		GameHarness.waitFor(() -> cover.getActiveScreen() instanceof ServerListScreen);
		// The row is read inside onEngine, so the list is not read while the engine thread changes
		// it.
		ServerEntry row = GameHarness.onEngine(() -> (ServerEntry) ((ScrollPanel) get(get(cover.getActiveScreen(), "infoPanel"),
				"itemList")).getItem(0));
		// The row's name is polled until it reads Local, since the row can show before its name is
		// filled in.
		GameHarness.waitFor(() -> "Local".equals(GameHarness.onEngine(() -> get(row, "serverName"))));
		assertEquals("正常", get(row, "stateText"));
	}

	@Test
	public void aFailedGatewayLinkIsRetriedOnTheSetPort() throws Exception {
		openCover(false);
		// the link could not be opened, as with the gateway down: the listener turns to the next address
		GameHarness.onEngine(() -> {
			((ErrorListener) get(GameManager.platformSdk.connection, "listener")).onError(new ConnectException("refused"));
			return null;
		});
		// A fresh cover opens the link again; its port must equal the ysj.sdk.port system
		// property.
		openCover(false);
		assertEquals(System.getProperty("ysj.sdk.port"), get(GameManager.platformSdk.connection, "port"));
	}

	@Test
	public void anOverflowNoticeSlidesToTheMiddleOfTheScreen() throws Exception {
		openCover(false);
		app.screen.GameScreen notice = GameHarness.show(new app.screen.GameScreen("连接溢出"));
		app.sprite.Sprite frame = (app.sprite.Sprite) get(notice, "frame");
		// Centred means left equals (screenWidth - width) >> 1; for example, a 400-wide frame on
		// an 800-wide screen must reach left 200. The left edge is polled because the frame slides
		// there over several frames.
		GameHarness.waitFor(() -> frame.getLeft() == (app.engine.GameCanvas.screenWidth - frame.getWidth()) >> 1);
	}

	private static String config() throws IOException {
		// Decoded with the platform default charset; the lines checked are plain ASCII.
		return new String(Files.readAllBytes(new File(GameActivity.instance.getFilesDir(), "_config.txt").toPath()));
	}
}
