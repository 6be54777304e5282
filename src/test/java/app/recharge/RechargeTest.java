/*
 * Checks the recharge flow against a harness playing the server. Tapping the top menu's recharge
 * item opens the page, which asks message 200 with sub-command 0. The reply lists one offer, id
 * 7001, named 60宝石. Once the page's loadingView clears, the test taps that offer, checks the trade
 * dialog's label and presses Confirm. The order must then arrive as message 248 with a string, the
 * offer id and a count of 1. tapCentre and claim are the helpers for tapping a sprite and for
 * pressing a dialog button by class name.
 */
package app.recharge;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.TradeDialog;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** The recharge page, from the top menu, lists the server's offers and orders the one the player buys. */
@RunWith(GameTestRunner.class)
public class RechargeTest {

	@Test
	public void offerTappedAndConfirmedIsOrdered() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RechargeScreen2 page = (RechargeScreen2) GameHarness.tapHud(app.topmenu.RechargeMenuItem.class);
			assertEquals(0, server.expect(200).readByte());
			// The reply's fields must match the page's reader byte for byte. The id 7001 and the
			// name here are what the dialog and the order are checked against.
			server.send(200, out -> {
				out.writeByte(0);
				out.writeUTF("");
				out.writeByte(1);
				out.writeInt(7001);
				out.writeUTF("60宝石");
				out.writeByte(35);
				out.writeByte(35);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeInt(600);
				out.writeUTF("");
				out.writeInt(0);
				out.writeInt(0);
				out.writeShort(0);
			});
			// loadingView becomes null once the reply is read, and the test then reads
			// currentView's impl.
			GameHarness.waitFor(() -> get(page, "loadingView") == null);
			RechargeScreen screen = (RechargeScreen) get(get(page, "currentView"), "impl");
			// getItem runs on the engine thread, and cell 0 of rewardGrid is the single offer
			// sent.
			tapCentre(GameHarness.onEngine(() -> (Sprite) screen.rewardGrid.getItem(0)));
			GameHarness.waitFor(() -> GameHarness.top() instanceof TradeDialog);
			// the dialog names the offer
			assertTrue(((app.battle6.TextLabel) get(get(GameHarness.top(), "quantityPanel"), "label")).getText().endsWith("60宝石"));
			claim(GameHarness.top(), "ConfirmButton");

			DataInputStream order = server.expect(248);
			assertEquals(String.valueOf((char) 91), order.readUTF());
			assertEquals(7001, order.readInt());
			// The order ends with a count of 1, since no quantity button is pressed before
			// Confirm.
			assertEquals(1, order.readByte());
		}
	}

	/**
	 * Taps at the sprite's position as read on the engine thread. A null sprite fails the test
	 * before any tap is made.
	 */
	private static void tapCentre(Sprite sprite) {
		assertNotNull(sprite);
		int[] at = GameHarness.onEngine(() -> new int[] { sprite.getPosX(), sprite.getPosY() });
		GameHarness.tap(at[0], at[1]);
	}

	/** Presses a button of the dialog; the buttons take their size from art that is not here yet. */
	private static void claim(Object dialog, String button) {
		GameHarness.onEngine(() -> {
			// Walks the items of the dialog panel's itemList and calls onClaim on every item whose
			// simple class name matches, in place of a tap at a position.
			for (Object item : (Vector<?>) get(get(get(dialog, "panel"), "itemList"), "items")) {
				if (item.getClass().getSimpleName().equals(button)) {
					((ButtonBase) item).onClaim();
				}
			}
			return null;
		});
	}
}
