/*
 * Places NPC 7, opens its menu with three actions of which two have panels, taps talk and answers
 * request 133 with one line; the test passes once the NPC has speech to show.
 */
package app.battle.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import game.battle.RoomUser;
import ysj.test.GameTestRunner;

/** A tap on an NPC opens its action menu; its talk action asks for the NPC's lines and shows them. */
@RunWith(GameTestRunner.class)
public class ActionMenuTest {

	@Test
	public void tappedNpcOffersItsActionsAndTalks() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RoomUser npc = server.placeUnit(7, 1, 0);
			// view (10) has no panel; talk (0) and trade (12) have
			ChallengeScreen menu = server.openActions(7, 1 | 1 << 10 | 1 << 12);
			// The mask 1 | 1024 | 4096 = 5121 sets bits 0, 10 and 12, and only the two with panels
			// are listed.
			assertEquals(2, menu.actionList.getCount());
			GameHarness.tapAction("DialogueAction");
			// The talk request carries the NPC's id.
			assertEquals(7, server.expect(133).readInt());
			server.send(133, out -> {
				out.writeInt(7);
				out.writeByte(1);
				out.writeUTF("Welcome, traveller.");
			});
			GameHarness.waitFor(() -> npc.getSpeech() != null);
		}
	}
}
