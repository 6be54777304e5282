package game.lottery;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import d.l.activity.RunRunHappyItem;
import ysj.test.GameTestRunner;

/** J69: the gem lottery, from the activity hub, loads its prizes and tickets from message 84 and spends one ticket a draw. */
@RunWith(GameTestRunner.class)
public class LotteryTest {

	@Test
	public void oneTicketGivesOneDrawAndNoMore() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapActivity(RunRunHappyItem.class);
			assertEquals(2, server.expect(84).readByte());
			assertEquals(1, server.expect(84).readByte());
			server.send(84, out -> {
				out.writeByte(1);
				out.writeByte(2);
				out.writeByte(2);
				out.writeInt(500);
				out.writeByte(6);
				out.writeInt(0);
				out.writeInt(1);
			});
			LotteryScreen2 board = (LotteryScreen2) GameHarness.find(GameHarness.top(), "LotteryScreen2");
			GameHarness.waitFor(board::isLoaded);
			ButtonBase draw = (ButtonBase) GameHarness.find(board, "DrawButton");

			GameHarness.onEngine(() -> {
				draw.onClaim();
				draw.onClaim();
				return null;
			});
			DataInputStream request = server.expect(84);
			assertEquals(8, request.readByte());
			assertEquals(1, request.readInt());
			server.send(84, out -> out.writeByte(6));
			assertEquals(1, server.expect(84).readByte());
		}
	}

	@Test
	public void batchDrawWithANothingPrizeShowsItsResults() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapActivity(RunRunHappyItem.class);
			assertEquals(2, server.expect(84).readByte());
			assertEquals(1, server.expect(84).readByte());
			server.send(84, out -> {
				out.writeByte(1);
				out.writeByte(2);
				out.writeByte(2);
				out.writeInt(500);
				out.writeByte(6);
				out.writeInt(0);
				out.writeInt(2);
			});
			LotteryScreen2 board = (LotteryScreen2) GameHarness.find(GameHarness.top(), "LotteryScreen2");
			GameHarness.waitFor(board::isLoaded);
			ButtonBase draw = (ButtonBase) GameHarness.find(board, "DrawButton");
			GameHarness.onEngine(() -> {
				draw.onClaim();
				return null;
			});
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(20);
				out.writeByte(0);
			});
			Component dialog = GameHarness.top();
			GameHarness.waitFor(() -> GameHarness.get(dialog, "countSelector") != null);
			ButtonBase confirm = (ButtonBase) GameHarness.find(dialog, "ConfirmButton");
			GameHarness.onEngine(() -> {
				confirm.onClaim();
				return null;
			});
			DataInputStream request = server.expect(84);
			assertEquals(8, request.readByte());
			assertEquals(2, request.readInt());
			// one draw lands on "nothing" (type 6, no payload), the other on 500 gold
			server.send(84, out -> {
				out.writeByte(8);
				out.writeByte(0);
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
}
