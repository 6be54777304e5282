package game.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.stats.FileStorage;
import ysj.test.GameTestRunner;

/** A new role's first field entry offers the newcomer guide; its Skip button ends it for good. */
@RunWith(GameTestRunner.class)
public class GuideTest {

	@Test
	public void offeredGuideSkippedIsSavedAsEnded() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// enterField waits for the offer (GuideIntro) a new role gets and presses its Skip button
			server.enterField();
			assertEquals(3, FileStorage.readByte(FeatureGate.getKeyPrefix() + "_newhandstate", (byte) 0, 1));
		}
	}

	@Test
	public void savedBlockFlagsComeBackOnTheNextStart() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the guide's end unblocks every screen; each screen then saves its guide data
			GameHarness.onEngine(() -> {
				FeatureGate.reset();
				for (byte screen = 0; screen < 4; screen++) {
					FeatureGate.saveScreen(screen, (byte) 0);
				}
				// a new start begins from the built-in flags and loads the saved ones
				FeatureGate.blockFlags = new byte[] {1, 0, 0, 1};
				FeatureGate.loadState();
				return null;
			});
			assertFalse(FeatureGate.isBlocked((byte) 0));
			assertFalse(FeatureGate.isBlocked((byte) 3));
		}
	}
}
