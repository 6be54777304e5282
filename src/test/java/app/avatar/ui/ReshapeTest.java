package app.avatar.ui;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle.ui.ActionPanel;
import app.engine.GameHarness;
import game.battle.RoomUser;
import ysj.test.GameTestRunner;

/** J42: the reshape NPC opens the reshape tab, which lists the player's mercenaries. */
@RunWith(GameTestRunner.class)
public class ReshapeTest {

	@Test
	public void reshapeNpcOpensTheMercenaryReshapeTab() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.onEngine(() -> {
				new ActionPanel(null, new RoomUser(33, 0, 0, (byte) 0), 26, 0, 0, 0, 0, false).onActivated();
				return null;
			});
			BattleScreen screen = (BattleScreen) GameHarness.top();
			server.expect(151);
			server.send(151, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(screen, "loading") == null && get(screen, "view") instanceof ReshapeScreen);
		}
	}

	private static Object get(Object owner, String name) {
		return GameHarness.onEngine(() -> {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		});
	}
}
