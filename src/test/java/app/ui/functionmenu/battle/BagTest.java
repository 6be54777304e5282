/*
 * Opens the bag from the HUD and checks its category tabs against a three-entry op-41 reply. The
 * test then taps the second tab until the armour card is shown. The item helper builds bag entries
 * in the list reader's layout. The two reflective readers here reach private fields by name.
 */
package app.ui.functionmenu.battle;

import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import game.ui.menu.BagButton;
import ysj.test.GameTestRunner;

/** The HUD bag button opens the bag, which lists the items of op 41 by category. */
@RunWith(GameTestRunner.class)
public class BagTest {

	@Test
	public void bagButtonListsTheBagByCategory() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattlePanel panel = (BattlePanel) GameHarness.tapHud(BagButton.class);
			server.expect(41);
			// The reply holds two ints, then a capacity byte of 40 and a count byte of 3. Together
			// these give the "(3/40)" label on tab 5.
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(3);
				item(out, 900, "铁剑", 7, 7, 1, 3, 90, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 90, 100);
				item(out, 902, "药水", 4, 1, 5, 0, 0, 0);
			});
			BagScreen bag = (BagScreen) get(panel, "currentPanel");
			// Waiting for one card in the grid makes sure the reply has been read before the
			// labels are checked.
			GameHarness.waitFor(() -> bag.grid.getItemCount() == 1);
			app.ui.CategoryPanel categories = (app.ui.CategoryPanel) get(bag, "itemList");
			assertEquals("(1)", get(categories.getItem(0), "text"));
			assertEquals("(3/40)", get(categories.getItem(5), "text"));
			// the tab bar may still be sliding in under load: tap again until the tab takes it
			for (int attempt = 0; attempt < 30 && !GameHarness.onEngine(() -> armourShown(bag)); attempt++) {
				tapCentre(categories.getItem(1));
			}
			GameHarness.waitFor(() -> armourShown(bag));
			// The panel is removed on the engine thread so that no frame runs against a
			// half-torn-down stack.
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	private static boolean armourShown(BagScreen bag) {
		// Matches the second entry by id 901, which getMp returns for the card's selected item.
		return bag.grid.getItemCount() == 1 && ((app.ui.dialog.card.LevelCard) bag.grid.getItem(0)).getSelectedItem().getMp() == 901;
	}

	/** One level-10 bag entry as ItemListPacket reads it; equipment (type 7): one socket, kind, durability. */
	public static void item(DataOutputStream out, int id, String name, int type, int category, int count, int kind,
			int durability, int maxDurability) throws IOException {
		// The layout matches BagItemActionsTest.entry, except that category and count come from
		// the arguments and the second name is empty. The equipment block is written only for type
		// 7, and kind takes the place byte.
		out.writeByte(1);
		out.writeInt(252);
		out.writeUTF(name);
		out.writeUTF("");
		out.writeByte(type);
		out.writeByte(category);
		out.writeInt(0);
		out.writeByte(0);
		out.writeInt(id);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeByte(count);
		out.writeUTF("");
		out.writeByte(10);
		if (type == 7) {
			out.writeByte(0);
			out.writeByte(1);
			out.write(new byte[28]);
			out.writeByte(kind);
			out.writeShort(durability);
			out.writeShort(maxDurability);
			out.writeByte(0);
		}
	}

	// TeleportTest still reads fields through these two; the other tests use GameHarness.get
	public static Object staticField(Class<?> type, String name) {
		try {
			// Only the given class is searched, not its superclasses. The field is read as static
			// with a null owner.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure, including a missing name, becomes an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	public static Object field(Object owner, String name) {
		try {
			// The search walks up from the runtime class, so inherited private fields are found. A
			// name declared at several levels resolves to the most derived one.
			for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return field.get(owner);
					}
				}
			}
			// Reaching here means no class in the chain declares the name. The exception is
			// wrapped like any other reflective failure.
			throw new NoSuchFieldException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
