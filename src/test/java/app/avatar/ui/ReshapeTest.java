package app.avatar.ui;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** J42: the reshape NPC's action opens the reshape tab, which lists the player's mercenaries. */
@RunWith(GameTestRunner.class)
public class ReshapeTest {

	@Test
	public void reshapeNpcOpensTheMercenaryReshapeTab() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(33, 26, "ResetAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScreen);
			BattleScreen screen = (BattleScreen) GameHarness.top();
			server.expect(151);
			server.send(151, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.get(screen, "loading") == null && GameHarness.get(screen, "view") instanceof ReshapeScreen);
		}
	}
}
