/*
 * Tests the world map flow. An op-27 packet moves the player onto a map of type 1. Once the
 * scene's transition has ended, the mini-map's grid is tapped. That tap must request op 204 and
 * put the map screen on top. The last item of that screen's item list is then tapped, which must
 * ask for op 231 and open the area info panel.
 */
package app.ui.team;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.map.MapScreen;
import game.ui.panel2.AreaInfoPanel;
import ysj.test.GameTestRunner;

/** A tap on the mini-map of a world map (type 1) opens the full map; its detail button opens the area info. */
@RunWith(GameTestRunner.class)
public class WorldMapTest {

	@Test
	public void miniMapTapOnAWorldMapOpensTheFullMapAndItsAreaInfo() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The map packet gives type 1, an int 1 and five bytes starting with 40, 40.
			server.send(27, out -> {
				out.writeByte(1);
				out.writeInt(1);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			// lastDir turning to 1 shows that the packet has been applied to the player.
			GameHarness.waitFor(() -> BattleScene.player.lastDir == 1);
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			// The tap must wait until the scene's private transition field is null, because a tap
			// during the transition would not reach the mini-map.
			GameHarness.waitFor(() -> {
				try {
					return transition.get(GameHarness.top()) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			Sprite grid = (Sprite) get(BattleScene.miniMap, "grid");
			GameHarness.tapCentre(grid);
			DataInputStream request = server.expect(204);
			assertEquals(1, request.readByte());
			// The map request carries byte 1 and the short 9.
			assertEquals(9, request.readShort());
			assertTrue(GameHarness.top() instanceof MapScreen);
			Sprite detail = (Sprite) ((Vector<?>) get(get(get(GameHarness.top(), "mapLayer"), "itemList"), "items")).lastElement();
			// A left edge above 0 means the detail button has moved onto the screen, so its centre
			// can be tapped.
			GameHarness.waitFor(() -> detail.getLeft() > 0);
			GameHarness.tapCentre(detail);
			server.expect(231);
			assertTrue(GameHarness.top() instanceof AreaInfoPanel);
		}
	}
}
