/*
 * Sets the player's level, opens the dungeon list from the HUD and answers its op 49 request with
 * three entries written by copy. Private state is read by reflection and private methods are run
 * through call on the engine thread. The test then selects the first shown dungeon and drives the
 * two-step op 65 exchange. First comes an ask with sub 0 and the chosen id, then a confirm dialog,
 * then a move with sub 1 and the same id. The test ends once the dungeon screen has left the
 * stack.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import app.sprite.Sprite;
import game.ui.menu.DunButton;
import ysj.test.GameTestRunner;

/** The dungeon list from the HUD menu, and moving into a chosen one. */
@RunWith(GameTestRunner.class)
public class DungeonTest {

	@Test
	public void fixedDungeonsAreListedAndAChosenOneIsEntered() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// the role's level, as the role list gives it
			GameHarness.onEngine(() -> BattleScene.player.level = (byte) 13);
			DungeonScreen screen = (DungeonScreen) GameHarness.tapHud(DunButton.class);
			assertEquals(0, server.expect(49).readByte());
			server.send(49, out -> {
				out.writeByte(0);
				// A count of 3 follows the leading byte. Each entry after it must match the layout
				// copy writes, or every later entry is read out of place.
				out.writeShort(3);
				copy(out, 71, "cave", 3);
				copy(out, 72, "crypt", 1);
				copy(out, 73, "tower", 2);
			});
			Object panel = get(screen, "panel");
			GameHarness.waitFor(() -> get(screen, "lockOverlay") == null);
			Vector<?> easy = (Vector<?>) get(panel, "easyCopies");
			assertEquals(3, easy.size());
			Object list = get(panel, "copyList");
			// The method named clear is invoked by reflection, and the Vector it returns is taken
			// as the shown rows. Copying it on the engine thread fixes the rows for the checks
			// that follow.
			Vector<?> shown = GameHarness.onEngine(() -> new Vector<>((Vector<?>) call(list, "clear")));
			assertEquals(3, shown.size());
			Sprite top = (Sprite) shown.firstElement();
			// The id is read from the row itself rather than assumed, since the list decides the
			// row order.
			int id = (Integer) get(get(top, "copy"), "copyId");
			// Tapping just inside the row's top-left corner selects it before the move button's
			// onClaim runs.
			GameHarness.tap(top.getLeft() + 10, top.getTop() + 10);
			call(get(panel, "moveButton"), "onClaim");
			DataInputStream ask = server.expect(65);
			assertEquals(0, ask.readByte());
			assertEquals(id, ask.readInt());
			server.send(65, out -> {
				out.writeByte(0);
				out.writeInt(0);
			});
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("ConfirmCopyDialog"));
			call(get(GameHarness.top(), "dialog"), "onConfirm");
			DataInputStream move = server.expect(65);
			assertEquals(1, move.readByte());
			assertEquals(id, move.readInt());
			server.send(65, out -> {
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.top() != screen);
			assertFalse(GameHarness.onEngine(() -> ScreenStack.removeScreen(screen)));
		}
	}

	/**
	 * Writes one dungeon entry: two zero bytes, then the id and name, then fixed fields, the
	 * difficulty byte and a trailing long of 3600000. Among the three entries only the id, name
	 * and difficulty differ, for example 71, "cave", 3.
	 */
	private static void copy(DataOutputStream out, int id, String name, int difficulty) throws IOException {
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(id);
		out.writeUTF(name);
		out.writeByte(13);
		out.writeByte(1);
		out.writeShort(5);
		out.writeShort(5);
		out.writeShort(0);
		out.writeByte(difficulty);
		out.writeByte(0);
		out.writeLong(3600000);
	}

	/**
	 * Runs a no-argument method by name on the engine thread. It searches the target's class and
	 * then each superclass, so a private method declared in a base class is still found. Only
	 * NoSuchMethodException is caught. If no class in the chain declares the name, an
	 * IllegalStateException carrying the name is thrown.
	 */
	private static Object call(Object target, String name) {
		return GameHarness.onEngine(() -> {
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Method method = type.getDeclaredMethod(name);
					method.setAccessible(true);
					return method.invoke(target);
				} catch (NoSuchMethodException e) {
					continue;
				}
			}
			throw new IllegalStateException(name);
		});
	}
}
