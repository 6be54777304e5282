package app.map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

@RunWith(GameTestRunner.class)
public class FieldSceneTest {

	@Test
	public void startedRoleStandsOnItsMapWithTheHud() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattleScene scene = (BattleScene) GameHarness.top();
			assertNotNull(scene.hud);
			assertNotNull(BattleScene.player);
		}
	}
}
