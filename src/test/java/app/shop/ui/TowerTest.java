/*
 * These tests open the StagePanel through the tower NPC's action at 12, 29. The panel sends three
 * requests, op 94 with sub-codes 2 and 7 and op 127 with sub-code 6, and the test answers them.
 * The first test answers in the order the requests were made, then checks the floor, points and
 * remaining rows, the score of the first ranked entry, and that tab 4 closes the panel. The second
 * test answers op 127 first and sends the sub-code 7 reply only after the floor counter has been
 * read, so the counters must not depend on the monster lists having arrived.
 */
package app.shop.ui;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.dialog.footer.Footer;
import ysj.test.GameTestRunner;

/** The tower panel opened by the tower NPC's action, its counters, and its exit tab. */
@RunWith(GameTestRunner.class)
public class TowerTest {

	@Test
	public void towerShowsItsCountersAndExitCloses() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(12, 29, "PagodaAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof StagePanel);
			StagePanel panel = (StagePanel) GameHarness.top();
			// The three requests arrive in this order: op 94 sub-code 2, op 94 sub-code 7, then op
			// 127 sub-code 6.
			assertEquals(2, server.expect(94).readByte());
			assertEquals(7, server.expect(94).readByte());
			assertEquals(6, server.expect(127).readByte());
			// Of the three ints, 12 becomes the floor row and 40 the points row, while 300 is not
			// shown in any row checked here.
			server.send(94, out -> {
				out.writeByte(2);
				out.writeInt(12);
				out.writeInt(300);
				out.writeInt(40);
				out.writeByte(3);
				out.writeByte(2);
				out.writeByte(5);
				out.writeByte(1);
			});
			server.send(94, out -> {
				out.writeByte(7);
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(0);
			});
			// The int 900 in this entry is the score that the first ranked row must display.
			server.send(127, out -> {
				out.writeByte(0);
				out.writeByte(6);
				out.writeInt(1);
				out.writeByte(0);
				out.writeUTF("剑圣");
				out.writeShort(1);
				out.writeInt(900);
				out.writeInt(3);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(150);
				out.writeByte(1);
				out.writeUTF("");
				out.writeInt(9);
			});
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			Object rows = get(get(get(panel, "screen"), "infoPanel"), "rows");
			// Row 4 holds the remaining count, read as the text "2".
			Object remaining = get(java.lang.reflect.Array.get(rows, 4), "valueRow");
			assertEquals("2", GameHarness.onEngine(() -> get(remaining, "text")));
			// the floor row shows the floor (the reply's first int), the points row its third
			Object floor = get(java.lang.reflect.Array.get(rows, 0), "valueRow");
			Object points = get(java.lang.reflect.Array.get(rows, 2), "valueRow");
			assertEquals("12", GameHarness.onEngine(() -> get(floor, "text")));
			assertEquals("40", GameHarness.onEngine(() -> get(points, "text")));
			// a ranked row shows the entry's score beside the points icon
			Object ranks = get(get(get(panel, "screen"), "rankPanel"), "rankList");
			Object first = GameHarness.onEngine(() -> ((app.sprite.ListSprite) ranks).getItem(0));
			assertEquals("900", GameHarness.onEngine(() -> get(get(first, "scoreText"), "text")));

			GameHarness.tapTab((Footer) get(panel, "menu"), 4);
			assertNotSame(panel, GameHarness.top());
		}
	}

	@Test
	public void countersBeforeTheMonsterListsWaitForThem() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(12, 29, "PagodaAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof StagePanel);
			StagePanel panel = (StagePanel) GameHarness.top();
			// The same three requests that the first test checks one by one are taken together
			// here.
			server.expectAll(94, 94, 127);
			// A shorter op 127 reply than in the first test, sent before any counters.
			server.send(127, out -> {
				out.writeByte(0);
				out.writeByte(6);
				out.writeInt(0);
				out.writeInt(9);
			});
			server.send(94, out -> {
				out.writeByte(2);
				out.writeInt(12);
				out.writeInt(300);
				out.writeInt(40);
				out.writeByte(3);
				out.writeByte(2);
				out.writeByte(5);
				out.writeByte(1);
			});
			// the counters are read and a frame is drawn before the monster lists come
			GameHarness.waitFor(() -> (int) get(get(get(panel, "screen"), "floorData"), "floor") == 12);
			// This reply is sent only once floor 12 has been seen, which proves the counters were
			// read before it arrived.
			server.send(94, out -> {
				out.writeByte(7);
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(0);
			});
			// The overlay clears only after the late sub-code 7 reply, and row 4 must still read
			// "2".
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			Object rows = get(get(get(panel, "screen"), "infoPanel"), "rows");
			Object remaining = get(java.lang.reflect.Array.get(rows, 4), "valueRow");
			assertEquals("2", GameHarness.onEngine(() -> get(remaining, "text")));
		}
	}
}
