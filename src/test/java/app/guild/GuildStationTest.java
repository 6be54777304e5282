/*
 * These tests cover the guild's station list, the station depot, the guard revive view and the
 * team build screen. In each case the client sends a request whose first byte is a sub-code, op
 * 181 or op 232. The test checks that byte and answers with the same sub-code first, then waits
 * for the screen's overlay or popup to clear before reading rows. The depot, guard and team
 * screens are also built directly with GameHarness.show from a station id of 301, without going
 * through the guild screen. Guard and team tests call downloadFigures before showing their screen.
 */
package app.guild;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle6.TextLabel;
import app.engine.GameHarness;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.dialog.footer.Footer;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** The guild screen's station button lists the guild's stations; a station's depot button opens its depot, whose exit tab leaves it. */
@RunWith(GameTestRunner.class)
public class GuildStationTest {

	@Test
	public void stationDepotOpensOnTheBackpackTab() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapCentre((Sprite) GameHarness.find(server.openGuild(0), "StationButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildListScreen);
			GuildListScreen list = (GuildListScreen) GameHarness.top();
			// The station list is asked for with sub-code 17, and the reply must open with the
			// same 17.
			assertEquals(17, server.expect(181).readByte());
			// A single station record follows, so the list must end with exactly one row.
			server.send(181, out -> {
				out.writeByte(17);
				out.writeByte(1);
				out.writeInt(301);
				out.writeByte(3);
				out.writeUTF("洛阳驻地");
				out.writeByte(12);
				out.writeByte(30);
				out.writeByte(1);
			});
			// The Vector is fetched once and polled below; the wait works only while the list
			// fills this same Vector instead of replacing it.
			Vector<?> rows = (Vector<?>) get(get(get(get(list, "panel"), "list"), "scrollArea"), "items");
			GameHarness.waitFor(() -> rows.size() == 1);
			GameHarness.tapCentre((ButtonBase) get(rows.firstElement(), "depotButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildScreen);
			// The 3 matches the byte written right after station id 301 in the list reply.
			assertEquals(3, (int) GameHarness.onEngine(() -> ((GuildScreen) GameHarness.top()).getCount()));
			// The depot asks for its contents with op 41 as soon as it opens.
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(0);
			});
			GuildScreen depot = (GuildScreen) GameHarness.top();
			// A null popup marks the depot as loaded from the op 41 reply.
			GameHarness.waitFor(() -> get(depot, "popup") == null);
			// the exit tab leaves the depot
			GameHarness.tapTab((Footer) get(depot, "tabBar"), 4);
			// Tab 4 sends op 172 before the depot screen leaves the top.
			server.expect(172);
			GameHarness.waitFor(() -> !(GameHarness.top() instanceof GuildScreen));
		}
	}

