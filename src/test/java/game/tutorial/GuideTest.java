package game.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.map.BattleScene;
import app.stats.FileStorage;
import ysj.test.GameTestRunner;

/** J19: a new role's first field entry offers the newcomer guide; once skipped it is not offered again. */
@RunWith(GameTestRunner.class)
public class GuideTest {

	@Test
	public void skippedGuideIsNotOfferedInTheNextRun() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// enterField skips the offer through the guide's own Skip button
			server.enterField();
			assertEquals(3, FileStorage.readByte(FeatureGate.getKeyPrefix() + "_newhandstate", (byte) 0, 1));
		}
		GameHarness.onEngine(() -> FeatureGate.active = false);
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			int[] frames = { 0 };
			GameHarness.waitFor(() -> ++frames[0] > 20);
			assertTrue(GameHarness.top() instanceof BattleScene);
		}
	}
}
