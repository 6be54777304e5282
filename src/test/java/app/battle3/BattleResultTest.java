/*
 * These tests drive the battle scene opened by BattleTest.start through a GameHarness server and
 * check what happens after the last round. Winners get a ResultScreen whose first settlement row
 * holds the op 142 value, and a tap returns to the field. The losing side gets no result panel. In
 * quick battle the client answers op 111 itself and then sends 208 and 50. Fields such as state,
 * resultPanel and expGained are read by name through reflection, so renaming them breaks these
 * tests at run time rather than at compile time.
 */
package app.battle3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.panel2.ResultScreen;
import app.map.BattleScene;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The settlement after the last round (won side, experience, back to the field), and quick battle. */
@RunWith(GameTestRunner.class)
public class BattleResultTest {

	@Test
	public void winnersSeeTheirExperienceAndATapReturnsToTheField() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = BattleTest.start(server);
			// The winners test sends 1 here; theLosingSideGetsNoSettlement sends 2, and that byte
			// alone decides whether a result panel exists.
			server.send(208, out -> out.writeByte(1));
			// The first int, 120, is the value the first settlement row must show below; the quick
			// battle card test ties the trailing 5 to reputationGained.
			server.send(142, out -> {
				out.writeInt(120);
				out.writeLong(0);
				out.writeInt(5);
			});
			server.send(76, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.write(new byte[] { 10, 10, 0, 40, 40 });
			});
			// The cast is to byte, so it must match the declared type of the state field, or the
			// unboxing throws instead of comparing.
			GameHarness.waitFor(() -> (byte) GameHarness.get(battle, "state") == 2);
			ResultScreen result = (ResultScreen) GameHarness.get(battle, "resultPanel");
			assertNotNull(result);
			// The type of the rows array is not referenced here, so Array.get reads element 0
			// without a typed cast.
			Object exp = java.lang.reflect.Array.get(GameHarness.get(GameHarness.get(result, "settlement"), "rows"), 0);
			assertEquals(120, GameHarness.get(exp, "value"));

			// onEngine takes a lambda that returns a value, hence the return null, and it runs the
			// press on the engine's side.
			GameHarness.onEngine(() -> {
				battle.press(10, 10);
				return null;
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScene);
			// Back on the field, no transition may remain in the static SceneTransition.current.
			assertNull(SceneTransition.current);
		}
	}

	@Test
	public void theLosingSideGetsNoSettlement() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = BattleTest.start(server);
			server.send(208, out -> out.writeByte(2));
			server.send(76, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.write(new byte[] { 10, 10, 0, 40, 40 });
			});
			GameHarness.waitFor(() -> (byte) GameHarness.get(battle, "state") == 2);
			assertNull(GameHarness.get(battle, "resultPanel"));
		}
	}

	@Test
	public void quickBattleAnswersItsTurnsItselfThenAsksForTheResult() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			BattleTest.enterField(server);
			// The test uses enterField instead of start, because start sends op 254 and waits for
			// quickBattle to be false; the flag must be set before the battle record arrives.
			GameActivity.quickBattle = true;
			byte[] record = BattleTest.round(false);
			server.send(110, out -> {
				out.writeBoolean(false);
				out.write(record);
			});
			// In quick mode the record opens a ResultPanel instead of the SceneTransition that
			// start waits for.
			GameHarness.waitFor(() -> GameHarness.top() instanceof ResultPanel);
			server.expect(110);
			server.send(111, out -> {
				out.writeByte(20);
				out.writeBoolean(true);
				out.writeBoolean(true);
				out.writeBoolean(true);
			});
			// The answer comes without any tap, and its first two bytes must be -11 and 1.
			DataInputStream answer = server.expect(111);
			assertEquals(-11, answer.readByte());
			assertEquals(1, answer.readByte());
			server.send(208, out -> out.writeByte(1));
			server.expect(208);
			server.expect(50);
		}
	}

	@Test
	public void quickBattleCardShowsTheExperienceAndReputationGained() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			BattleTest.enterField(server);
			GameActivity.quickBattle = true;
			byte[] record = BattleTest.round(false);
			server.send(110, out -> {
				out.writeBoolean(false);
				out.write(record);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof ResultPanel);
			// The card is read once, before op 142 is sent, so the wait below sees this same
			// object's fields change.
			Object card = GameHarness.get(GameHarness.top(), "resultPanel");
			server.send(142, out -> {
				out.writeInt(120);
				out.writeLong(0);
				out.writeInt(5);
			});
			GameHarness.waitFor(() -> (int) GameHarness.get(card, "expGained") == 120
					&& (int) GameHarness.get(card, "reputationGained") == 5);
		}
	}
}
