/*
 * Enters the field against the scripted server, sets the player's VIP level on the engine thread
 * and taps the HUD's VIP item. The client must then send op 204 with byte 1. Tapping the list's
 * first button must bring up the management panel and an op 172 request.
 */
package game.shop;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import app.topmenu.VipFunctionMenuItem;
import d.l.management.ManagementPanel;
import ysj.test.GameTestRunner;

/** The VIP function list's bank button, from the top menu's VIP button, opens the bank for an idle player. */
@RunWith(GameTestRunner.class)
public class VipBankTest {

	@Test
	public void bankButtonOfTheVipListOpensTheBank() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// VIP level 1, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.vip = 1);
			ShopScreen list = (ShopScreen) GameHarness.tapHud(VipFunctionMenuItem.class);
			assertEquals(1, server.expect(204).readByte());
			// The buttons come from the screen's private items field by reflection. The first
			// element is taken as the bank button, so the test depends on the list's order.
			Vector<?> buttons = (Vector<?>) get(list, "items");
			GameHarness.tapCentre((Sprite) buttons.firstElement());
			GameHarness.waitFor(() -> GameHarness.top() instanceof ManagementPanel);
			server.expect(172);
		}
	}
}
