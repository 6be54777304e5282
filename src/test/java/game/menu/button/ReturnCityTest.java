package game.menu.button;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.ui.toolbar.BackTownButton;
import ysj.test.GameTestRunner;

/** J74: back to town from the toolbar (message 206), and back to the title from the settings menu. */
@RunWith(GameTestRunner.class)
public class ReturnCityTest {

	@Test
	public void confirmedBackTownPutsThePlayerWhereTheServerSaysTheTownIs() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			LogoutConfirmDialog dialog = (LogoutConfirmDialog) GameHarness.tapHud(BackTownButton.class);
			GameHarness.onEngine(() -> {
				dialog.getRight();
				return null;
			});
			server.expect(206);
			// the town is map 1 too, its gate on tile 20,20
			server.send(27, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			server.awaitRequest(23);
			server.send(23, out -> {
				out.writeInt(1);
				out.write(new byte[] { 20, 20, 1, 0, 0 });
				out.writeLong(-1);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScene && BattleScene.player.tileX == 20 && BattleScene.player.tileY == 20);
		}
	}

	@Test
	public void confirmedMainMenuLeavesTheFieldAndTheServerForTheFrontEnd() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			app.ui.equip.ItemWindow settings = server.openSettings(0);
			GameHarness.tapCentre((Sprite) GameHarness.find(settings, "MainMenuButton"));
			ExitConfirmDialog dialog = (ExitConfirmDialog) GameHarness.top();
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
}
