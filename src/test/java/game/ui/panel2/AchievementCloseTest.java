/*
 * Enters the field, writes a one-entry achievement.dat and opens the achievements from the
 * activity hub. Their state request on message 210 is answered with an empty state. Once the
 * loading overlay is cleared, the test taps the close button, waits for the field scene on top and
 * checks the screen has left the stack.
 */
package game.ui.panel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import app.sprite.Sprite;
import d.l.activity.ServerAchievementItem;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The achievements, opened from the activity hub's tile, close again with their close button. */
@RunWith(GameTestRunner.class)
public class AchievementCloseTest {

	@Test
	public void closeButtonLeavesTheAchievementsForTheField() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The entries file is in place before the tile is tapped, since the screen builds its
			// list from it.
			try (OutputStream file = GameActivity.instance.openFileOutput("achievement.dat", 0)) {
				file.write("#Fights\n3@17=Win ten&10\n".getBytes(StandardCharsets.UTF_8));
			}
			AchievementScreen screen = (AchievementScreen) GameHarness.tapActivity(ServerAchievementItem.class);
			assertEquals(0, server.awaitRequest(210).readByte());
			server.send(210, out -> {
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(0);
			});
			GameHarness.waitFor(() -> GameHarness.get(screen, "overlay") == null);
			GameHarness.tapCentre((Sprite) GameHarness.find(screen, "CloseButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScene);
			// removeScreen answering false means the close button had already taken the screen off
			// the stack.
			assertFalse(GameHarness.onEngine(() -> ScreenStack.removeScreen(screen)));
		}
	}
}
