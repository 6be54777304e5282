/*
 * Checks that a turn slides the battle's action bar in, and that tapping its defend card answers
 * the turn with message 111, byte 15, and clears the countdown. turn and card are shared with
 * AutoBattleTest. They reach the skill panel by reflection through actionPanel, menu and
 * menuPanel, and turn must run before card, because the card is only found once the bar has come
 * to rest.
 */
package game.battle.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle3.BattleTest;
import app.battle3.SceneTransition;
import app.engine.GameHarness;
import app.sprite.Sprite;
import game.battle.ui.BattleSkillPanel;
import ysj.test.GameTestRunner;

/** The action bar a turn slides in, and a command tapped on it. */
@RunWith(GameTestRunner.class)
public class BattleCommandTest {

	@Test
	public void turnSlidesInTheActionBarAndDefendAnswersIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			SceneTransition battle = BattleTest.start(server);
			turn(server, battle);
			Sprite defend = card(battle, DefenseButton.class);
			GameHarness.tap(defend.getPosX(), defend.getPosY());
			// Defend is answered with the single byte 15.
			assertEquals(15, server.expect(111).readByte());
			// Answering the turn removes its countdown.
			assertNull(battle.getCountdown());
		}
	}

	/** Starts a 20-second turn with every command allowed and waits until the bar stands still. */
	static void turn(GameHarness server, SceneTransition battle) throws Exception {
		server.send(111, out -> {
			out.writeByte(20);
			out.writeBoolean(true);
			out.writeBoolean(true);
			out.writeBoolean(true);
		});
		// The countdown appears once the turn message has been handled.
		GameHarness.waitFor(() -> battle.getCountdown() != null);
		BattleSkillPanel panel = (BattleSkillPanel) GameHarness.get(GameHarness.get(GameHarness.get(battle, "actionPanel"), "menu"), "menuPanel");
		// Waiting for state -1 keeps taps from landing on cards that are still sliding.
		GameHarness.waitFor(() -> panel.getCurrentRow().getState() == -1);
	}

	static Sprite card(SceneTransition battle, Class<?> type) {
		BattleSkillPanel panel = (BattleSkillPanel) GameHarness.get(GameHarness.get(GameHarness.get(battle, "actionPanel"), "menu"), "menuPanel");
		// Searches the panel's current row on the engine thread and returns the first item of the
		// given type, or null when the row has none.
		return GameHarness.onEngine(() -> {
			for (Object slot : (Vector<?>) GameHarness.get(panel.getCurrentRow(), "items")) {
				if (type.isInstance(slot)) {
					return (Sprite) slot;
				}
			}
			return null;
		});
	}
}
