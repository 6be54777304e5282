/*
 * Enters the field through the harness, which skips the guide offered to a new role, then reads
 * the saved guide state back from file storage.
 */
package game.tutorial;

import static org.junit.Assert.assertEquals;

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
			// The key carries FeatureGate's prefix, so it must match the key the client writes
			// under. Skipping must have left the value 3.
			assertEquals(3, FileStorage.readByte(FeatureGate.getKeyPrefix() + "_newhandstate", (byte) 0, 1));
		}
	}
}
