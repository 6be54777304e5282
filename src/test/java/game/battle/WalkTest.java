package game.battle;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import ysj.test.GameTestRunner;

/** J12: a press on the map walks the player toward it, one step message a tile. */
@RunWith(GameTestRunner.class)
public class WalkTest {

	@Test
	public void pressTwoTilesRightStepsRight() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// moves are held from the first map data until a map change (BattleScene.loadMap) clears the hold
			server.send(27, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			GameHarness.waitFor(() -> BattleScene.player.statusFlags == 0);
			server.expect(23);
			server.send(23, out -> {
				out.writeInt(1);
				out.write(new byte[] { 10, 10, 1, 0, 0 });
				out.writeLong(-1);
			});
			BattleScene scene = (BattleScene) GameHarness.top();
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return transition.get(scene) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			int x = BattleScene.player.drawX + 2 * 48;
			int y = BattleScene.player.drawY;
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerPressed(x, y);
				return null;
			});
			GameHarness.waitFor(() -> BattleScene.player.tileX == 12 && BattleScene.player.isStationary());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(3, server.expect(25).readByte());
			assertEquals(10, BattleScene.player.tileY);
			GameHarness.onEngine(() -> {
				((ScreenStack) GameHarness.screen()).onPointerReleased(x, y);
				return null;
			});
		}
	}
}
