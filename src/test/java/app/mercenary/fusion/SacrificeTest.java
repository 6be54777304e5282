package app.mercenary.fusion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle.ui.ActionPanel;
import app.engine.GameHarness;
import app.map.BattleScene;
import game.battle.RoomUser;
import ysj.test.GameTestRunner;

/** J39: the soul altar's sacrifice tab lists the player's mercenaries, each fetched by its id. */
@RunWith(GameTestRunner.class)
public class SacrificeTest {

	@Test
	public void altarListsMercenariesAndFetchesEachById() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			java.lang.reflect.Field checked = BattleScene.class.getDeclaredField("dailyChecked");
			checked.setAccessible(true);
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> checked.getBoolean(GameHarness.top())));
			GameHarness.onEngine(() -> {
				BattleScene.player.level = 30;
				new ActionPanel(null, new RoomUser(22, 0, 0, (byte) 0), 2, 0, 0, 0, 0, false).onActivated();
				return null;
			});
			server.expect(151);
			server.send(151, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(4242);
				out.writeUTF("狼人");
				out.writeByte(1);
				out.writeUTF("战士");
				out.writeByte(0);
				out.write(new byte[4 * 2]);
			});
			assertEquals(4242, server.expect(152).readInt());
		}
	}
}
