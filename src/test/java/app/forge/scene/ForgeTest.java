/*
 * Drives the bag-to-forge strengthen flow against a scripted server. The test taps the sword's
 * strengthen button in the bag and answers the forge's bag request (41) with the items from bag.
 * It then plays both sides of message 124, checking each request's sub-code and item id before
 * replying. The same bag helper fills both the bag window and the forge's listing, so the
 * strengthen list and every asked id refer to item 900.
 */
package app.forge.scene;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.ui.functionmenu.battle.BagTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;
import app.ui.BagWindow;
import ysj.test.GameTestRunner;

/**
 * A weapon's strengthen action in the bag opens the forge on its strengthen tab, which lists
 * the bag's equipment and asks the price of that weapon; strengthening it asks the next price.
 */
@RunWith(GameTestRunner.class)
public class ForgeTest {

	@Test
	public void strengthenFromTheBagAsksThePriceOfThatWeaponAndStrengthensIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BagWindow sword = server.openBagItem(3, ForgeTest::bag, 0, 900);
			GameHarness.tapCentre((Sprite) find(sword, "StrengthenButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof ForgeScreen2);
			ForgeScreen2 forge = (ForgeScreen2) GameHarness.top();
			// Reads the forge's own bag request before replying to it, so each request and reply
			// stay paired in order.
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(3);
				bag(out);
			});
			// The price request is read only after the bag reply is sent; it carries sub 1 and the
			// sword's id 900.
			DataInputStream ask = server.expect(124);
			assertEquals(1, ask.readByte());
			assertEquals(900, ask.readInt());
			EnhanceScreen enhance = (EnhanceScreen) get(forge, "currentTab");
			ScrollPanel list = (ScrollPanel) get(enhance, "equipList");
			// Of the three items only the sword stays on the strengthen list, so the size is 1.
			// The wait also requires that no popup covers the forge before the price reply goes
			// out.
			GameHarness.waitFor(() -> list.getItems().size() == 1 && get(forge, "popup") == null);
			// Price reply: sub 1, a zero byte, price 1500, then two zero bytes; the tab fills its
			// after card and its price label from it.
			server.send(124, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(1500);
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(enhance, "afterCard") != null);
			assertEquals(1500, get(get(enhance, "priceLabel"), "value"));
			// a strengthen that succeeds asks the next level's price, and the forge takes input again
			GameHarness.tapCentre((Sprite) get(enhance, "strengthenButton"));
			// The strengthen request uses sub 2 and again carries id 900.
			DataInputStream strengthen = server.expect(124);
			assertEquals(2, strengthen.readByte());
			assertEquals(900, strengthen.readInt());
			// Sub 2 with a zero byte is the successful strengthen reply here; it is what makes the
			// forge ask the next price, read just below.
			server.send(124, out -> {
				out.writeByte(2);
				out.writeByte(0);
			});
			assertEquals(1, server.expect(124).readByte());
			server.send(124, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(2000);
				out.writeByte(0);
				out.writeByte(0);
			});
			// The label moving from 1500 to 2000 shows the new price was applied, and the forge
			// still on top shows no other screen replaced it.
			GameHarness.waitFor(() -> Integer.valueOf(2000).equals(get(get(enhance, "priceLabel"), "value")));
			assertSame(forge, GameHarness.top());
			GameHarness.onEngine(() -> ScreenStack.removeScreen(forge));
		}
	}

	/** A sword, wings (which are not strengthened) and a potion. */
	private static void bag(java.io.DataOutputStream out) throws java.io.IOException {
		// The wings differ from the sword only in id, name and the sixth value (21 against 3), so
		// that value alone keeps them off the strengthen list.
		item(out, 900, "铁剑", 7, 7, 1, 3, 0, 0);
		item(out, 901, "翅膀", 7, 7, 1, 21, 0, 0);
		item(out, 902, "药水", 4, 1, 5, 0, 0, 0);
	}
}
