package game.menu.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import game.tutorial.FeatureGate;
import game.tutorial.GuideIntro;
import game.ui.toolbar.BackTownButton;
import ysj.test.GameTestRunner;

/** J74: back to town from the toolbar (message 206), and back to the title from the settings menu. */
@RunWith(GameTestRunner.class)
public class ReturnCityTest {

	@Test
	public void backTownIsSentOnceConfirmed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			enterField(server);
			LogoutConfirmDialog dialog = GameHarness.onEngine(() -> {
				new BackTownButton().onClaim();
				return (LogoutConfirmDialog) GameHarness.top();
			});
			GameHarness.onEngine(() -> {
				dialog.getRight();
				return null;
			});
			server.expect(206);
			assertTrue(GameHarness.top() instanceof BattleScene);
		}
	}

	@Test
	public void confirmedMainMenuLeavesTheFieldAndTheServerForTheFrontEnd() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			enterField(server);
			ExitConfirmDialog dialog = GameHarness.onEngine(() -> {
				new MainMenuButton(0, 0, 6).activate();
				return (ExitConfirmDialog) GameHarness.top();
			});
			GameHarness.onEngine(() -> {
				dialog.getRight();
				return null;
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof GameManager);
			assertEquals(-1, server.rawInput().read());
		}
	}

	private static void enterField(GameHarness server) throws Exception {
		server.enterField();
		GameHarness.waitFor(() -> FeatureGate.active);
		GameHarness.onEngine(() -> GameMain.removeScreen(GameHarness.top() instanceof GuideIntro ? GameHarness.top() : null));
	}
}
