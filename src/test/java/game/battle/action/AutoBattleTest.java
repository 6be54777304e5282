/*
 * Starts a battle and a turn, then taps the auto toggle. It checks that the toggle answers the
 * open turn and, with no further tap, the next one too, both as message 111 with bytes -11 and 1.
 * It then checks that the speed button switches the frame time between 20 and 36. autoBattleMode
 * is static, so the test sets it back to -1 before it ends.
 */
package game.battle.action;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle3.BattleScreen;
import app.battle3.BattleTest;
import app.battle3.SceneTransition;
import app.engine.GameCanvas;
import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** The auto toggle during a turn, the turns it then answers, and the speed button. */
@RunWith(GameTestRunner.class)
public class AutoBattleTest {

	@Test
	public void autoAnswersThisTurnAndTheNextAndSpeedCycles() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = BattleTest.start(server);
			BattleCommandTest.turn(server, battle);
			AutoToggleButton auto = battle.getCommandMenu();
			// Tapping the toggle during a turn answers that turn at once.
			GameHarness.tap(auto.getPosX(), auto.getPosY());
			DataInputStream answer = server.expect(111);
			assertEquals(-11, answer.readByte());
			assertEquals(1, answer.readByte());

			// A new turn with the same layout as BattleCommandTest.turn; auto mode answers it
			// without a tap.
			server.send(111, out -> {
				out.writeByte(20);
				out.writeBoolean(true);
				out.writeBoolean(true);
				out.writeBoolean(true);
			});
			answer = server.expect(111);
			assertEquals(-11, answer.readByte());
			assertEquals(1, answer.readByte());

			BattleScreen speed = (BattleScreen) GameHarness.get(battle, "skipButton");
			int before = GameCanvas.frameTime;
			GameHarness.tap(speed.getPosX(), speed.getPosY());
			// From 20 the button goes to 36, from any other value to 20.
			assertEquals(before == 20 ? 36 : 20, GameCanvas.frameTime);
			// The static mode would outlive this test and carry into the next battle, so it is
			// reset here.
			SceneTransition.autoBattleMode = -1;
		}
	}
}
