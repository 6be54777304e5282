/*
 * Tests three bag actions against the harness server: opening the shop's expansion, merging an
 * upgrade stone into equipment, and the two-step unseal. Each test opens a bag or an item card and
 * checks the request the client sends. It then replies with a hand-built packet and waits for the
 * screen that follows. The private entry helper writes bag entries in the layout the list reader
 * expects. merging polls the top screen on the engine thread.
 */
package app.ui.functionmenu.battle;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import app.ui.BagWindow;
import ysj.test.GameTestRunner;

/** The bag's expansion from the service shop, unsealing, and an upgrade stone's use on equipment. */
@RunWith(GameTestRunner.class)
public class BagItemActionsTest {

	@Test
	public void expandingTheBagOffersTheServiceShopsExpansion() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The bag opens with an empty body, so the expand button is tapped on an empty list.
			BattlePanel panel = server.openBag(0, out -> { });
			tapCentre((Sprite) find(get(panel, "currentPanel"), "ExpandButton"));
			// The expansion first asks op 148 with a leading byte 0. The reply below lists one
			// good, id 252, under kind 25.
			assertEquals(0, server.expect(148).readByte());
			server.send(148, out -> {
				out.writeByte(0);
				out.writeUTF("");
				out.writeByte(1);
				out.writeInt(252);
				out.writeUTF("背包扩充");
				out.writeByte(2);
				out.writeByte(1);
				out.writeByte(1);
				// the expansion's subtype, which ShopDialog's mode 0 looks for with kind 25
				out.writeInt(5);
				out.writeByte(1);
				out.writeByte(25);
				out.writeByte(3);
				out.writeByte(0);
				out.writeUTF("");
				out.writeByte(10);
				out.writeInt(1);
				out.writeUTF("");
				out.writeInt(0);
				out.writeInt(0);
				out.writeShort(0);
			});
			// The reply's good with subtype 5 and kind 25 is what makes the trade dialog open.
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.ui.TradeDialog);
		}
	}

	@Test
	public void starStoneGoesIntoTheChosenEquipment() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The same bag body is written twice: once to open the item card and again in the
			// op-41 refresh after Use. This keeps the equipment list identical both times.
			GameHarness.Body bag = out -> {
				// The sword uses actions 7, so entry adds the equipment block. The stone uses
				// actions 2, kind 9 and subtype 101, so it gets no block.
				entry(out, 900, "铁剑", 7, 7, 0, 3);
				entry(out, 930, "升星石", 2, 9, 101, 0);
			};
			BagWindow window = server.openBagItem(2, bag, 5, 930);
			tapCentre((Sprite) find(window, "UseButton"));
			server.expect(41);
			// The bag reply begins with two ints, a capacity of 40 and an entry count of 2,
			// followed by the two entries.
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(2);
				bag.write(out);
			});
			GameHarness.waitFor(() -> find(GameHarness.top(), "LevelCard") != null);
			// the list takes a tap only once it has come to rest
			for (int attempt = 0; attempt < 30 && !merging(); attempt++) {
				tapCentre((Sprite) find(GameHarness.top(), "LevelCard"));
			}
			GameHarness.waitFor(BagItemActionsTest::merging);
			// a press on the cancel button that slides onto the confirm button fires neither
			Sprite cancel = (Sprite) find(GameHarness.top(), "CancelButton");
			Sprite confirm = (Sprite) find(GameHarness.top(), "ConfirmButton");
			// Press and release run in one engine task, so no frame passes between them. The
			// release lands on a different button from the press.
			GameHarness.onEngine(() -> {
				ScreenStack stack = (ScreenStack) GameHarness.screen();
				stack.onPointerPressed((cancel.getLeft() + cancel.getRight()) / 2, (cancel.getTop() + cancel.getBottom()) / 2);
				stack.onPointerReleased((confirm.getLeft() + confirm.getRight()) / 2, (confirm.getTop() + confirm.getBottom()) / 2);
				return null;
			});
			// The merge panel must still be on top, because the slid press fired neither button.
			assertTrue(merging());
			tapCentre(confirm);
			// The merge request carries the equipment id (900) and then the stone id (930), in
			// that order.
			DataInputStream merge = server.expect(59);
			assertEquals(900, merge.readInt());
			assertEquals(930, merge.readInt());
			server.send(59, out -> out.writeByte(0));
			// A reply byte of 0 ends the merge, and the test waits until the upgrade dialog has
			// left the stack.
			GameHarness.waitFor(() -> GameHarness.stackScreen(game.ui.panel2.EquipUpgradeDialog.class) == null);
		}
	}

	@Test
	public void sealedEquipmentAsksItsPriceAndIsUnsealed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// sealed equipment carries the unseal bit alone, so the list reads no equipment block
			BagWindow window = server.openBagItem(1, out -> entry(out, 940, "封印的银盔", 16, 7, 0, 14), 4, 940);
			// the card's header names the item's kind and level
			assertEquals("装备 · 等级.10", ((app.battle6.TextLabel) get(get(window, "detail"), "infoText")).getText());
			// Unsealing takes two op-44 rounds. Sub-op 0 asks the price for id 940, and sub-op 1
			// sent after the confirm performs the unseal.
			tapCentre((Sprite) find(window, "UnlockButton"));
			DataInputStream ask = server.expect(44);
			assertEquals(0, ask.readByte());
			assertEquals(940, ask.readInt());
			server.send(44, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(1);
			});
			// The price reply makes the window build its dialog, and the confirm button is only
			// tapped once that dialog exists.
			GameHarness.waitFor(() -> get(window, "dialog") != null);
			tapCentre((Sprite) get(get(window, "dialog"), "confirmButton"));
			DataInputStream unseal = server.expect(44);
			assertEquals(1, unseal.readByte());
			assertEquals(940, unseal.readInt());
			server.send(44, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.lastNotice().equals("解锁成功"));
		}
	}

	private static boolean merging() {
		// The check compares the top screen's simple class name on the engine thread, so it sees
		// the screen stack as the engine holds it.
		return GameHarness.onEngine(() -> GameHarness.top().getClass().getSimpleName().equals("MergeConfirmPanel"));
	}

	/** A level-10 bag entry as ItemListPacket reads it, with the equipment block for type 7. */
	private static void entry(DataOutputStream out, int id, String name, int actions, int kind, int subtype, int place) throws IOException {
		// The name is written twice and the level byte is 10. The equipment block follows only
		// when actions is exactly 7: two bytes, 28 zeros, place, then durability 90 of 100 and a
		// closing byte. For example, actions 16 writes no block.
		out.writeByte(1);
		out.writeInt(252);
		out.writeUTF(name);
		out.writeUTF(name);
		out.writeByte(actions);
		out.writeByte(kind);
		out.writeInt(subtype);
		out.writeByte(0);
		out.writeInt(id);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeByte(1);
		out.writeUTF("");
		out.writeByte(10);
		if (actions == 7) {
			out.writeByte(0);
			out.writeByte(1);
			out.write(new byte[28]);
			out.writeByte(place);
			out.writeShort(90);
			out.writeShort(100);
			out.writeByte(0);
		}
	}
}
