/*
 * Checks the hanging toggle end to end: the harness enters a field, moves the player with message
 * 27, waits for the map transition and the button's cooldown to end, taps the button and answers
 * the resulting start request. A start reply with a long value must switch auto battle on with the
 * timeout at 3599 seconds or more, and a later reply 0, 2 must switch both flags off.
 */
package app.autowalk;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game2.GameManager;
import app.map.BattleScene;
import app.ui.team.TeamScreen;
import game.autobattle.AutoBattleController;
import ysj.test.GameTestRunner;

/** The toolbar's auto button asks the server to start hanging on a map that allows it; its answers start and stop it. */
@RunWith(GameTestRunner.class)
public class AutoWalkTest {

	@Test
	public void autoButtonOnAHangingMapStartsHanging() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.send(27, out -> {
				out.writeByte(0);
				out.writeInt(2);
				out.write(new byte[] { 40, 40, 0, 0, 0 });
			});
			// Waiting on originX tells that message 27 has been applied.
			GameHarness.waitFor(() -> BattleScene.player.originX == 2);
			// The private transition field is read by reflection; the tap waits until it is null.
			Field transition = BattleScene.class.getDeclaredField("transition");
			transition.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return transition.get(GameHarness.top()) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			AutoWalkWidget button = TeamScreen.toolbarButton.scrollBar.pkGauge;
			// The button ignores taps while cooldownTicks is above zero, so the test waits for 0
			// first.
			Field cooldown = AutoWalkWidget.class.getDeclaredField("cooldownTicks");
			cooldown.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return cooldown.getByte(button) == 0;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			GameHarness.tapCentre(button);
			// Requests whose first byte is not 0 are skipped until the start request arrives.
			while (server.expect(146).readByte() != 0) {
				// the stop the button sent when it was built
			}
			server.send(146, out -> {
				out.write(new byte[] { 0, 0 });
				out.writeLong(3600500);
			});
			GameHarness.waitFor(() -> AutoBattleController.isEnabled() && GameManager.timeoutSeconds >= 3599);
			server.send(146, out -> out.write(new byte[] { 0, 2 }));
			GameHarness.waitFor(() -> !AutoBattleController.isEnabled() && !AutoBattleController.isUiEnabled());
		}
	}
}
