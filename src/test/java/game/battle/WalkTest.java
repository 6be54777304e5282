package game.battle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import ysj.test.GameTestRunner;

/** J12: a tap on the map walks the player there, one step message a tile. */
@RunWith(GameTestRunner.class)
public class WalkTest {

	@Test
	public void tapTwoTilesRightStepsRight() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			int x = BattleScene.player.drawX + 2 * 48;
			int y = BattleScene.player.drawY;
			GameHarness.tap(x, y);
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			GameHarness.waitFor(() -> BattleScene.player.tileX == 12);
		}
	}
}
