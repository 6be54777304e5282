/*
 * Checks that, after enterField, the top screen is the battle scene, with the player on row 10 of
 * map 1, the map 40 tiles by 40, and a team panel in the HUD.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** The field scene the started role enters, with its HUD. */
@RunWith(GameTestRunner.class)
public class FieldSceneTest {

	@Test
	public void startedRoleStandsWhereTheServerPutItWithTheHud() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattleScene scene = (BattleScene) GameHarness.top();
			// enterField waits for the column the server gave; the row and the map are checked here
			assertEquals(10, BattleScene.player.tileY);
			assertEquals(1, scene.map.mapId);
			assertEquals(40, scene.map.mapWidth);
			assertEquals(40, scene.map.mapHeight);
			assertNotNull(scene.hud.getTeamPanel());
		}
	}
}
