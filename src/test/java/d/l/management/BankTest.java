/*
 * Tests the bank at NPC 55, through action 6 named BankAction. Every test first answers the
 * panel's op 172 and op 41 requests in that order with a one-item bag, and waits for the loading
 * overlay to clear. The tests then deposit from the bag, open a stored item's card on tab 1, and
 * take out a kept mercenary on tab 2. Each step checks the request sent and replies as the next
 * screen needs.
 */
package d.l.management;

import static app.engine.GameHarness.choose;
import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.menu2.PagedList;
import ysj.test.GameTestRunner;

/** The bank, opened at the banker NPC: the bag is listed and an item is deposited. */
@RunWith(GameTestRunner.class)
public class BankTest {

	@Test
	public void bankListsTheBagAndDepositsAnItem() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(55, 6, "BankAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof ManagementPanel);
			ManagementPanel panel = (ManagementPanel) GameHarness.top();
			server.expect(172);
			// Both requests must arrive before the bag reply is sent, and the overlay stays until
			// that reply is read.
			server.expect(41);
			server.send(41, out -> bag(out, 701));
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			PagedList grid = (PagedList) get(get(panel, "view"), "itemGrid");
			choose(grid, 0);
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.ui.BagWindow);
			java.util.Vector<?> buttons = (java.util.Vector<?>) get(get(get(GameHarness.top(), "detail"), "actions"), "buttons");
			// The store action is the first button whose simple class name is ItemOption. get()
			// throws if no such button exists.
			app.ui.widget.button.ButtonBase store = (app.ui.widget.button.ButtonBase) buttons.stream().filter(b -> b.getClass().getSimpleName().equals("ItemOption")).findFirst().get();
			GameHarness.tapCentre(store);
			DataInputStream deposit = server.expect(169);
			// The deposit carries the NPC id 55 and then the item key 701.
			assertEquals(55, deposit.readInt());
			assertEquals(701, deposit.readInt());
			server.send(169, out -> out.writeByte(0));
			// A successful deposit makes the client ask for the bag again.
			server.expect(41);
		}
	}

	/** A tap on a stored item in the bank's list opens its card, which shows the item's description. */
	@Test
	public void storedItemsCardShowsItsDescription() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(55, 6, "BankAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof ManagementPanel);
			ManagementPanel panel = (ManagementPanel) GameHarness.top();
			server.expect(172);
			server.expect(41);
			server.send(41, out -> bag(out, 701));
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			GameHarness.tapTab((app.ui.dialog.footer.Footer) get(panel, "menu"), 1);
			// Switching to tab 1 sends ops 172 and 168. The 168 reply lists one stored item, 702,
			// with its description.
			server.expectAll(172, 168);
			server.send(168, out -> {
				out.writeInt(1);
				out.writeByte(20);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(702);
				out.writeUTF("小红药");
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(0);
				out.write(new byte[3]);
				out.writeByte(5);
				out.writeUTF("小红药");
				out.writeUTF("恢复50点生命。");
				out.writeShort(10);
			});
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			choose((PagedList) get(get(panel, "view"), "itemList"), 0);
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.ui.ItemDetailPanel);
			// The card shows the description in the label named countLabel.
			assertEquals("恢复50点生命。", ((app.battle6.TextLabel) get(get(GameHarness.top(), "entry"), "countLabel")).getText());
		}
	}

	/** A tap on a kept mercenary's slot opens its menu, whose extract asks for it back (67, 3). */
	@Test
	public void keptMercenaryIsTakenOutFromItsMenu() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.useNpc(55, 6, "BankAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof ManagementPanel);
			ManagementPanel panel = (ManagementPanel) GameHarness.top();
			server.expect(172);
			server.expect(41);
			server.send(41, out -> bag(out, 701));
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			GameHarness.tapTab((app.ui.dialog.footer.Footer) get(panel, "menu"), 2);
			// Tab 2 needs replies to both op 128 and op 67. The op-67 list holds one mercenary
			// with the long id 9.
			server.expectAll(128, 67);
			server.send(128, out -> out.write(new byte[2]));
			server.send(67, out -> {
				out.write(new byte[2]);
				out.writeInt(6);
				out.writeInt(2);
				out.writeInt(1);
				out.writeLong(9);
				out.writeInt(3);
				out.writeByte(1);
				out.writeUTF("学徒");
				out.write(new byte[3]);
			});
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			java.util.Vector<?> slots = (java.util.Vector<?>) get(get(get(panel, "view"), "recruitList"), "items");
			GameHarness.tapCentre((app.sprite.Sprite) slots.get(0));
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("MercenaryMenu"));
			java.util.Vector<?> buttons = (java.util.Vector<?>) get(get(GameHarness.top(), "buttons"), "items");
			// The second button of the mercenary's menu is the extract action.
			GameHarness.tapCentre((app.sprite.Sprite) buttons.get(1));
			DataInputStream extract = server.expect(67);
			assertEquals(3, extract.readByte());
			// Extraction sends op 67 with sub-op 3 and the mercenary's long id.
			assertEquals(9, extract.readLong());
		}
	}

	private static void bag(DataOutputStream out, int key) throws IOException {
		// The bag has two ints, capacity 0 and count 1, then one type-7 entry with key in the id
		// slot and level 0. The 36 bytes after the level match the size of BagTest.item's
		// equipment block, here almost all zero.
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(1);
		out.writeUTF("铁剑");
		out.writeUTF("");
		out.writeByte(7);
		out.writeByte(1);
		out.writeInt(1);
		out.writeByte(0);
		out.writeInt(key);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeByte(1);
		out.writeUTF("");
		out.writeByte(0);
		out.write(new byte[2 + 14 * 2]);
		out.writeByte(1);
		out.write(new byte[2 * 2 + 1]);
	}
}
