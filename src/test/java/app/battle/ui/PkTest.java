/*
 * Plays the server's side of another player's action menu with its challenge and PK rows. The test
 * taps each row, reads the request frame the client sent, answers it, and waits for that answer's
 * notice in the system chat. The challenge reply and the PK reply travel on the same op as their
 * requests, 66 and 212, so each send must come after its matching expect.
 */
package app.battle.ui;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/**
 * Challenging and PKing another player from its action menu, as this channel offers them
 * (its toolbar has no PK mode button): each row sends its request, and the server's answer shows
 * in the system chat.
 */
@RunWith(GameTestRunner.class)
public class PkTest {

	@Test
	public void aPlayersChallengeAndPkRowsSendTheirRequestsAndShowTheAnswers() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.placeUnit(2, 0, 0);
			// the server offers challenge (14) and PK (16) on another player
			assertEquals(2, server.openActions(2, 1 << 14 | 1 << 16).actionList.getCount());
			GameHarness.tapAction("ChallengeAction");
			DataInputStream challenge = server.expect(66);
			// The challenge frame starts with the byte 1, then the target's id, 2, the unit placed
			// above.
			assertEquals(1, challenge.readByte());
			assertEquals(2, challenge.readInt());
			server.send(66, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.lastNotice().equals("已向对方发起挑战申请"));

			// The same two bits are offered again before the second tap, rather than reusing the
			// first menu.
			server.openActions(2, 1 << 14 | 1 << 16);
			GameHarness.tapAction("PkAction");
			assertEquals(2, server.expect(212).readInt());
			server.send(212, out -> out.writeByte(2));
			GameHarness.waitFor(() -> GameHarness.lastNotice().equals("对方PK功能未开启。"));
		}
	}
}
