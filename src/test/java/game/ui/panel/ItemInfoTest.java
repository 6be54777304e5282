/*
 * Scripts both sides of op 75: the client's request for an item's details and the server's reply.
 * The result is checked through the text rows of the card that opens. The first test reaches the
 * request from a chat line pushed with op 155. The second shows ItemInfoScreen directly, then also
 * feeds a refusal. The rows helper reads the card's labels out of the wrapper by reflection, so
 * both tests see the same row order.
 */
package game.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static app.engine.GameHarness.get;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle6.TextLabel;
import app.chat.ColoredChar;
import app.engine.GameHarness;
import app.quest.SessionScreen;
import app.sprite.ScrollPanel;
import app.ui2.CardPanel;
import game.ui.toolbar.ChatButton;
import protocol.command.IntCommand1;
import ysj.test.GameTestRunner;

/** Item details, asked for with op 75 when a chat line's item link is tapped, and shown as a card of attribute rows. */
@RunWith(GameTestRunner.class)
public class ItemInfoTest {

	@Test
	public void chatItemLinkAsksForTheItemAndShowsItsCard() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// 老王 says a line in the normal channel that links his item 7
			server.send(155, out -> {
				out.writeByte(1);
				out.writeUTF("老王");
				out.writeInt(2);
				out.writeUTF("看看[铁剑]");
				out.writeByte(1);
				out.writeUTF("[铁剑]");
				out.writeInt(7);
				out.writeByte(0);
			});
			SessionScreen chat = (SessionScreen) GameHarness.tapHud(ChatButton.class);
			// Both conditions must hold before the link sprite is tapped at its centre: the chat
			// content has finished layout and a ColoredChar, the link, exists.
			GameHarness.waitFor(() -> (Boolean) GameHarness.get(GameHarness.get(chat, "content"), "layoutDone") && GameHarness.find(chat, "ColoredChar") != null);
			GameHarness.waitFor(() -> true);
			GameHarness.tapCentre((ColoredChar) GameHarness.find(chat, "ColoredChar"));
			// The request echoes kind 6, the speaker's name and the linked item id 7, all taken
			// from the pushed chat line.
			DataInputStream ask = server.expect(75);
			assertEquals(6, ask.readByte());
			assertEquals("老王", ask.readUTF());
			assertEquals(7, ask.readInt());

			// The reply's first byte repeats the request's kind 6. The rest describes one item,
			// whose level 30 and description become the card's two rows.
			server.send(75, out -> {
				out.writeByte(6);
				out.writeByte(0);
				out.writeByte(3);
				out.writeByte(1);
				out.writeUTF("铁剑");
				out.writeInt(1001);
				out.writeByte(2);
				out.writeByte(3);
				out.writeByte(5);
				out.writeByte(30);
				out.writeByte(10);
				out.writeUTF("一把剑");
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof PanelWrapper);
			Vector<String> rows = rows((PanelWrapper) GameHarness.top());
			assertEquals(2, rows.size());
			// Only the end of the row is checked because its start carries a label and colour
			// markup, as the full row in the second test shows.
			assertTrue(rows.get(0).endsWith("等级.30"));
			assertEquals("说明：一把剑", rows.get(1));
			GameHarness.onEngine(() -> app.engine.ScreenStack.removeScreen(GameHarness.top()));
		}
	}

	@Test
	public void kindFourCarriesNoStatusAndARefusalClosesTheScreen() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// Building the screen with IntCommand1(5) makes it send kind 1 and id 5 at once, with
			// no chat line involved.
			GameHarness.show(new ItemInfoScreen(new IntCommand1(5)));
			DataInputStream ask = server.expect(75);
			assertEquals(1, ask.readByte());
			assertEquals(5, ask.readInt());
			server.send(75, out -> {
				// The reply to a kind 1 request starts with 4. Its first row, the level
				// requirement, is compared in full, colour markup included.
				out.writeByte(4);
				out.writeByte(2);
				out.writeByte(1);
				out.writeUTF("药水");
				out.writeInt(7);
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(5);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof PanelWrapper);
			assertEquals("需求：¤ffffff等级.1", rows((PanelWrapper) GameHarness.top()).get(0));
			GameHarness.onEngine(() -> app.engine.ScreenStack.removeScreen(GameHarness.top()));

			// A second screen for the same id. This time the server answers 8 then 1, and the test
			// expects the screen to go away without a card taking its place.
			ItemInfoScreen refused = GameHarness.show(new ItemInfoScreen(new IntCommand1(5)));
			server.expect(75);
			server.send(75, out -> {
				out.writeByte(8);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> GameHarness.top() != refused);
			assertFalse(GameHarness.top() instanceof PanelWrapper);
		}
	}

	/**
	 * Gathers the text of every TextLabel in the card's scroll panel, in panel order, and skips
	 * other sprites. That order is what lets the tests index rows 0 and 1.
	 */
	private static Vector<String> rows(PanelWrapper wrapper) {
		CardPanel card = (CardPanel) get(wrapper, "content");
		Vector<String> rows = new Vector<>();
		for (Object item : ((ScrollPanel) card.content).getItems()) {
			if (item instanceof TextLabel) {
				rows.add(((TextLabel) item).getText());
			}
		}
		return rows;
	}
}
