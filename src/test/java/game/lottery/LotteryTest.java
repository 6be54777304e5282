/*
 * Checks the gem and gold lotteries opened from the activity hub, which talk over message 84 with
 * a leading sub byte. openGemBoard loads the gem board with a set number of tickets and returns
 * its draw button. With one ticket, two claims send a single draw (sub 8). With two tickets, a
 * claim asks message 41 first and opens a count dialog, whose confirm sends a two-ticket draw. The
 * gold test checks that an inventory reply after a grass landing causes exactly one follow-up draw
 * (sub 0x10).
 */
package game.lottery;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import d.l.activity.RunRunHappyItem;
import game.ui.panel2.LuckyDrawWindow;
import ysj.test.GameTestRunner;

/** The gem lottery, from the activity hub, loads its prizes and tickets from message 84 and spends one ticket a draw. */
@RunWith(GameTestRunner.class)
public class LotteryTest {

	@Test
	public void oneTicketGivesOneDrawAndNoMore() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			ButtonBase draw = openGemBoard(server, 1);

			GameHarness.onEngine(() -> {
				// Both claims run in one engine task, so the second sees the ticket already spent
				// and sends nothing.
				draw.onClaim();
				draw.onClaim();
				return null;
			});
			DataInputStream request = server.expect(84);
			assertEquals(8, request.readByte());
			assertEquals(1, request.readInt());
			server.send(84, out -> out.writeByte(6));
			// The next message is sub 1, the board's reload, not a second draw.
			assertEquals(1, server.expect(84).readByte());
		}
	}

	@Test
	public void batchDrawWithANothingPrizeShowsItsResults() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			ButtonBase draw = openGemBoard(server, 2);
			GameHarness.onEngine(() -> {
				draw.onClaim();
				return null;
			});
			server.expect(41);
			// An empty list for message 41, the same layout the planting test fills with one slot.
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(20);
				out.writeByte(0);
			});
			Component dialog = GameHarness.top();
			// The dialog's count selector is built only after the 41 reply.
			GameHarness.waitFor(() -> GameHarness.get(dialog, "countSelector") != null);
			ButtonBase confirm = (ButtonBase) GameHarness.find(dialog, "ConfirmButton");
			GameHarness.onEngine(() -> {
				confirm.onClaim();
				return null;
			});
			DataInputStream request = server.expect(84);
			assertEquals(8, request.readByte());
			// The count sent is 2, all the tickets loaded.
			assertEquals(2, request.readInt());
			// one draw lands on "nothing" (type 6, no payload), the other on 500 gold
			server.send(84, out -> {
				out.writeByte(8);
				out.writeByte(0);
				// Two results, one for each ticket drawn.
				out.writeInt(2);
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(6);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(2);
				out.writeInt(500);
			});
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("DrawResultDialog"));
		}
	}

	/**
	 * The gold tab: a one-ticket draw whose roll lands on the grass slot, followed by an inventory
	 * reply that shows two tickets, sends exactly one follow-up one-ticket draw (sub 0x10, amount 1,
	 * counter lowered to 1); a later inventory reply with three tickets sends no further draw, so
	 * the counter keeps showing three.
	 */
	@Test
	public void grassLandingGivesExactlyOneFollowUpDraw() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			LuckyDrawWindow window = (LuckyDrawWindow) GameHarness.tapActivity(RunRunHappyItem.class);
			GameHarness.onEngine(() -> {
				((ButtonBase) GameHarness.get(window, "goldButton")).onClaim();
				return null;
			});
			// Opening the gold tab sends these four subs in this order.
			for (int sub : new int[] { 2, 1, 10, 9 }) {
				assertEquals(sub, server.expect(84).readByte());
			}
			// inventory: one item, grass (type 6) in slot 0, cost 100, one ticket
			server.send(84, out -> { out.writeByte(9); out.writeByte(1); out.writeByte(6); out.writeInt(100); out.writeInt(1); });
			LotteryScreen board = (LotteryScreen) GameHarness.find(window, "LotteryScreen");
			GameHarness.waitFor(board::getReady);
			// The counter object is kept, so the later checks read its count directly.
			Object counter = GameHarness.get(board, "ticketCounter");
			GameHarness.onEngine(() -> {
				((ButtonBase) GameHarness.get(board, "drawButton")).onClaim();
				return null;
			});
			DataInputStream draw = server.expect(84);
			// 0x10 is 16, the gold tab's draw sub, asking for one ticket.
			assertEquals(0x10, draw.readByte());
			assertEquals(1, draw.readInt());
			// one result, landing on slot 0
			server.send(84, out -> { out.writeByte(16); out.writeByte(0); out.writeInt(1); out.writeByte(0); out.writeByte(0); out.writeByte(6); });
			// The result makes the client ask for the inventory again with sub 9.
			assertEquals(9, server.awaitRequest(84).readByte());
			server.send(84, out -> { out.writeByte(9); out.writeByte(1); out.writeByte(6); out.writeInt(100); out.writeInt(2); });
			DataInputStream followUp = server.expect(84);
			assertEquals(0x10, followUp.readByte());
			assertEquals(1, followUp.readInt());
			// Two tickets minus the one spent on the follow-up leaves 1.
			GameHarness.waitFor(() -> (Integer) GameHarness.get(counter, "count") == 1);
			server.send(84, out -> { out.writeByte(9); out.writeByte(1); out.writeByte(6); out.writeInt(100); out.writeInt(3); });
			// The count is awaited until it changes from 1 and must then be exactly 3, so no
			// second follow-up lowered it.
			GameHarness.waitFor(() -> (Integer) GameHarness.get(counter, "count") != 1);
			assertEquals(3, GameHarness.get(counter, "count"));
		}
	}

	/** Enters the field, opens the gem lottery from the activity hub, loads it with the given number of tickets and gives its draw button. */
	private static ButtonBase openGemBoard(GameHarness server, int tickets) throws Exception {
		server.enterField();
		GameHarness.tapActivity(RunRunHappyItem.class);
		// Opening the gem board sends sub 2 and then sub 1.
		assertEquals(2, server.expect(84).readByte());
		assertEquals(1, server.expect(84).readByte());
		server.send(84, out -> {
			out.writeByte(1);
			out.writeByte(2);
			out.writeByte(2);
			out.writeInt(500);
			out.writeByte(6);
			out.writeInt(0);
			// The ticket count is the last field of the sub 1 reply, so each test chooses how many
			// draws are possible.
			out.writeInt(tickets);
		});
		LotteryScreen2 board = (LotteryScreen2) GameHarness.find(GameHarness.top(), "LotteryScreen2");
		GameHarness.waitFor(board::isLoaded);
		return (ButtonBase) GameHarness.find(board, "DrawButton");
	}
}
