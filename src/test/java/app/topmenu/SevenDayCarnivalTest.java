package app.topmenu;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.renlevel.Fighter;
import app.ui.widget.button.ButtonBase;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J68: the guide button's day tasks come from message 204, and a finished task's reward is claimed. */
@RunWith(GameTestRunner.class)
public class SevenDayCarnivalTest {

	@Test
	public void finishedTaskOffersItsRewardAndShowsAchievedOnceClaimed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			try (OutputStream file = GameActivity.instance.openFileOutput("renlevel_explain.dat", 0)) {
				file.write("# tasks\n1=Walk three maps\n".getBytes(StandardCharsets.UTF_8));
			}
			GameHarness.onEngine(() -> {
				new GuideButton().onClaim();
				return null;
			});
			DataInputStream request = server.expect(204);
			assertEquals(0, request.readByte());
			assertEquals(1, request.readByte());
			server.send(204, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeLong(0);
				out.writeLong(86400000);
				out.writeInt(1);
				out.writeShort(1);
				out.writeUTF("Walk three maps");
				out.writeInt(3);
				out.writeInt(3);
				out.writeBoolean(true);
				out.writeBoolean(false);
				out.writeInt(0);
				out.writeBoolean(true);
				out.writeInt(0);
			});
			Fighter screen = (Fighter) GameHarness.top();
			GameHarness.waitFor(() -> find(screen, "GetRewardButton").size() == 1);

			GameHarness.onEngine(() -> {
				((ButtonBase) find(screen, "GetRewardButton").get(0)).onClaim();
				return null;
			});
			DataInputStream claim = server.expect(204);
			assertEquals(3, claim.readByte());
			assertEquals(1, claim.readShort());
			server.send(204, out -> {
				out.writeByte(3);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> find(screen, "GetRewardButton").isEmpty());
		}
	}

	private static List<Object> find(Object root, String type) {
		List<Object> found = new LinkedList<>();
		Deque<Object> todo = new LinkedList<>(Collections.singleton(root));
		Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		while (!todo.isEmpty()) {
			Object o = todo.poll();
			if (o == null || !seen.add(o)) {
				continue;
			}
			if (o.getClass().getSimpleName().equals(type)) {
				found.add(o);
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
		return found;
	}
}
