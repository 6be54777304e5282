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

/** J60: the team arena, tapped on the field's arena bar: open hours, the team list, and its level gate. */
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
				out.writeLong(0);
			});
			DataInputStream page = server.expect(238);
			assertEquals(0, page.readByte());
			assertEquals(0, page.readInt());
			server.send(238, out -> {
				out.writeByte(0);
				out.writeByte(1);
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
			GameHarness.waitFor(() -> get(arena, "transition") == null);
			assertNotNull(get(get(arena, "currentScene"), "lockedNotice"));
			assertNull(get(get(arena, "currentScene"), "teamList"));
		}
	}

	/** Enters the field at that level and taps the field's arena bar, as a player out of the arena sees it. */
	private static MainScene open(GameHarness server, int level) throws Exception {
		server.enterField();
		server.setLevel(level);
		GameHarness.closeFieldPopups();
		GameHarness.tapCentre(TeamScreen.overlay);
		GameHarness.waitFor(() -> GameHarness.top() instanceof MainScene);
		return (MainScene) GameHarness.top();
	}
}
