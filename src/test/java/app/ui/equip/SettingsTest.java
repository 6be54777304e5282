package app.ui.equip;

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

import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.engine.Component;
import app.engine.GameHarness;
import app.game4.GameMain;
import app.map.BattleScene;
import app.ui.FrameButton;
import app.ui.setting.TradeToggle;
import game.menu2.MainMenuScreen;
import game.tutorial.FeatureGate;
import game.ui.menu.ConfigButton;
import ysj.test.GameTestRunner;

/** J72: the settings menu loads the player's flags from message 71 and saves a changed toggle. */
@RunWith(GameTestRunner.class)
public class SettingsTest {

	@Test
	public void tradeToggledOffIsSavedWhenTheMenuCloses() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			closeFieldPopups();
			ItemWindow window = GameHarness.onEngine(() -> {
				new ConfigButton().onClaim();
				return (ItemWindow) GameHarness.top();
			});
			assertEquals(0, server.expect(71).readByte());
			server.send(71, out -> {
				out.writeByte(0);
				out.writeInt(1 << 4 | 1 << 2);
			});
			MainMenuScreen menu = (MainMenuScreen) find(window, "MainMenuScreen");
			GameHarness.waitFor(menu::isVisible);

			GameHarness.onEngine(() -> {
				((TradeToggle) find(menu, "TradeToggle")).activate();
				return null;
			});
			assertEquals("交易关闭", ((ChatMessage) ChatHistory.getChannel(64).lastElement()).getText());
			GameHarness.onEngine(() -> {
				((FrameButton) find(window, "SettingsCloseButton")).onClaim();
				return null;
			});
			DataInputStream save = server.expect(71);
			assertEquals(1, save.readByte());
			assertEquals(1 << 2, save.readInt());
			server.send(71, out -> out.writeByte(1));
			GameHarness.waitFor(() -> GameHarness.top() instanceof BattleScene);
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

	/** The field's first frame may open the guide and the day's login reward over the scene. */
	private static void closeFieldPopups() throws Exception {
		Field checked = BattleScene.class.getDeclaredField("dailyChecked");
		checked.setAccessible(true);
		Component scene = GameHarness.top();
		GameHarness.waitFor(() -> {
			try {
				return FeatureGate.active && checked.getBoolean(scene);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		});
		GameHarness.onEngine(() -> {
			while (GameHarness.top() != scene) {
				GameMain.removeScreen(GameHarness.top());
			}
			return null;
		});
	}
}
