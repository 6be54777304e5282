package app.battle.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** J16: the server's answer to a focus (28) on a unit opens that unit's action menu. */
@RunWith(GameTestRunner.class)
public class ActionMenuTest {

	@Test
	public void focusAnswerWithActionsOpensTheActionMenu() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.send(28, out -> {
				out.writeInt(1);
				// view (10) has no panel; whisper (11) and trade (12) have
				out.writeInt(1 << 10 | 1 << 11 | 1 << 12);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof ChallengeScreen);
			assertEquals(2, ((ChallengeScreen) GameHarness.top()).actionList.getCount());
		}
	}
}
