/*
 * Checks three ways out of the field. The toolbar's back-town button, once confirmed, sends 206;
 * the map and the position the server answers with put the player on the town's gate. The settings
 * menu's main-menu button leaves the field for the cover screen, clears the player and drops the
 * link. The settings menu's return-city button shows its confirmation above the menu, drawn the
 * same as when drawn alone, and sends 206 on confirm. getRight is called on the engine thread to
 * confirm the dialogs.
 */
package game.menu.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import android.graphics.Bitmap;
import app.character.dialog.ConfirmDialog;
import app.engine.Component;
import app.engine.GameCanvas;
import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.game.GameManager;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.ui.toolbar.BackTownButton;
import javax.graphics.Graphics;
import ysj.test.GameTestRunner;

/** Back to town from the toolbar and from the settings menu (message 206), and back to the title from the settings menu. */
@RunWith(GameTestRunner.class)
public class ReturnCityTest {

	@Test
	public void confirmedBackTownPutsThePlayerWhereTheServerSaysTheTownIs() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			LogoutConfirmDialog dialog = (LogoutConfirmDialog) GameHarness.tapHud(BackTownButton.class);
			GameHarness.onEngine(() -> {
				// getRight confirms the dialog, as the request 206 that follows shows.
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
			// After the map data the client asks 23 for the player's place.
			server.awaitRequest(23);
			server.send(23, out -> {
				out.writeInt(1);
				out.write(new byte[] { 20, 20, 1, 0, 0 });
				out.writeLong(-1);
			});
			// The player stands on the gate tile 20,20 the reply gave.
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
			// Reads the link until end of stream, which comes only once the client has closed it.
			while (server.rawInput().read() != -1) {
				// frames the client sent before it dropped the link
			}
			// the game's state is reset and the cover replaced the field
			assertNull(BattleScene.player);
			assertNull(GameHarness.stackScreen(BattleScene.class));
		}
	}

	@Test
	public void returnCityFromTheSettingsMenuAsksAboveTheMenuAndLogsOut() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			app.ui.equip.ItemWindow settings = server.openSettings(0);
			GameHarness.tapCentre((Sprite) GameHarness.find(settings, "ReturnCityButton"));
			Component dialog = GameHarness.top();
			// The confirm button is a field declared on ConfirmDialog, so the class is given to
			// the lookup.
			Sprite confirm = (Sprite) GameHarness.get(GameHarness.get(dialog, "panel2"), ConfirmDialog.class, "confirmButton");
			// the confirm button's upper part (above the menu's bottom page) looks the same on the
			// game's screen as in the dialog drawn alone
			int[] shownAndAlone = GameHarness.onEngine(() -> {
				// A point 3 pixels below the button's top edge, in its horizontal middle, the part
				// that sits above the menu's bottom page.
				int x = (confirm.getLeft() + confirm.getRight()) / 2;
				int y = confirm.getTop() + 3;
				// The whole screen stack, menu included, painted into an off-screen ARGB bitmap.
				Graphics screen = new Graphics(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
				((ScreenStack) GameHarness.screen()).paint(screen);
				Graphics alone = new Graphics(GameCanvas.screenWidth, GameCanvas.screenHeight, Bitmap.Config.ARGB_8888);
				dialog.draw(alone);
				return new int[] { screen.getBitmap().getPixel(x, y), alone.getBitmap().getPixel(x, y) };
			});
			// Compared as hex text so a failure shows both colours.
			assertEquals(Integer.toHexString(shownAndAlone[1]), Integer.toHexString(shownAndAlone[0]));
			GameHarness.tapCentre(confirm);
			server.expect(206);
		}
	}
}
