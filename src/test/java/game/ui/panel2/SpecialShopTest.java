/*
 * Opens four top-menu shops through their HUD buttons and plays the server side of each: the
 * mystery merchant (op 192), the honor shop (op 193), the fashion shop (op 15) and the exchange
 * shop (op 236). Every shop first sends a sub 0 load request, which is answered with a hand-built
 * list; the test then acts on one entry and reads back the request that action produces. Tapped
 * goods in the mystery and exchange shops ask for details on op 75 and open ItemInfoScreen. Every
 * layout has to match the client's reader exactly, because a missing or extra field misaligns
 * everything after it.
 */
package game.ui.panel2;

import static app.engine.GameHarness.choose;
import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.menu.honor.HonorShopPanel;
import app.quest.BaseQuestScreen;
import app.topmenu.ExchangeShopButton;
import app.topmenu.FusionShopButton;
import app.topmenu.HonorShopButton;
import app.topmenu.MysteryShopMenuItem;
import app.ui.TradeDialog;
import app.ui.menu2.PagedList;
import app.widget.IntroLayer;
import ysj.test.GameTestRunner;

/** The special shops opened from the top menu. */
@RunWith(GameTestRunner.class)
public class SpecialShopTest {

	@Test
	public void mysteryMerchantListsItsGoodsAndATappedOneShowsItsDetails() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			ShopScreen shop = (ShopScreen) GameHarness.tapHud(MysteryShopMenuItem.class);
			assertEquals(0, server.expect(192).readByte());
			server.send(192, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(2);
				// The first good uses currency 1 and is shown with a GemLabel, the second uses
				// currency 0 and is shown with a MoneyLabel; the label asserts below rely on that
				// pairing.
				mysteryItem(out, 1, "神秘宝箱", 3, 1, 50);
				mysteryItem(out, 2, "金币袋", 4, 0, 900);
			});
			GameHarness.waitFor(() -> get(shop, "shopWindow") != null);
			Object list = get(get(shop, "shopWindow"), "goodsList");
			// The grid's items are read on the engine thread, where they are built.
			java.util.Vector<?> entries = GameHarness.onEngine(() -> ((app.sprite.ItemPanel) get(list, "grid")).getItems());
			assertEquals(2, entries.size());
			assertTrue(get(entries.get(0), "contentPanel") instanceof ui.panel.GemLabel);
			assertTrue(get(entries.get(1), "contentPanel") instanceof ui.panel.MoneyLabel);
			GameHarness.tapCentre((app.sprite.Sprite) entries.get(1));
			DataInputStream details = server.expect(75);
			// A details request starts with a source code, 18 for this shop, followed by the
			// good's id 2.
			assertEquals(18, details.readByte());
			assertEquals(2, details.readInt());
			assertTrue(GameHarness.top() instanceof game.ui.panel.ItemInfoScreen);
		}
	}

	@Test
	public void honorShopChargesTheWholeQuantity() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			app.menu.honor.ShopScreen shop = (app.menu.honor.ShopScreen) GameHarness.tapHud(HonorShopButton.class);
			assertEquals(0, server.expect(193).readByte());
			server.send(193, out -> {
				out.writeByte(0);
				out.writeByte(1);
				// The item id 9 is what the purchase request echoes.
				out.writeInt(9);
				out.writeUTF("荣誉之剑");
				out.writeUTF("");
				out.writeByte(7);
				out.writeByte(1);
				out.writeInt(1);
				out.writeByte(1);
				out.writeInt(10);
				out.writeByte(2);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(1);
				out.writeByte(0);
				out.writeUTF("剑");
				out.writeByte(0);
				out.write(new byte[2 + 14 * 2]);
				out.writeByte(1);
				out.write(new byte[2 * 2]);
				out.writeByte(0);
				out.writeInt(99);
				// The last int, 100, is the honor balance the wait at the end counts down from.
				out.writeInt(100);
			});
			GameHarness.waitFor(() -> get(shop, "overlay") == null);
			HonorShopPanel panel = (HonorShopPanel) get(shop, "panel");
			PagedList grid = (PagedList) get(panel, "itemGrid");
			choose(grid, 0);
			GameHarness.waitFor(() -> GameHarness.top() instanceof TradeDialog);
			// "5" adds five to the count of one, up to the row's count
			Object quantity = get(GameHarness.top(), "quantityPanel");
			// amountButtons[1] adds five, taking the count from 1 to 6, which the purchase sends
			// as its last byte.
			GameHarness.tapCentre(((app.sprite.Sprite[]) get(quantity, "amountButtons"))[1]);
			GameHarness.tapCentre((app.sprite.Sprite) GameHarness.find(GameHarness.top(), "ConfirmButton"));
			DataInputStream buy = server.expect(193);
			assertEquals(1, buy.readByte());
			assertEquals(9, buy.readInt());
			assertEquals(6, buy.readByte());
			server.send(193, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			// The balance must fall from 100 to 40, a charge of 60 for six units rather than for
			// one.
			GameHarness.waitFor(() -> (int) get(get(panel, "shopData"), "honorPoints") == 40);
		}
	}

	@Test
	public void fashionShopBuysWithVouchersAfterConfirming() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.tapHud(FusionShopButton.class);
			assertEquals(0, server.expect(15).readByte());
			server.send(15, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeInt(31);
				out.writeShort(1);
				out.writeUTF("礼服");
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(0);
				out.writeByte(0);
				out.writeBoolean(false);
				out.writeInt(1);
				out.writeInt(5);
				out.writeInt(1);
			});
			Object shop = GameHarness.top();
			GameHarness.waitFor(() -> get(shop, "loading") == null);
			java.util.Vector<?> cards = (java.util.Vector<?>) get(get(get(shop, "panel"), "pageTitle"), "cards");
			assertEquals(1, cards.size());
			// The card's claim and the question's confirm are called directly on the engine thread
			// rather than tapped; the buy request then carries sub 1 and the offer id 31.
			GameHarness.onEngine(() -> {
				((app.ui.widget.button.ButtonBase) get(cards.get(0), "icon")).onClaim();
				return null;
			});
			GameHarness.onEngine(() -> {
				((BaseQuestScreen.ActionPanel) get(GameHarness.top(), "panel2")).onConfirm();
				return null;
			});
			DataInputStream buy = server.expect(15);
			assertEquals(1, buy.readByte());
			assertEquals(31, buy.readInt());
		}
	}

	@Test
	public void exchangeShopOfferTappedShowsItsDetailsAndExchanges() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			ExchangePanel shop = (ExchangePanel) GameHarness.tapHud(ExchangeShopButton.class);
			assertEquals(0, server.expect(236).readByte());
			server.send(236, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeInt(4);
				out.writeUTF("经验丹");
				out.writeUTF("");
				out.writeByte(3);
				out.writeByte(4);
				out.writeInt(1);
				out.writeByte(1);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeShort(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeUTF("");
				out.writeByte(0);
				out.writeInt(2);
				out.writeInt(8);
			});
			GameHarness.waitFor(() -> get(shop, "window") != null);
			Object grid = get(get(get(shop, "window"), "exchangeList"), "grid");
			// The first grid entry is fetched on the engine thread and tapped at its centre.
			GameHarness.tapCentre(GameHarness.onEngine(() -> (app.sprite.Sprite) ((app.sprite.ItemPanel) grid).getItems().firstElement()));
			DataInputStream details = server.expect(75);
			// Source code 25 marks this shop's details request, followed by the offer id 4.
			assertEquals(25, details.readByte());
			assertEquals(4, details.readInt());
			Object info = GameHarness.top();
			assertTrue(info instanceof game.ui.panel.ItemInfoScreen);
			GameHarness.onEngine(() -> {
				((app.ui.widget.button.ButtonBase[]) get(info, "buttons"))[0].onClaim();
				return null;
			});
			DataInputStream exchange = server.expect(236);
			assertEquals(1, exchange.readByte());
			assertEquals(4, exchange.readInt());
		}
	}

	/**
	 * Writes one good in the layout the mystery shop reads; the id is repeated as a byte after the
	 * type, and the price and currency are single bytes.
	 */
	private static void mysteryItem(DataOutputStream out, int id, String name, int type, int currency, int price) throws IOException {
		out.writeInt(id);
		out.writeUTF(name);
		out.writeUTF("");
		out.writeByte(type);
		out.writeByte(id);
		out.writeInt(1);
		out.writeByte(1);
		out.writeInt(0);
		out.writeByte(1);
		out.writeByte(1);
		out.writeShort(0);
		out.writeByte(price);
		out.writeByte(currency);
		out.writeUTF("");
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(0);
	}
}
