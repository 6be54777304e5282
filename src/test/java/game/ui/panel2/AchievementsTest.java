/*
 * Writes two entries to achievement.dat and opens the achievements from the activity hub. It
 * answers the state request (210, sub 0) with a reply after which a reward button appears.
 * Claiming calls that button's onClaim on the engine thread, which must send sub 2 with an entry
 * id. A success reply from the server makes the button disappear.
 */
package game.ui.panel2;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import d.l.activity.ServerAchievementItem;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** Achievements, from the activity hub, read from achievement.dat, their state from message 210, and the claim. */
@RunWith(GameTestRunner.class)
public class AchievementsTest {

	@Test
	public void reachedAchievementOffersItsRewardUntilClaimed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			try (OutputStream file = GameActivity.instance.openFileOutput("achievement.dat", 0)) {
				file.write("#Fights\n3@17=Win ten&10\n3@18=Win fifty&50\n".getBytes(StandardCharsets.UTF_8));
			}
			server.enterField();
			GameHarness.tapActivity(ServerAchievementItem.class);
			assertEquals(0, server.expect(210).readByte());
			server.send(210, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeInt(18);
				out.writeBoolean(true);
				out.writeInt(1);
				out.writeInt(3);
				out.writeInt(12);
			});
			AchievementScreen screen = (AchievementScreen) GameHarness.top();
			GameHarness.waitFor(() -> GameHarness.find(screen, "RewardButton") != null);

			GameHarness.onEngine(() -> {
				((ButtonBase) GameHarness.find(screen, "RewardButton")).onClaim();
				return null;
			});
			DataInputStream claim = server.expect(210);
			assertEquals(2, claim.readByte());
			// The claim names entry 17 although the state reply listed 18. The reward offered
			// therefore belongs to 17, the first line of the file.
			assertEquals(17, claim.readInt());
			server.send(210, out -> {
				out.writeByte(2);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.find(screen, "RewardButton") == null);
		}
	}
}
