package game.ui.panel2;

import static org.junit.Assert.assertEquals;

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
import app.topmenu.OnlineRewardMenuItem;
import app.ui.team.TeamScreen;
import app.ui.widget.button.ButtonBase;
import d.l.activity.RewardItem;
import game.tutorial.FeatureGate;
import ysj.test.GameTestRunner;

/** J67: the daily login reward (message 245) and the top menu's online reward timer (156). */
@RunWith(GameTestRunner.class)
public class LoginRewardTest {

	@Test
	public void todaysRewardIsClaimedOnceUnlocked() throws Exception {
		try (GameHarness server = field()) {
			GameHarness.onEngine(() -> {
				BattleScene.player.level = 1;
				new RewardItem().onClaim();
				return null;
			});
			assertEquals("人物等级达到3级时开启该功能！", lastNotice());

			EverydayRewardScreen screen = GameHarness.onEngine(() -> {
				BattleScene.player.level = 3;
				new RewardItem().onClaim();
				return (EverydayRewardScreen) GameHarness.top();
			});
			assertEquals(0, server.expect(245).readByte());
			server.send(245, out -> {
				out.writeByte(0);
				out.writeBoolean(false);
				out.writeByte(1);
				out.writeInt(3);
				for (int day = 0; day < 3; day++) {
					out.writeByte(3);
					out.writeInt(100 * (day + 1));
					out.writeInt(1);
				}
			});
			GameHarness.waitFor(() -> find(screen, "RewardEntryView") != null);
			GameHarness.onEngine(() -> {
				((ButtonBase) find(screen, "ClaimButton")).onClaim();
				return null;
			});
			int request;
			while ((request = server.expect(245).readByte()) == 0) {
				// state requests of the screens opened so far, the field's own popup among them
			}
			assertEquals(1, request);
			server.send(245, out -> {
				out.writeByte(1);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> "领取成功".equals(lastNotice()));
			Object today = get(get(find(screen, "RewardGrid"), "todayItem"), "entry");
			assertEquals(1, get(today, "index"));
			assertEquals(true, get(today, "claimed"));
		}
	}

	@Test
	public void onlineRewardCountsDownAndIsRemovedWhenNoneIsLeft() throws Exception {
		// the top menu outlives a field left without a reset; a new login builds it anew
		TeamScreen.statusBar = null;
		try (GameHarness server = field()) {
			OnlineRewardMenuItem item = (OnlineRewardMenuItem) find(GameHarness.top(), "OnlineRewardMenuItem");
			server.send(156, out -> {
				out.writeLong(60000);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> item.remainingMillis > 0 && item.remainingMillis < 60000);

			server.send(156, out -> {
				out.writeLong(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> find(GameHarness.top(), "OnlineRewardMenuItem") == null);
		}
	}

	private static GameHarness field() throws Exception {
		GameHarness server = GameHarness.connect();
		server.enterField();
		closeFieldPopups();
		return server;
	}

	private static String lastNotice() {
		return ((ChatMessage) ChatHistory.getChannel(64).lastElement()).getText();
	}

	private static Object get(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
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
