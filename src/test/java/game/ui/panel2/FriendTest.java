/*
 * Opens the friends screen without raising the player's level, scripting no op 162 exchange. Once
 * the overlay is gone it checks that the panel holds an info toast and no friend data.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import game.ui.menu.HandButton;
import ysj.test.GameTestRunner;

/** The friends screen, from the HUD menu's hand button, below its level (the list itself: FriendTalkTest). */
@RunWith(GameTestRunner.class)
public class FriendTest {

	@Test
	public void belowItsLevelTheScreenOnlyTellsWhenItOpens() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			FriendScreen screen = (FriendScreen) GameHarness.tapHud(HandButton.class);
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			Object panel = get(screen, "friendPanel");
			assertNotNull(get(panel, "infoToast"));
			assertNull(get(panel, "friendData"));
		}
	}
}