	@Test
	public void depotMultiSelectIsLeftByItsOwnButton() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// A depot built directly asks with sub-code 12 instead of 17.
			GuildScreen depot = GameHarness.show(new GuildScreen(3, 1));
			assertEquals(12, server.expect(181).readByte());
			server.send(181, out -> {
				out.writeByte(12);
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(40);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(depot, "popup") == null);
			Object tab = get(depot, "currentTab");
			Sprite select = (Sprite) get(tab, "selectButton");
			// "multi-select", then the same button, now "cancel multi-select"
			GameHarness.tapCentre(select);
			GameHarness.waitFor(() -> get(tab, "selection") != null);
			GameHarness.tapCentre(select);
			GameHarness.waitFor(() -> get(tab, "selection") == null);
		}
	}

	@Test
	public void guardListComesBackWhenItsCountdownEndsWhileASheetIsAsked() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.downloadFigures();
			GuardRebornView view = GameHarness.show(new GuardRebornView(301));
			// On opening, the view asks for its guard list with sub-code 0x0d.
			assertEquals(0x0d, server.expect(232).readByte());
			sendGuard(server, 3000);
			GameHarness.waitFor(() -> get(view, "overlay") == null);
			ScrollPanel rows = (ScrollPanel) get(get(get(get(view, "guardPanel"), "list"), "guardList"), "scrollArea");
			// the guard's sheet is asked for, and its countdown ends before the answer: the list is
			// asked for again, and both answers come in the order asked
			GameHarness.tapCentre(rows.getItem(0));
			// The overlay comes back while the guard's sheet is being asked for.
			GameHarness.waitFor(() -> get(view, "overlay") != null);
			// Requests are read in the order they were sent: the sheet (0x0e) first, then the list
			// asked for again after the countdown of 3000 ended.
			assertEquals(0x0e, server.expect(232).readByte());
			assertEquals(0x0d, server.expect(232).readByte());
			server.send(232, out -> {
				out.writeByte(0x0e);
				out.writeByte(1);
			});
			// The reloaded list carries 60000, so the wait below is not cut short by the countdown
			// ending again.
			sendGuard(server, 60000);
			GameHarness.waitFor(() -> get(view, "overlay") == null && !rows.isEmpty());
		}
	}

	@Test
	public void guardRowShowsItsGuardsClass() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.downloadFigures();
			GuardRebornView view = GameHarness.show(new GuardRebornView(301));
			assertEquals(0x0d, server.expect(232).readByte());
			sendGuard(server, 3000);
			GameHarness.waitFor(() -> get(view, "overlay") == null);
			ScrollPanel rows = (ScrollPanel) get(get(get(get(view, "guardPanel"), "list"), "guardList"), "scrollArea");
			// class 1 is the traveller
			assertEquals("旅行者", ((TextLabel) get(rows.getItem(0), "infoText")).getText());
		}
	}

	/** The guard list (232 sub 0x0d) with one guard, revived in the given time. */
	private static void sendGuard(GameHarness server, long remaining) throws IOException {
		// The final long is the remaining time given to the helper; every other field is fixed, so
		// every guard row built from it is the same.
		server.send(232, out -> {
			out.writeByte(0x0d);
			out.writeByte(0);
			out.writeInt(1);
			out.writeInt(7);
			out.writeUTF("守卫");
			out.writeByte(1);
			out.writeUTF("tester");
			out.writeByte(3);
			out.writeInt(1);
			out.writeInt(11);
			out.writeInt(11);
			out.writeByte(10);
			out.writeLong(remaining);
		});
	}

	@Test
	public void teamRowOutsideEditModeOpensNoDeleteConfirmation() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.downloadFigures();
			GuildBuildScreen teams = GameHarness.show(new GuildBuildScreen(301));
			// The team screen asks with sub-code 8.
			assertEquals(8, server.expect(232).readByte());
			// After the team name, the guard fields from int 7 onward repeat sendGuard's record,
			// here with 0 remaining.
			server.send(232, out -> {
				out.writeByte(8);
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("一队");
				out.writeByte(0);
				out.writeByte(1);
				out.writeInt(7);
				out.writeUTF("守卫");
				out.writeByte(1);
				out.writeUTF("tester");
				out.writeByte(3);
				out.writeInt(1);
				out.writeInt(11);
				out.writeInt(11);
				out.writeByte(10);
				out.writeLong(0);
			});
			GameHarness.waitFor(() -> get(teams, "overlay") == null);
			Object panel = get(teams, "content");
			Object row = GameHarness.find(teams, "TeamItemPanel");
			// The button is captured while the row is in edit layout, so a tap on it after
			// cancelling lands where it used to be.
			Sprite delete = (Sprite) get(row, "deleteButton");
			// edit, then cancel: the row's delete button is gone, and a tap where it was is a tap on the row
			GameHarness.tapCentre((Sprite) get(panel, "editButton"));
			// A right edge above 0 shows that the delete button has been laid out in edit mode.
			GameHarness.waitFor(() -> (Boolean) get(teams, "editing") && delete.getRight() > 0);
			GameHarness.tapCentre((Sprite) get(panel, "cancelButton"));
			GameHarness.waitFor(() -> !(Boolean) get(teams, "editing"));
			GameHarness.tapCentre(delete);
			// A wait that holds at once, which sends the tap through the harness's wait before the
			// top screen is checked.
			GameHarness.waitFor(() -> true);
			// If the screen on top is still the team screen, no delete confirmation was opened.
			assertEquals(teams, GameHarness.top());
		}
	}
}
