/*
 * Tests the team arena scene against a harness playing the server. open enters the field at a
 * given level, taps the arena bar overlay and returns the MainScene. At level 10 the scene asks
 * message 238 for the arena state (sub-command 1), then for team list page 0 (sub-command 0). At
 * level 9 no list loads and a locked notice shows. The third test opens the scene's shop directly,
 * answers its goods on message 109, buys six of one item and checks that the shop's points fall by
 * the whole price.
 */
package app.shop.tournament;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.team.TeamScreen;
import ysj.test.GameTestRunner;

/** The team arena, tapped on the field's arena bar: open hours, the team list, and its level gate. */
@RunWith(GameTestRunner.class)
public class ArenaTest {

	@Test
	public void openArenaListsTheTeams() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			MainScene arena = open(server, 10);
			DataInputStream state = server.expect(238);
			assertEquals(1, state.readByte());
			server.send(238, out -> {
				out.writeByte(0);
				out.writeByte(0);
				// After this state reply the scene goes on to request page 0 of the team list.
				out.writeLong(0);
			});
			DataInputStream page = server.expect(238);
			assertEquals(0, page.readByte());
			assertEquals(0, page.readInt());
			server.send(238, out -> {
				out.writeByte(0);
				out.writeByte(1);
				// One team record named red follows, and the scene files teams in teamsByName
				// keyed by that name.
				out.writeInt(1);
				out.writeUTF("red");
				out.writeInt(30);
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(arena, "transition") == null);
			Object list = get(get(arena, "currentScene"), "teamList");
			assertNotNull(((Hashtable<?, ?>) get(list, "teamsByName")).get("red"));
		}
	}

	@Test
	public void belowTheLevelTheArenaStaysLocked() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			MainScene arena = open(server, 9);
			// No 238 exchange is answered here: at level 9 the scene settles with lockedNotice set
			// and no teamList.
			GameHarness.waitFor(() -> get(arena, "transition") == null);
			assertNotNull(get(get(arena, "currentScene"), "lockedNotice"));
			assertNull(get(get(arena, "currentScene"), "teamList"));
		}
	}

	@Test
	public void buyingSeveralGoodsTakesTheirWholePriceFromThePoints() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.closeFieldPopups();
			// MainScene(1) is shown directly rather than through the bar, and its shop asks
			// message 109 with sub-command 0.
			MainScene arena = GameHarness.show(new MainScene(1));
			assertEquals(0, server.expect(109).readByte());
			server.send(109, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeInt(252);
				out.writeUTF("铁剑");
				out.writeUTF("角斗场的奖品");
				out.writeByte(7);
				out.writeByte(1);
				out.writeInt(0);
				out.writeByte(1);
				out.writeInt(8001);
				out.writeByte(1);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(99); // most to buy
				out.writeByte(1);
				out.writeUTF("");
				out.writeByte(0);
				// a weapon's stats: fire resistance 1 files it under the first tab, the weapons
				out.write(new byte[2 + 14 * 2]);
				out.writeByte(1);
				out.write(new byte[2 * 2]);
				out.writeByte(99);
				out.writeInt(100);
				out.writeShort(0);
				// The points start at 1000. At the unit price of 100 above, six items take 600 and
				// leave 400, as the end of the test checks.
				out.writeInt(1000);
				out.writeShort(5);
			});
			GameHarness.waitFor(() -> get(arena, "transition") == null);
			ShopScreen shop = (ShopScreen) get(arena, "currentScene");
			ShopScreen.ItemList items = (ShopScreen.ItemList) get(shop, "itemList");
			// The list fills after the transition has cleared, so its item count is polled.
			GameHarness.waitFor(() -> items.getItemCount() == 1);
			GameHarness.choose(items, 0);
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.ui.TradeDialog);
			// "5" adds five to the count of one
			GameHarness.tapCentre(((app.sprite.Sprite[]) get(get(GameHarness.top(), "quantityPanel"), "amountButtons"))[1]);
			GameHarness.tapCentre((app.sprite.Sprite) GameHarness.find(GameHarness.top(), "ConfirmButton"));
			DataInputStream buy = server.expect(109);
			assertEquals(1, buy.readByte());
			assertEquals(8001, buy.readInt());
			// The count sent is 6, which is what the points are charged on.
			assertEquals(6, buy.readByte());
			server.send(109, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			// Waits for points to move off 1000 before checking them, since the buy reply is
			// handled after the request.
			GameHarness.waitFor(() -> (Integer) get(get(shop, "shopData"), "points") != 1000);
			assertEquals(400, get(get(shop, "shopData"), "points"));
		}
	}

	/** Enters the field at that level and taps the field's arena bar, as a player out of the arena sees it. */
	private static MainScene open(GameHarness server, int level) throws Exception {
		server.enterField();
		server.setLevel(level);
		GameHarness.closeFieldPopups();
		// TeamScreen.overlay is the arena bar sprite. Field popups are closed first so that the
		// tap reaches the bar.
		GameHarness.tapCentre(TeamScreen.overlay);
		GameHarness.waitFor(() -> GameHarness.top() instanceof MainScene);
		return (MainScene) GameHarness.top();
	}
}
