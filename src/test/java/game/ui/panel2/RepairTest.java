/*
 * Exercises the repair window reached through a repair tool. The first test opens the hammer's use
 * action from the bag, picks repair, and answers the bag list request (op 41); it checks which
 * items become candidates, then taps one and confirms, so that op 157 carries the equipment id and
 * the tool id 77. The second test builds the window directly from a BaseStats tool of kind 70 and
 * checks that full equipment is listed as well, while the unbreakable and the sealed items are
 * not. The candidates helper reads the list through private fields, so renaming those fields
 * breaks both tests.
 */
package game.ui.panel2;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static app.ui.functionmenu.battle.BagTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.BagWindow;
import game.stats.BaseStats;
import ysj.test.GameTestRunner;

/** A repair tool's use action in the bag repairs one worn piece of equipment (op 157). */
@RunWith(GameTestRunner.class)
public class RepairTest {

	@Test
	public void repairToolRepairsTheChosenWornEquipment() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The sword at 60 of 100 is worn and the armour at 100 of 100 is full, so a plain
			// hammer should list only the sword, 900.
			BagWindow hammer = server.openBagItem(3, out -> {
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 100, 100);
				hammer(out);
			}, 2, 77);
			tapCentre((Sprite) find(hammer, "UseButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof RepairChoiceWindow);
			tapCentre((Sprite) find(GameHarness.top(), "RepairButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof RepairWindow);
			RepairWindow repair = (RepairWindow) GameHarness.top();
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				// The byte 40 and the item count 2 come before the items, and the count must match
				// the number of items written.
				out.writeByte(40);
				out.writeByte(2);
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 100, 100);
			});
			GameHarness.waitFor(() -> get(repair, "overlay") == null);
			// the window's notice lies in its header clear of the close button
			Sprite hint = (Sprite) get(find(repair, "RepairNoticePanel"), "hint");
			Sprite close = (Sprite) find(repair, "CancelButton");
			// Layout settles later, so both sprites need a positive right edge before their
			// positions are compared.
			GameHarness.waitFor(() -> close.getRight() > 0 && hint.getRight() > 0);
			assertTrue(GameHarness.onEngine(() -> hint.getRight() < close.getLeft()));
			Vector<BaseStats> listed = candidates(repair);
			assertEquals(1, listed.size());
			assertEquals(900, listed.get(0).getMp());

			tapCentre((Sprite) find(repair, "CandidateCell"));
			Object confirm = GameHarness.top();
			// The second button accepts; the request must then carry the equipment id 900 and
			// after it the tool id 77.
			tapCentre(((Sprite[]) get(confirm, "buttons"))[1]);
			DataInputStream ask = server.expect(157);
			assertEquals(900, ask.readInt());
			assertEquals(77, ask.readInt());
			server.send(157, out -> out.writeByte(0));
			// done: the bag lists itself again
			server.expect(41);
			assertTrue(GameHarness.top() != repair);
		}
	}

	@Test
	public void reinforcingToolsAlsoListFullEquipmentButNotTheUnbreakableNorTheSealed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// A tool of kind 70 reinforces, so unlike the kind 2 hammer it also lists the full
			// armour.
			RepairWindow repair = GameHarness.show(new RepairWindow(tool(70)));
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(4);
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 100, 100);
				// A piece at 10000 of 10000 is treated as unbreakable and is left out.
				item(out, 902, "神盾", 7, 7, 1, 12, 10000, 10000);
				// a sealed helmet: its unseal action (16) alone, so the list carries no values
				item(out, 903, "封印的银盔", 16, 7, 1, 14, 80, 100);
			});
			GameHarness.waitFor(() -> get(repair, "overlay") == null);
			Vector<BaseStats> listed = candidates(repair);
			// Two of the four items remain, the sword and then the armour, so index 1 is 901.
			assertEquals(2, listed.size());
			assertEquals(901, listed.get(1).getMp());
			// The window was shown directly, so it is removed by hand to keep the stack clear.
			GameHarness.onEngine(() -> app.engine.ScreenStack.removeScreen(repair));
		}
	}

	/** A repair hammer (type 25, kind 2 in its hp), id 77, whose action (2) is use, as ItemListPacket reads it. */
	private static void hammer(DataOutputStream out) throws IOException {
		// Type 25 and the int 2 give the hammer's type and kind, and 77 is the id that the repair
		// request echoes later.
		out.writeByte(1);
		out.writeInt(252);
		out.writeUTF("修理锤");
		out.writeUTF("");
		out.writeByte(2);
		out.writeByte(25);
		out.writeInt(2);
		out.writeByte(0);
		out.writeInt(77);
		out.write(new byte[] { 1, 0, 0, 0, 0, 1 });
		out.writeUTF("");
		out.writeByte(10);
	}

	/**
	 * Sets only what the window reads from a tool: type 25 in sex, the kind in hp and the id 77 in
	 * mp.
	 */
	private static BaseStats tool(int kind) {
		BaseStats tool = new BaseStats();
		tool.setSex((byte) 25);
		tool.setHp(kind);
		tool.setMp(77);
		tool.setText("修理锤");
		return tool;
	}

	@SuppressWarnings("unchecked")
	private static Vector<BaseStats> candidates(RepairWindow repair) {
		// The candidates component keeps its rows in an items vector.
		return (Vector<BaseStats>) get(get(repair, "candidates"), "items");
	}
}
