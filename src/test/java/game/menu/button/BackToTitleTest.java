package game.menu.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.game4.GameMain;
import ysj.test.GameTestRunner;

/** J74: the settings menu's main-menu button leaves the game server for the title flow. */
@RunWith(GameTestRunner.class)
public class BackToTitleTest {

	@Test
	public void confirmedMainMenuDropsTheServerAndRestartsTheFrontEnd() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			GameHarness.onEngine(() -> {
				new MainMenuButton(0, 0, 6).activate();
				return null;
			});
			ExitConfirmDialog dialog = (ExitConfirmDialog) GameHarness.top();
			GameHarness.onEngine(() -> {
				dialog.getRight();
				return null;
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof GameManager);
			assertNull(GameMain.screenFont);
			assertEquals(-1, server.rawInput().read());
		}
	}
}
