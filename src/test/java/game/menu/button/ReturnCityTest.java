package game.menu.button;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.game.GameManager;
import app.game4.GameMain;
import app.map.BattleScene;
import game.tutorial.FeatureGate;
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
			while (server.rawInput().read() != -1) {
				// frames the client sent before it dropped the link
			}
		}
	}

	private static void enterField(GameHarness server) throws Exception {
		server.enterField();
		closeFieldPopups();
	}

	/** The field's first frame may open the guide and the day's login reward over the scene. */
	private static void closeFieldPopups() throws Exception {
		Field checked = BattleScene.class.getDeclaredField("dailyChecked");
		checked.setAccessible(true);
		Component scene = GameHarness.top();
		GameHarness.waitFor(() -> {
			try {
				return FeatureGate.active && checked.getBoolean(scene);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		GameHarness.onEngine(() -> {
			while (GameHarness.top() != scene) {
				GameMain.removeScreen(GameHarness.top());
			}
			return null;
		});
	}
}
