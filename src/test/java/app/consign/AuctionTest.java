/*
 * Checks the auction house opened through NPC 66's action of bit 5. The first page query (196,
 * sub-op 1, from 0 for 20) is answered with one lot, and the grid must then hold exactly one card.
 * The card's info panel must title the item by its kind and level. At the last page, the next
 * button must only post a chat notice. The test then switches to footer tab 2, answers its query
 * (33) with one sold item, and checks the redeem panel's name label in the same way.
 */
package app.consign;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.said;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle6.TextLabel;
import app.engine.GameHarness;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.dialog.footer.Footer;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** The auction house, opened at the exchange merchant NPC. */
@RunWith(GameTestRunner.class)
public class AuctionTest {

	@Test
	public void auctionListsTheFirstPageAndStopsAtTheLast() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(20);
			server.useNpc(66, 5, "BlackMarketAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof MainScreen);
			MainScreen screen = (MainScreen) GameHarness.top();
			// The screen sends sub-op 0 of op 196 before its page query; expect stops at the first
			// 196, so the two are read in this order.
			assertEquals(0, server.expect(196).readByte());
			DataInputStream page = server.expect(196);
			assertEquals(1, page.readByte());
			assertEquals(0, page.readInt());
			assertEquals(20, page.readInt());
			// The leading count of 1 is why the grid below must hold exactly one card; the fields
			// after it follow the page reader's layout.
			server.send(196, out -> {
				out.writeInt(1);
				out.writeLong(5001L);
				out.writeUTF("卖家");
				out.writeInt(120);
				out.writeLong(3600000L);
				out.writeUTF("红药水");
				out.writeUTF("");
				out.writeByte(3);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(1);
				out.writeByte(1);
				out.writeByte(5);
				out.writeShort(0);
				out.writeByte(1);
				out.writeByte(5);
				out.writeUTF("");
				out.writeByte(0);
			});
			// The overlay stays up while the page waits for its answer, so its removal shows the
			// reply has been handled.
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			AuctionPage auction = (AuctionPage) get(screen, "currentPanel");
			Object grid = get(get(auction, "listPanel"), "grid");
			assertEquals(1, (int) GameHarness.onEngine(() -> ((app.sprite.ScrollPanel) grid).getItems().size()));

			// a lot's card and a sold item's card on the redeem page name the item's kind
			GameHarness.tapCentre((Sprite) ((ScrollPanel) grid).getItem(0));
			GameHarness.waitFor(() -> find(GameHarness.top(), "ItemInfoPanel") != null);
			assertEquals("药品 · Lv0", ((TextLabel) get(find(GameHarness.top(), "ItemInfoPanel"), "titleLabel")).getText());
			GameHarness.tapCentre((Sprite) find(GameHarness.top(), "CloseButton"));
			GameHarness.waitFor(() -> GameHarness.top() == screen);

			// With one lot, the first page is also the last: the next button posts the chat line,
			// and the screen stays on top.
			GameHarness.tapCentre((ButtonBase) get(auction, "nextButton"));
			GameHarness.waitFor(() -> said("已经是最后一页了"));
			GameHarness.waitFor(() -> GameHarness.top() == screen);
			GameHarness.tapTab((Footer) get(screen, "menu"), 2);
			// the tab's own 33 [2], then the page's query 33 [0]
			server.expect(33);
			assertEquals(0, server.expect(33).readByte());
			server.send(33, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeInt(7001);
				out.writeUTF("铁矿石");
				out.writeInt(80);
				out.writeLong(0L);
				out.writeUTF("铁矿石");
				out.writeUTF("");
				out.writeByte(3);
				out.writeByte(3);
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(1);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("");
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			// The redeem tab's grid is reached through the screen's currentPanel after the footer
			// switched it, then through its itemGrid.
			Object cells = get(get(get(screen, "currentPanel"), "itemGrid"), "grid");
			GameHarness.tapCentre((Sprite) ((ScrollPanel) cells).getItem(0));
			GameHarness.waitFor(() -> find(GameHarness.top(), "RedeemItemPanel") != null);
			assertEquals("原料 · Lv0", ((TextLabel) get(find(GameHarness.top(), "RedeemItemPanel"), "nameLabel")).getText());
		}
	}
}
