package game.ui.panel2;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.ui.widget.button.ButtonBase;
import d.l.activity.ServerAchievementItem;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** J70: achievements read from achievement.dat, their state from message 210, and the claim. */
@RunWith(GameTestRunner.class)
public class AchievementsTest {

	@Test
	public void reachedAchievementOffersItsRewardUntilClaimed() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			try (OutputStream file = GameActivity.instance.openFileOutput("achievement.dat", 0)) {
				file.write("#Fights\n3@17=Win ten&10\n3@18=Win fifty&50\n".getBytes(StandardCharsets.UTF_8));
			}
			GameHarness.onEngine(() -> {
				new ServerAchievementItem().onClaim();
				return null;
			});
			assertEquals(0, server.expect(210).readByte());
			server.send(210, out -> {
				out.writeByte(0);
				out.writeInt(1);
				out.writeInt(18);
				out.writeBoolean(true);
				out.writeInt(1);
				out.writeInt(3);
				out.writeInt(12);
			});
			AchievementScreen screen = (AchievementScreen) GameHarness.top();
			GameHarness.waitFor(() -> find(screen, "RewardButton") != null);

			GameHarness.onEngine(() -> {
				((ButtonBase) find(screen, "RewardButton")).onClaim();
				return null;
			});
			DataInputStream claim = server.expect(210);
			assertEquals(2, claim.readByte());
			assertEquals(17, claim.readInt());
			server.send(210, out -> {
				out.writeByte(2);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> find(screen, "RewardButton") == null);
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
