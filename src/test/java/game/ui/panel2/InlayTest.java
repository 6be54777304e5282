/*
 * Exercises InlayScreen twice. One test opens it through a gem's insert button in the bag; the
 * other shows it directly for a gem built by the gem helper. Both answer the screen's op 41 bag
 * request with two items written by BagTest.item. The first picks the level card and confirms,
 * then expects op 59 with the equipment id followed by the gem id, and a fresh op 41 after
 * success. The second expects the screen to close by itself.
 */
package game.ui.panel2;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static app.ui.functionmenu.battle.BagTest.item;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import app.ui.BagWindow;
import game.stats.BaseStats;
import ysj.test.GameTestRunner;

/** A gem's insert action in the bag sets it into a socketed piece of equipment of its level (op 59). */
@RunWith(GameTestRunner.class)
public class InlayTest {

	@Test
	public void gemGoesIntoTheChosenEquipmentOfItsLevel() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// a level-10 gem (type 6) whose actions (8) offer setting it in equipment
			BagWindow gem = server.openBagItem(2, out -> {
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 903, "红宝石", 8, 6, 1, 0, 0, 0);
			}, 4, 903);
			tapCentre((Sprite) find(gem, "InsertButton"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof InlayScreen);
			InlayScreen inlay = (InlayScreen) GameHarness.top();
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(2);
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				item(out, 903, "红宝石", 8, 6, 1, 0, 0, 0);
			});
			GameHarness.waitFor(() -> get(inlay, "confirmDialog") == null);
			tapCentre((Sprite) find(inlay, "LevelCard"));
			Object confirm = GameHarness.top();
			// The confirm dialog's second button is the one that sends op 59, as the request
			// expected next shows.
			tapCentre(((Sprite[]) get(confirm, "buttons"))[1]);
			DataInputStream ask = server.expect(59);
			assertEquals(900, ask.readInt());
			assertEquals(903, ask.readInt());
			server.send(59, out -> out.writeByte(0));
			// done: the bag lists itself again
			server.expect(41);
		}
	}

	@Test
	public void aGemAboveEveryEquipmentLevelClosesWithNothingToChooseAndPassesOverTheSealed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			// No bag is opened first; the screen is built straight from a level-11 gem.
			InlayScreen inlay = GameHarness.show(new InlayScreen(gem(11)));
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(2);
				item(out, 900, "铁剑", 7, 7, 1, 3, 60, 100);
				// a sealed helmet: its unseal action (16) alone, so the list carries no values
				item(out, 904, "封印的银盔", 16, 7, 1, 14, 80, 100);
			});
			GameHarness.waitFor(() -> GameHarness.top() != inlay);
		}
	}

	/**
	 * Builds the gem the screen receives from BaseStats setters: type byte 6, mp 88, the name, and
	 * the level stored in baseDef. The level is cast to byte, so values above 127 wrap.
	 */
	private static BaseStats gem(int level) {
		BaseStats gem = new BaseStats();
		gem.setSex((byte) 6);
		gem.setMp(88);
		gem.setBaseDef((byte) level);
		gem.setText("红宝石");
		return gem;
	}
}
