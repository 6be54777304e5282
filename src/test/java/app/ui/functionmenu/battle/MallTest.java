/*
 * Tests the gem mall opened from the HUD's mall button. An op-226 reply lists two goods whose
 * prices arrive out of order. The test checks that the first row is the cheaper one. It then picks
 * that row and buys a quantity through the trade dialog. The op-227 request is checked, and a
 * failing reply code brings up the shortage notice.
 */
package app.ui.functionmenu.battle;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.said;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.topmenu.ShopCityMenuItem;
import app.ui.TradeDialog;
import app.ui.listener.IndexedListener;
import ysj.test.GameTestRunner;

/** The gem mall, opened from the top menu's mall button. */
@RunWith(GameTestRunner.class)
public class MallTest {

	@Test
	public void mallListsGoodsCheapestFirstAndBuysWithGems() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattlePanel panel = (BattlePanel) GameHarness.tapHud(ShopCityMenuItem.class);
			server.expect(226);
			// The reply has a title, a count of 2, the 300-priced good before the 100-priced one,
			// and a trailing int 0.
			server.send(226, out -> {
				out.writeUTF("商城");
				out.writeByte(2);
				goods(out, 11, "金剑", 300);
				goods(out, 12, "银剑", 100);
				out.writeInt(0);
			});
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			MallScreen mall = (MallScreen) get(panel, "currentPanel");
			MallScreen.ItemListView list = (MallScreen.ItemListView) get(mall, "itemList");
			Sprite first = GameHarness.onEngine(() -> list.getItem(0));
			// The first row reports 100 through getMaxHp, which holds the price, so the 300 good
			// was moved behind it.
			assertEquals(100, GameHarness.onEngine(() -> ((app.ui.listener3.Clickable) first).getSelectedItem().getMaxHp()).intValue());

			GameHarness.onEngine(() -> {
				// The row is handed to PagedList's private drawBackground, which the list uses as
				// its row action, on the engine thread.
				java.lang.reflect.Method click = app.ui.menu2.PagedList.class.getDeclaredMethod("drawBackground", app.ui.listener3.Clickable.class);
				click.setAccessible(true);
				return click.invoke(list, first);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof TradeDialog);
			GameHarness.onEngine(() -> {
				((IndexedListener) get(GameHarness.top(), "listener")).onIndexChanged(2);
				return null;
			});
			DataInputStream buy = server.expect(227);
			// The purchase request carries good 12 and the quantity byte 2 chosen above.
			assertEquals(12, buy.readInt());
			assertEquals(2, buy.readByte());
			// Reply code 9 gives the not-enough-gems notice.
			server.send(227, out -> out.writeByte(9));
			GameHarness.waitFor(() -> said("您的宝石不够了"));
		}
	}

	private static void goods(DataOutputStream out, int id, String name, int price) throws IOException {
		// Each good is written as id, name, type 7, a byte, price, three level-related bytes with
		// 10 in the middle, a byte, two empty strings around a short, 30 zero bytes and a closing
		// byte.
		out.writeInt(id);
		out.writeUTF(name);
		out.writeByte(7);
		out.writeByte(1);
		out.writeInt(price);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(10);
		out.writeByte(1);
		out.writeUTF("");
		out.writeShort(0);
		out.writeUTF("");
		out.write(new byte[2 + 14 * 2]);
		out.writeByte(1);
	}
}
