/*
 * Opens the figure panel's equipment tab and plays the server's side of its loads. The client asks
 * with op 43 carrying the character name, and the replies 43, 40 and 41 clear the panel's lock
 * overlay. The first test taps the second party card and expects op 36 with its id. The second
 * puts one sword in the bag through 41, switches to the fashion tab and back, and checks that a
 * tap on the sword still opens a BagWindow.
 */
package app.career.ui;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import app.sprite.ContainerSprite;
import app.ui.BagWindow;
import app.ui.functionmenu.battle.BagTest;
import app.ui3.LinearCarousel;
import app.sprite.Sprite;
import game.lottery.PartyPanel;
import ysj.test.GameTestRunner;

/** The equipment tab, tapped in the figure panel, loads the player's slots by name (op 43), a mercenary's by id (op 36). */
@RunWith(GameTestRunner.class)
public class EquipTest {

	@Test
	public void equipTabLoadsThePlayersThenTheTappedMercenarysEquipment() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			RunePanel panel = openEquipTab(server);
			PartyPanel party = (PartyPanel) get(get(panel, "currentTab"), "playerPanel");
			GameHarness.waitFor(() -> party.isLoaded());
			// The name is read on the engine, where the player object lives.
			assertEquals(GameHarness.onEngine(() -> BattleScene.player.getCharacterName()), server.expect(43).readUTF());
			server.send(43, out -> {
				out.writeByte(0);
				out.writeUTF("tester");
				// Zero bytes fill the rest of each reply.
				out.write(new byte[31]);
			});
			server.send(40, out -> {
				out.writeUTF("tester");
				out.write(new byte[92]);
				out.writeUTF("");
				out.write(new byte[42]);
			});
			// Ten zero bytes: the same header as the second test's 41, with no items after it.
			server.send(41, out -> out.write(new byte[10]));
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);

			tapCentre(GameHarness.onEngine(() -> ((ContainerSprite) get(party, "cardList")).getChild(1)));
			// The request carries the tapped card's id, 42.
			assertEquals(42, server.expect(36).readInt());
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	@Test
	public void aBagItemOpensItsWindowAfterTheFashionTabWasShown() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			RunePanel panel = openEquipTab(server);
			Object screen = get(panel, "currentTab");
			PartyPanel party = (PartyPanel) get(screen, "playerPanel");
			GameHarness.waitFor(() -> party.isLoaded());
			server.expect(43);
			server.send(43, out -> {
				out.writeByte(0);
				out.writeUTF("tester");
				out.write(new byte[31]);
			});
			server.send(40, out -> {
				out.writeUTF("tester");
				out.write(new byte[92]);
				out.writeUTF("");
				out.write(new byte[42]);
			});
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(1);
				// One item, id 900, written by BagTest.item.
				BagTest.item(out, 900, "铁剑", 7, 7, 1, 3, 0, 0);
			});
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);
			// the fashion tab and back to the equipment tab
			Object tabs = get(screen, "tabPanel");
			// the tabs reach past the tab bar's edges: each is tapped where it overlaps the bar
			int[] at = GameHarness.onEngine(() -> new int[] { (((Sprite) get(tabs, "fashionTab")).getLeft() + ((Sprite) tabs).getRight()) / 2, ((Sprite) tabs).getPosY() });
			GameHarness.tap(at[0], at[1]);
			GameHarness.waitFor(() -> (Boolean) get(screen, "fashionMode"));
			// Answers the request the fashion tab sends; the panel is then back on top.
			server.send(64, out -> {
				out.writeByte(0);
				out.writeInt(0);
			});
			GameHarness.waitFor(() -> GameHarness.top() == panel);
			// The mirror case: halfway between the bar's left edge and the equipment tab's right
			// edge.
			int[] back = GameHarness.onEngine(() -> new int[] { (((Sprite) tabs).getLeft() + ((Sprite) get(tabs, "equipTab")).getRight()) / 2, ((Sprite) tabs).getPosY() });
			GameHarness.tap(back[0], back[1]);
			GameHarness.waitFor(() -> !(Boolean) get(screen, "fashionMode"));
			// The sword is the first cell on the bag carousel's current page.
			Sprite sword = GameHarness.onEngine(() -> (Sprite) ((LinearCarousel) get(screen, "bagGrid")).getCurrent().getCells().get(0));
			tapCentre(sword);
			GameHarness.waitFor(() -> GameHarness.top() instanceof BagWindow);
			// The BagWindow is removed first, then the panel beneath it.
			GameHarness.onEngine(() -> ScreenStack.removeScreen(GameHarness.top()));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	/** Enters the field and taps the figure panel's equipment tab, with the party of GameHarness.sendParty. */
	private static RunePanel openEquipTab(GameHarness server) throws Exception {
		server.enterField();
		RunePanel panel = server.openFigure();
		// Tab index 1 is the equipment tab; the party reply follows the tap.
		GameHarness.tapTab(panel.tabBar, 1);
		server.sendParty();
		return panel;
	}
}
