package app.guild;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import game.guild.GuildScreen;
import game.ui.menu.GuildButton;
import ysj.test.GameTestRunner;

/** J57: the guild button's screen shows the player's guild, or the guild list to one without. */
@RunWith(GameTestRunner.class)
public class GuildTest {

	@Test
	public void ownGuildIsShownWithItsAnnouncement() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GuildScreen3.showAnnouncement = true;
			GuildScreen3 screen = (GuildScreen3) GameHarness.tapHud(GuildButton.class);
			server.expect(180);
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
				names(out);
				out.writeInt(3);
				member(out, "老大");
				member(out, "小弟");
				out.writeUTF("tester");
				out.writeInt(100);
				out.writeBoolean(true);
				out.writeShort(20);
				out.writeByte(3);
				out.writeByte(0);
				out.writeByte(1);
				out.writeInt(1);
				out.writeUTF("");
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildInfoPanel);
			assertFalse(GuildScreen3.showAnnouncement);
			// the member table lies inside the window, under its header row of buttons
			app.ui.ItemPanel window = (app.ui.ItemPanel) get(screen, "window");
			app.sprite.Sprite table = (app.sprite.Sprite) get(window, "memberTable");
			GameHarness.waitFor(() -> table.getRight() > 0);
			assertTrue(GameHarness.onEngine(() -> table.getLeft() >= window.getLeft() && table.getRight() <= window.getRight()
					&& table.getTop() >= window.panel.getBottom()));
			app.game.panel.PlayerProfile guild = GameHarness.onEngine(() -> (app.game.panel.PlayerProfile) get(screen, "guild"));
			assertEquals("青龙会", guild.getName());
			assertEquals(3, guild.getMembers().size());
			assertEquals("白虎堂", guild.getFriends().firstElement());
			// the player's own record grants the right to see applications (privilege bit 0)
			assertTrue(GameHarness.onEngine(() -> ((java.util.Vector<?>) get(get(get(screen, "window"), "itemList"), "items")).stream()
					.anyMatch(item -> item.getClass().getSimpleName().equals("ApplyButton"))));
		}
	}

	@Test
	public void playerWithoutGuildGetsTheGuildList() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapHud(GuildButton.class);
			server.expect(180);
			server.send(180, out -> out.writeByte(1));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildScreen);
			assertEquals(4, server.expect(179).readByte());
			assertTrue(GameHarness.top() instanceof GuildScreen);
		}
	}

	private static void names(DataOutputStream out, String... names) throws IOException {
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
