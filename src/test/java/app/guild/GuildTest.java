/*
 * These tests cover the guild HUD button. Tapping it makes the client send op 180. A reply that
 * starts with 0, built by sendGuild, fills GuildScreen3 with the guild, its members, its friend
 * and enemy lists and the player's rights. A reply of just 1 leads instead to the GuildScreen list
 * and an op 179 request with sub-code 4. The positions page deletes a position through op 181
 * sub-codes 6 and 8, and the test checks which screens stay in the stack. The static flag
 * GuildScreen3.showAnnouncement is set before each tap, because the screen reads it and clears it.
 */
package app.guild;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import game.guild.GuildScreen;
import game.ui.menu.GuildButton;
import ysj.test.GameTestRunner;

/** The guild button's screen shows the player's guild, or the guild list to one without. */
@RunWith(GameTestRunner.class)
public class GuildTest {

	@Test
	public void ownGuildIsShownWithItsAnnouncement() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// With the flag on, the reply opens a GuildInfoPanel on top, and the flag must read
			// false afterwards, so it takes effect once.
			GuildScreen3.showAnnouncement = true;
			GuildScreen3 screen = (GuildScreen3) GameHarness.tapHud(GuildButton.class);
			server.expect(180);
			sendGuild(server);
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildInfoPanel);
			assertFalse(GuildScreen3.showAnnouncement);
			// the member table lies inside the window, under its header row of buttons
			app.ui.ItemPanel window = (app.ui.ItemPanel) get(screen, "window");
			app.sprite.Sprite table = (app.sprite.Sprite) get(window, "memberTable");
			// The wait ensures the table has been laid out before its bounds are compared with the
			// window.
			GameHarness.waitFor(() -> table.getRight() > 0);
			assertTrue(GameHarness.onEngine(() -> table.getLeft() >= window.getLeft() && table.getRight() <= window.getRight()
					&& table.getTop() >= window.panel.getBottom()));
			app.game.panel.PlayerProfile guild = GameHarness.onEngine(() -> (app.game.panel.PlayerProfile) get(screen, "guild"));
			assertEquals("青龙会", guild.getName());
			// Three members: the two written by member() plus "tester", whose record is written
			// inline.
			assertEquals(3, guild.getMembers().size());
			// The first names() call fills the friends list.
			assertEquals("白虎堂", guild.getFriends().firstElement());
			// the player's own record grants the right to see applications (privilege bit 0)
			assertTrue(GameHarness.onEngine(() -> ((java.util.Vector<?>) get(get(get(screen, "window"), "itemList"), "items")).stream()
					.anyMatch(item -> item.getClass().getSimpleName().equals("ApplyButton"))));
		}
	}

	@Test
	public void deletedPositionLeavesTheFieldAndThePositionsPage() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// With the flag off, no announcement panel covers the screen, so the function button
			// can be tapped.
			GuildScreen3.showAnnouncement = false;
			GuildScreen3 guild = (GuildScreen3) GameHarness.tapHud(GuildButton.class);
			server.expect(180);
			sendGuild(server);
			GameHarness.waitFor(() -> get(guild, "overlay") == null);
			GameHarness.tapCentre((Sprite) find(guild, "FunctionButton"));
			GameHarness.tapCentre((Sprite) find(GameHarness.top(), "AuthorizeMenuItem"));
			GuildTitleScreen titles = (GuildTitleScreen) GameHarness.top();
			// The positions page asks with sub-code 6; the reply lists two positions, and "精英" is
			// first.
			assertEquals(6, server.expect(181).readByte());
			server.send(181, out -> {
				out.writeByte(6);
				out.writeByte(0);
				out.writeInt(2);
				out.writeUTF("精英");
				out.writeInt(1);
				out.writeInt(1);
				out.writeUTF("会长");
				out.writeInt(99);
				out.writeInt(-1);
			});
			GameHarness.waitFor(() -> get(titles, "dataCache") == null);
			GameHarness.tapCentre((Sprite) get(titles, "editButton"));
			ScrollPanel list = (ScrollPanel) get(get(get(titles, "titleWindow"), "titlePanel"), "list");
			GameHarness.tapCentre((Sprite) get(list.getItem(0), "deleteButton"));
			GameHarness.tapCentre((Sprite) get(get(GameHarness.top(), "panel2"), "confirmButton"));
			// The delete request carries sub-code 8, then a 1, then the name of the first row,
			// "精英".
			DataInputStream delete = server.expect(181);
			assertEquals(8, delete.readByte());
			assertEquals(1, delete.readByte());
			assertEquals("精英", delete.readUTF());
			// the dialog alone is closed: the field and the positions page stay in the stack
			assertSame(titles, GameHarness.stackScreen(GuildTitleScreen.class));
			assertNotNull(GameHarness.stackScreen(BattleScene.class));
			server.send(181, out -> {
				out.writeByte(8);
				out.writeByte(0);
			});
			// The success reply with sub-code 8 leaves the positions page on top.
			GameHarness.waitFor(() -> GameHarness.top() == titles && list.onCloseClick() == 1);
			// its back closes the page alone and opens the guild's screen over the field
			GameHarness.tapCentre((Sprite) find(titles, "BackButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildScreen3);
			// The back button removes only the positions page; the field stays beneath the guild
			// screen.
			assertNull(GameHarness.stackScreen(GuildTitleScreen.class));
			assertNotNull(GameHarness.stackScreen(BattleScene.class));
		}
	}

	@Test
	public void memberCellShowsMembersOverMaximum() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GuildScreen3 screen = (GuildScreen3) GameHarness.tapHud(GuildButton.class);
			server.expect(180);
			sendGuild(server);
			// the reply's member count (2) over its maximum (50), not its activity points (30)
			Object cell = ((Object[]) get(get(get(screen, "window"), "memberTable"), "cells"))[0];
			GameHarness.waitFor(() -> "2/50".equals(((app.battle6.TextLabel) get(cell, "text")).getText()));
		}
	}

	@Test
	public void enemyCellOpensTheEnemyList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GuildScreen3.showAnnouncement = false;
			GuildScreen3 screen = (GuildScreen3) GameHarness.tapHud(GuildButton.class);
			server.expect(180);
			sendGuild(server);
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			Object[] cells = (Object[]) get(get(get(screen, "window"), "memberTable"), "cells");
			// Cell 6 opens the enemy list, which is filled from the second names() call, so its
			// first row is "玄武门".
			GameHarness.tapCentre((Sprite) cells[6]);
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("MemberPopup"));
			ScrollPanel list = (ScrollPanel) get(GameHarness.top(), "list");
			assertEquals("玄武门", GameHarness.onEngine(() -> ((app.battle6.TextLabel) list.getItem(0)).getText()));
		}
	}

	@Test
	public void playerWithoutGuildGetsTheGuildList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapHud(GuildButton.class);
			server.expect(180);
			// A lone 1 in place of the 0 that sendGuild writes first sends the player to the guild
			// list.
			server.send(180, out -> out.writeByte(1));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildScreen);
			// The guild list screen then asks with op 179, sub-code 4.
			assertEquals(4, server.expect(179).readByte());
			assertTrue(GameHarness.top() instanceof GuildScreen);
		}
	}

	/** The guild's reply (180) to its own guild screen: "tester" may invite and edit positions (bits 0 and 4). */
	private static void sendGuild(GameHarness server) throws IOException {
		// The leading 0 is what the own-guild tests need; playerWithoutGuildGetsTheGuildList sends
		// 1 instead.
		server.send(180, out -> {
			out.writeByte(0);
			out.writeUTF("青龙会");
			out.writeInt(5000);
			out.writeInt(2);
			out.writeInt(30);
			out.writeInt(50);
			out.writeUTF("长安");
			out.writeUTF("今晚八点攻城");
			out.writeUTF("老大");
			out.writeByte(9);
			names(out, "白虎堂");
			names(out, "玄武门");
			// The count of 3 must match the records that follow: two from member() and the inline
			// record of "tester".
			out.writeInt(3);
			member(out, "老大");
			member(out, "小弟");
			// The player's own record extends the member() layout with the extra fields that
			// follow its boolean.
			out.writeUTF("tester");
			out.writeInt(100);
			out.writeBoolean(true);
			out.writeShort(20);
			out.writeByte(3);
			out.writeByte(0);
			out.writeByte(1);
			out.writeInt(17);
			out.writeUTF("");
		});
	}

	private static void names(DataOutputStream out, String... names) throws IOException {
		// The count prefix comes first, so an empty call writes 0 and no names.
		out.writeInt(names.length);
		for (String name : names) {
			out.writeUTF(name);
		}
	}

	private static void member(DataOutputStream out, String name) throws IOException {
		out.writeUTF(name);
		out.writeInt(100);
		out.writeBoolean(false);
	}
}
