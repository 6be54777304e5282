/*
 * Plays both ends of a trade with unit 2. The trade action sends op 101 with the target id, and an
 * accepting reply opens TradePanel. The first tap of the state button locks in (op 104, sub 1).
 * The server then reports players 1 and 2 as locked, which swaps the button to a SwitchButton, and
 * a second tap completes the trade with op 102.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** The trade action on a tapped player; an accepted trade opens the trade panel; both sides lock in and the player completes it. */
@RunWith(GameTestRunner.class)
public class TradeTest {

	@Test
	public void bothSidesConfirmThenThePlayerCompletes() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.placeUnit(2, 0, 0);
			// The action mask sets bits 11, 12 and 13, which is 14336 in all.
			server.openActions(2, 1 << 11 | 1 << 12 | 1 << 13);
			GameHarness.tapAction("TradeAction");
			assertEquals(2, server.expect(101).readInt());
			server.send(101, out -> {
				out.writeByte(0);
				out.writeInt(2);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof TradePanel);
			TradePanel panel = (TradePanel) GameHarness.top();

			claim(panel);
			assertEquals(1, server.expect(104).readByte());
			server.send(104, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(1);
			});
			// This second lock report is for id 2, after the report for id 1 above, and each
			// carries state 1.
			server.send(104, out -> {
				out.writeByte(0);
				out.writeInt(2);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> get(panel, "stateButton").getClass().getSimpleName().equals("SwitchButton"));
			claim(panel);
			server.expect(102);
		}
	}

	/**
	 * Taps whatever button is currently held in stateButton, so the same helper serves both the
	 * lock and the completion.
	 */
	private static void claim(TradePanel panel) {
		GameHarness.tapCentre((ButtonBase) get(panel, "stateButton"));
	}
}
