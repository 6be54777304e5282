package app.consign;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.said;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** J47: the auction house, opened at the exchange merchant NPC. */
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
			assertEquals(0, server.expect(196).readByte());
			DataInputStream page = server.expect(196);
			assertEquals(1, page.readByte());
			assertEquals(0, page.readInt());
			assertEquals(20, page.readInt());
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
			GameHarness.waitFor(() -> get(screen, "overlay") == null);
			AuctionPage auction = (AuctionPage) get(screen, "currentPanel");
			Object grid = get(get(auction, "listPanel"), "grid");
			assertEquals(1, (int) GameHarness.onEngine(() -> ((app.sprite.ScrollPanel) grid).getItems().size()));

			GameHarness.tapCentre((ButtonBase) get(auction, "nextButton"));
			GameHarness.waitFor(() -> said("已经是最后一页了"));
		}
	}
}
