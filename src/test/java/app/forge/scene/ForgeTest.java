package app.forge.scene;

import static org.junit.Assert.assertEquals;

import static app.ui.functionmenu.battle.BagTest.field;
import static app.ui.functionmenu.battle.BagTest.item;
import static app.ui.functionmenu.battle.BagTest.tap;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import d.l.activity.WorkshopItem;
import ysj.test.GameTestRunner;

/** J35: the workshop opens the forge on its strengthen tab, which lists the bag's equipment. */
@RunWith(GameTestRunner.class)
public class ForgeTest {

	@Test
	public void workshopListsBagEquipmentAndAsksThePriceOfTheChosenOne() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			GameHarness.onEngine(() -> {
				new WorkshopItem().onClaim();
				return null;
			});
			ForgeScreen2 forge = (ForgeScreen2) GameHarness.top();
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(3);
				item(out, 900, "铁剑", 7, 7, 1, 3, 0, 0);
				item(out, 901, "翅膀", 7, 7, 1, 21, 0, 0);
				item(out, 902, "药水", 4, 1, 5, 0, 0, 0);
			});
			EnhanceScreen enhance = (EnhanceScreen) field(forge, "currentTab");
			ScrollPanel list = (ScrollPanel) field(enhance, "equipList");
			GameHarness.waitFor(() -> list.getItems().size() == 1 && field(forge, "popup") == null);

			tap((Sprite) list.getItems().get(0));
			DataInputStream ask = server.expect(124);
			assertEquals(1, ask.readByte());
			assertEquals(900, ask.readInt());
			server.send(124, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(1500);
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> field(enhance, "afterCard") != null);
			assertEquals(1500, field(field(enhance, "priceLabel"), "value"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(forge));
		}
	}
}
