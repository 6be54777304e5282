/*
 * Drives the field HUD's paged menu and then the settings window through the harness server. The
 * first menu item is tapped only once the menu's mode reads 0. The test then waits for mode 0 with
 * paging off before it opens the settings with flags 20, which sets bits 4 and 2.
 */
package app.ui.equip;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.ui.menu.PagedMenu;
import ysj.test.GameTestRunner;

/**
 * The HUD menu folds away and unfolds again; its config button opens the settings menu,
 * which loads the player's flags from message 71 and saves a changed toggle.
 */
@RunWith(GameTestRunner.class)
public class SettingsTest {

	@Test
	public void foldedHudMenuOpensTheSettingsWhichSaveAToggledTrade() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			PagedMenu hudMenu = ((BattleScene) GameHarness.closeFieldPopups()).hud.header;
			GameHarness.waitFor(() -> (Byte) GameHarness.get(hudMenu, "mode") == 0);
			GameHarness.tapCentre((Sprite) ((Vector<?>) GameHarness.get(hudMenu, "items")).firstElement());
			GameHarness.waitFor(() -> (Byte) GameHarness.get(hudMenu, "mode") == 0 && !(Boolean) GameHarness.get(hudMenu, "usePaging"));

			ItemWindow window = server.openSettings(1 << 4 | 1 << 2);
			GameHarness.tapCentre((Sprite) GameHarness.find(window, "TradeToggle"));
			assertEquals("交易关闭", GameHarness.lastNotice());
			GameHarness.tapCentre((Sprite) GameHarness.find(window, "SettingsCloseButton"));
			// Closing sends the op-71 save: byte 1, then the flags with bit 4 cleared by the trade
			// toggle (20 becomes 4). A reply byte of 1 lets the window close back to the battle
			// scene.
			DataInputStream save = server.expect(71);
			assertEquals(1, save.readByte());
			assertEquals(1 << 2, save.readInt());
			server.send(71, out -> out.writeByte(1));
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScene);
		}
	}
}
