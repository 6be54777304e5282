/*
 * Drives the NPC shop. Using NPC 77's shop action sends message 63, then message 60 with the NPC
 * id. The harness answers with a shop named 杂货店 and two goods built by item. The test checks both
 * rows, opens the first row's trade dialog, presses 5 and Confirm, and expects message 61 to carry
 * the NPC id, item 501 and a count of 6. After a zero reply the list shows one row.
 */
package app.shop2;

import static app.engine.GameHarness.choose;
import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.TradeDialog;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** The NPC shop, opened by tapping the shop NPC and its shop action. */
@RunWith(GameTestRunner.class)
public class ShopTest {

	@Test
	public void shopListsTheNpcsGoodsAndItsFiveButtonAddsFiveToTheCount() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(77, 3, "ShopAction");
			server.expect(63);
			assertEquals(77, server.expect(60).readInt());
			server.send(60, out -> {
				out.writeUTF("杂货店");
				out.writeByte(2);
				item(out, 501, "铁剑", 7, 40);
				item(out, 502, "药水", 1, 60);
			});
			ShopFlow flow = (ShopFlow) GameHarness.top();
			GameHarness.waitFor(() -> get(flow, "overlay") == null);
			TradeWindow window = (TradeWindow) get(flow, "currentScreen");
			TradeWindow.ItemList items = (TradeWindow.ItemList) get(window, "items");
			assertEquals(2, (int) GameHarness.onEngine(() -> items.getItemCount()));
			// the potion's row shows its stock
			assertEquals("99", GameHarness.onEngine(() -> get(get(get(items.getItem(1), "panel"), "stars"), "text")));

			choose(items, 0);
			GameHarness.waitFor(() -> GameHarness.top() instanceof TradeDialog);
			// "5" adds five to the count of one, up to the row's stock
			Object quantity = get(GameHarness.top(), "quantityPanel");
			GameHarness.tapCentre(((Sprite[]) get(quantity, "amountButtons"))[1]);
			GameHarness.tapCentre((Sprite) find(GameHarness.top(), "ConfirmButton"));
			DataInputStream buy = server.expect(61);
			assertEquals(77, buy.readInt());
			assertEquals(501, buy.readInt());
			// One plus the five from the button makes 6, below the stock of 99.
			assertEquals(6, buy.readByte());
			server.send(61, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			// The row count must fall from 2 to 1 after the reply.
			GameHarness.waitFor(() -> items.getItemCount() == 1);
		}
	}

	/**
	 * Writes one goods record. Category 7 records, like 铁剑 here, carry an extra block of 31 zero
	 * bytes and a byte 1 that other categories leave out.
	 */
	private static void item(DataOutputStream out, int id, String name, int category, int price) throws IOException {
		out.writeInt(id);
		out.writeUTF(name);
		out.writeByte(category);
		out.writeByte(99);
		out.writeInt(1);
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(0);
		// The name is written a second time as the record's next string.
		out.writeUTF(name);
		out.writeInt(price);
		out.writeUTF("");
		if (category == 7) {
			out.write(new byte[3 + 14 * 2]);
			out.writeByte(1);
		}
	}
}
