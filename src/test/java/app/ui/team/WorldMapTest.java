package app.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.map.MapScreen;
import ysj.test.GameTestRunner;

/** J14: a tap on the mini-map of a world map (type 1) opens the full map, which asks for its markers. */
@RunWith(GameTestRunner.class)
public class WorldMapTest {

	@Test
	public void miniMapTapOnAWorldMapOpensTheFullMap() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.send(27, out -> {
				out.writeByte(1);
				out.writeInt(1);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			GameHarness.waitFor(() -> BattleScene.player.lastDir == 1);
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return transition.get(GameHarness.top()) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			Field field = MiniMap.class.getDeclaredField("grid");
			field.setAccessible(true);
			Sprite grid = (Sprite) field.get(BattleScene.miniMap);
			GameHarness.tap(grid.getLeft() + grid.getWidth() / 2, grid.getTop() + grid.getHeight() / 2);
			DataInputStream request = server.expect(204);
			assertEquals(1, request.readByte());
			assertEquals(9, request.readShort());
			assertTrue(GameHarness.top() instanceof MapScreen);
		}
	}
}
