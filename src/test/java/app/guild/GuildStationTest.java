package app.guild;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.dialog.footer.Footer;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** J58: the guild screen's station button lists the guild's stations; a station's depot button opens its depot, whose exit tab leaves it. */
@RunWith(GameTestRunner.class)
public class GuildStationTest {

	@Test
	public void stationDepotOpensOnTheBackpackTab() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapCentre((Sprite) GameHarness.find(server.openGuild(0), "StationButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildListScreen);
			GuildListScreen list = (GuildListScreen) GameHarness.top();
			assertEquals(17, server.expect(181).readByte());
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
			Vector<?> rows = (Vector<?>) get(get(get(get(list, "panel"), "list"), "scrollArea"), "items");
			GameHarness.waitFor(() -> rows.size() == 1);
			GameHarness.tapCentre((ButtonBase) get(rows.firstElement(), "depotButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof GuildScreen);
			assertEquals(3, (int) GameHarness.onEngine(() -> ((GuildScreen) GameHarness.top()).getCount()));
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(0);
			});
			GuildScreen depot = (GuildScreen) GameHarness.top();
			GameHarness.waitFor(() -> get(depot, "popup") == null);
			// the exit tab leaves the depot
			GameHarness.tapTab((Footer) get(depot, "tabBar"), 4);
			server.expect(172);
			GameHarness.waitFor(() -> !(GameHarness.top() instanceof GuildScreen));
		}
	}
}
