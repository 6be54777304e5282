/*
 * Tests the crafting tab with recipes written to formula.dat before the tab opens. An op-95 reply
 * lists the known recipes, and an op-41 bag reply supplies material 31. One test makes a recipe
 * and checks the op-58 request and the follow-up bag refresh. The other steps the recipe list's
 * pages past the end and checks the wrap. Both tests set level 6 first.
 */
package app.ui.functionmenu.battle;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** Crafting, the function panel's second tab as tapped there, with recipes from formula.dat. */
@RunWith(GameTestRunner.class)
public class CraftTest {

	@Test
	public void heldMaterialsUnlockARecipeThatIsThenMade() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(6);
			// The file must exist before the tab opens, because the recipes are read from it then.
			writeFormulas();
			BattlePanel panel = server.openFunctionTab(1);
			server.expect(95);
			// The reply is a short count of 1, then per recipe a byte 8, a byte 0 and the recipe
			// id 1001 from formula.dat.
			server.send(95, out -> {
				out.writeShort(1);
				out.writeByte(8);
				out.writeByte(0);
				out.writeShort(1001);
			});
			server.expect(41);
			// The bag has capacity 0 and one entry: material 31, held three times.
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(1);
				bagItem(out, 31, 3);
			});
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			CraftScreen craft = (CraftScreen) get(panel, "currentPanel");
			// Bucket 0 holds the recipes whose materials are in the bag. The formula's material 31
			// matches the bag entry, so exactly one recipe lands here.
			java.util.Vector<?> ready = ((java.util.Vector<?>[]) get(craft, "recipeBuckets"))[0];
			assertEquals(1, ready.size());
			Sprite recipe = (Sprite) ((java.util.Vector<?>) get(get(craft, "recipePanel"), "visibleItems")).get(0);
			// the recipe names the count it makes, as formula.dat gives it
			assertEquals("铁剑  x1", get(get(recipe, "nameLabel"), "text"));
			tapCentre(recipe);
			tapCentre((Sprite) get(get(craft, "makeButton"), "onImage"));
			// The make request carries only the recipe id, as a short.
			assertEquals(1001, server.expect(58).readShort());
			server.send(58, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("铁剑");
				out.writeInt(1);
				out.writeByte(1);
				out.writeByte(2);
			});
			// After a made item the client asks for the bag again, and the ready bucket is rebuilt
			// empty from it.
			server.expect(41);
			GameHarness.waitFor(() -> ready.isEmpty());
			// what was made is told, and nothing is left over the screen to hold its input
			GameHarness.waitFor(() -> GameHarness.said("铁剑¤ffffff』×2"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof app.widget.IntroLayer);
		}
	}

	@Test
	public void nextPageFromTheLastPageShowsTheFirstPageAgain() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(6);
			// Five recipes with four rows per page give two pages, holding four rows and then one.
			writeFormulas(5);
			BattlePanel panel = server.openFunctionTab(1);
			server.expect(95);
			server.send(95, out -> {
				out.writeShort(5);
				for (int i = 0; i < 5; i++) {
					out.writeByte(8);
					out.writeByte(0);
					out.writeShort(1001 + i);
				}
			});
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(1);
				bagItem(out, 31, 3);
			});
			GameHarness.waitFor(() -> get(panel, "overlay") == null);
			CraftScreen craft = (CraftScreen) get(panel, "currentPanel");
			Object list = get(craft, "recipePanel");
			app.ui.widget.button.ButtonBase next = (app.ui.widget.button.ButtonBase) get(get(craft, "pageScroll"), "incrementButton");
			assertEquals(4, (int) GameHarness.onEngine(() -> ((java.util.Vector<?>) get(list, "visibleItems")).size()));
			// page 2 of 2 holds the fifth recipe; the next step wraps to page 1 and its four rows
			for (int rows : new int[] { 1, 4 }) {
				assertEquals(rows, (int) GameHarness.onEngine(() -> {
					// onClaim is called directly on the engine thread, which bypasses the tap's
					// hit test.
					next.onClaim();
					return ((java.util.Vector<?>) get(list, "visibleItems")).size();
				}));
			}
			// After the wrap, the page index reads 0.
			assertEquals(0, get(list, "page"));
		}
	}

	private static void writeFormulas() throws IOException {
		writeFormulas(1);
	}

	private static void writeFormulas(int count) throws IOException {
		// Written in the app's private storage, the file opens with a short count. Each record has
		// id 1001 + i, a name, three bytes, material 31 with its name, an int, a byte, a made name
		// with count 1, a byte and a description.
		try (OutputStream file = GameActivity.instance.openFileOutput("formula.dat", Context.MODE_PRIVATE)) {
			DataOutputStream out = new DataOutputStream(file);
			out.writeShort(count);
			for (int i = 0; i < count; i++) {
				out.writeShort(1001 + i);
				out.writeUTF("铁剑");
				out.writeByte(1);
				out.writeByte(3);
				out.writeByte(5);
				out.writeInt(31);
				out.writeUTF("铁矿");
				out.writeInt(1);
				out.writeByte(2);
				out.writeUTF("铁剑");
				out.writeInt(1);
				out.writeByte(1);
				out.writeUTF("一把铁剑");
			}
			// Only the file stream is closed by the try, so the flush pushes everything written to
			// the wrapper before that close.
			out.flush();
		}
	}

	private static void bagItem(DataOutputStream out, int id, int amount) throws IOException {
		// The leading byte takes the id, where BagTest.item writes 1. Type and category are 3,
		// subtype is 5, the count byte is amount and the level is 0. The type is not 7, so no
		// equipment block follows.
		out.writeByte(id);
		out.writeInt(1);
		out.writeUTF("铁矿");
		out.writeUTF("铁矿");
		out.writeByte(3);
		out.writeByte(3);
		out.writeInt(5);
		out.writeByte(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeByte(amount);
		out.writeUTF("");
		out.writeByte(0);
	}
}
