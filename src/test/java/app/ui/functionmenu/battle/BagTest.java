package app.ui.functionmenu.battle;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import game.ui.menu.BagButton;
import ysj.test.GameTestRunner;

/** J27: the HUD bag button opens the bag, which lists the items of op 41 by category. */
@RunWith(GameTestRunner.class)
public class BagTest {

	@Test
	public void bagButtonListsTheBagByCategory() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			BattlePanel panel = (BattlePanel) GameHarness.tapHud(BagButton.class);
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(3);
				item(out, 900, "铁剑", 7, 7, 1, 3, 90, 100);
				item(out, 901, "铁甲", 7, 7, 1, 12, 90, 100);
				item(out, 902, "药水", 4, 1, 5, 0, 0, 0);
			});
			BagScreen bag = (BagScreen) field(panel, "currentPanel");
			GameHarness.waitFor(() -> bag.grid.getItemCount() == 1);
			app.ui.CategoryPanel categories = (app.ui.CategoryPanel) field(bag, "itemList");
			assertEquals("(1)", field(categories.getItem(0), "text"));
			assertEquals("(3/40)", field(categories.getItem(5), "text"));
			// the tab bar may still be sliding in under load: tap again until the tab takes it
			for (int attempt = 0; attempt < 30 && !GameHarness.onEngine(() -> armourShown(bag)); attempt++) {
				tap(categories.getItem(1));
			}
			GameHarness.waitFor(() -> armourShown(bag));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	private static boolean armourShown(BagScreen bag) {
		return bag.grid.getItemCount() == 1 && ((app.ui.dialog.card.LevelCard) bag.grid.getItem(0)).getSelectedItem().getMp() == 901;
	}

	/** One level-10 bag entry as ItemListPacket reads it; equipment (type 7): one socket, kind, durability. */
	public static void item(DataOutputStream out, int id, String name, int type, int category, int count, int kind,
			int durability, int maxDurability) throws IOException {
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

	/** Presses and releases at the middle of a sprite, as a finger would. */
	public static void tap(Sprite sprite) {
		GameHarness.waitFor(() -> true);
		int[] at = GameHarness.onEngine(() -> new int[] { (sprite.getLeft() + sprite.getRight()) / 2,
				(sprite.getTop() + sprite.getBottom()) / 2 });
		GameHarness.tap(at[0], at[1]);
	}

	/** The first object of that simple class name reachable from root through fields and lists. */
	public static Object find(Object root, String simpleName) {
		return GameHarness.onEngine(() -> {
			IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
			java.util.LinkedList<Object> queue = new java.util.LinkedList<>();
			queue.add(root);
			while (!queue.isEmpty()) {
				Object next = queue.poll();
				if (next == null || seen.put(next, true) != null) {
					continue;
				}
				if (next != root && next.getClass().getSimpleName().equals(simpleName)) {
					return next;
				}
				if (next instanceof Vector) {
					queue.addAll((Vector<?>) next);
				} else if (next.getClass().isArray() && !next.getClass().getComponentType().isPrimitive()) {
					for (int i = 0; i < Array.getLength(next); i++) {
						queue.add(Array.get(next, i));
					}
				} else if (!next.getClass().getName().startsWith("java") && !next.getClass().getName().startsWith("android")) {
					for (Class<?> type = next.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
						for (Field field : type.getDeclaredFields()) {
							if (!field.getType().isPrimitive() && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
								field.setAccessible(true);
								queue.add(field.get(next));
							}
						}
					}
				}
			}
			return null;
		});
	}

	public static Object staticField(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object field(Object owner, String name) {
		try {
			for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return field.get(owner);
					}
				}
			}
			throw new NoSuchFieldException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
