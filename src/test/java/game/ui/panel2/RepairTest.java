package game.ui.panel2;

import static app.ui.functionmenu.battle.BagTest.field;
import static app.ui.functionmenu.battle.BagTest.find;
import static app.ui.functionmenu.battle.BagTest.item;
import static app.ui.functionmenu.battle.BagTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.listener3.Callback;
import game.stats.BaseStats;
import ysj.test.GameTestRunner;

/** J37: a repair tool from the bag repairs one worn piece of equipment (op 157). */
@RunWith(GameTestRunner.class)
public class RepairTest {

	@Test
	public void repairToolRepairsTheChosenWornEquipment() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			boolean[] done = new boolean[1];
			RepairChoiceWindow choice = GameHarness.show(new RepairChoiceWindow(tool(2)));
			choice.setCallback(() -> done[0] = true);
			tap((Sprite) find(choice, "RepairButton"));
			RepairWindow repair = (RepairWindow) GameHarness.top();
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(2);
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 100, 100);
			});
			GameHarness.waitFor(() -> field(repair, "overlay") == null);
			Vector<BaseStats> listed = candidates(repair);
			assertEquals(1, listed.size());
			assertEquals(900, listed.get(0).getMp());

			tap((Sprite) find(repair, "CandidateCell"));
			Object confirm = GameHarness.top();
			tap(((Sprite[]) field(confirm, "buttons"))[1]);
			DataInputStream ask = server.expect(157);
			assertEquals(900, ask.readInt());
			assertEquals(77, ask.readInt());
			server.send(157, out -> out.writeByte(0));
			GameHarness.waitFor(() -> done[0]);
			assertTrue(GameHarness.top() != repair);
		}
	}

	@Test
	public void reinforcingToolsAlsoListFullEquipmentButNotTheUnbreakable() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			RepairWindow repair = GameHarness.show(new RepairWindow(tool(70)));
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(3);
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 100, 100);
				item(out, 902, "神盾", 7, 7, 1, 12, 10000, 10000);
			});
			GameHarness.waitFor(() -> field(repair, "overlay") == null);
			Vector<BaseStats> listed = candidates(repair);
			assertEquals(2, listed.size());
			assertEquals(901, listed.get(1).getMp());
			GameHarness.onEngine(() -> app.engine.ScreenStack.removeScreen(repair));
		}
	}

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
		return (Vector<BaseStats>) field(field(repair, "candidates"), "items");
	}
}
