package game.lottery;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import d.l.activity.RunRunHappyItem;
import ysj.test.GameTestRunner;

/** J69: the gem lottery loads its prizes and tickets from message 84 and spends one ticket a draw. */
@RunWith(GameTestRunner.class)
public class LotteryTest {

	@Test
	public void oneTicketGivesOneDrawAndNoMore() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			GameHarness.onEngine(() -> {
				new RunRunHappyItem().onClaim();
				return null;
			});
			assertEquals(2, server.expect(84).readByte());
			assertEquals(1, server.expect(84).readByte());
			server.send(84, out -> {
				out.writeByte(1);
				out.writeByte(2);
				out.writeByte(2);
				out.writeInt(500);
				out.writeByte(6);
				out.writeInt(0);
				out.writeInt(1);
			});
			LotteryScreen2 board = (LotteryScreen2) find(GameHarness.top(), "LotteryScreen2");
			GameHarness.waitFor(board::isLoaded);
			ButtonBase draw = (ButtonBase) find(board, "DrawButton");

			GameHarness.onEngine(() -> {
				draw.onClaim();
				draw.onClaim();
				return null;
			});
			DataInputStream request = server.expect(84);
			assertEquals(8, request.readByte());
			assertEquals(1, request.readInt());
			server.send(84, out -> out.writeByte(6));
			assertEquals(1, server.expect(84).readByte());
		}
	}

	private static Object find(Object root, String type) {
		Deque<Object> todo = new LinkedList<>(Collections.singleton(root));
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		while (!todo.isEmpty()) {
			Object o = todo.poll();
			if (o == null || !seen.add(o)) {
				continue;
			}
			if (o.getClass().getSimpleName().equals(type)) {
				return o;
			}
			if (o instanceof Collection) {
				todo.addAll((Collection<?>) o);
			} else if (o instanceof Map) {
				todo.addAll(((Map<?, ?>) o).values());
			} else if (o instanceof Object[]) {
				todo.addAll(Arrays.asList((Object[]) o));
			} else if (!o.getClass().getName().startsWith("java") && !o.getClass().getName().startsWith("android")) {
				for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (!f.getType().isPrimitive() && !Modifier.isStatic(f.getModifiers())) {
							f.setAccessible(true);
							try {
								todo.add(f.get(o));
							} catch (IllegalAccessException e) {
								throw new IllegalStateException(e);
							}
						}
					}
				}
			}
		}
		return null;
	}
}
