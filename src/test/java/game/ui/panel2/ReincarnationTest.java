package game.ui.panel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle.ui.ActionPanel;
import app.chat.ChatHistory;
import app.chat.ChatMessage;
import app.engine.GameHarness;
import app.quest.BaseQuestScreen;
import app.ui.widget.button.ButtonBase;
import game.battle.RoomUser;
import ysj.test.GameTestRunner;

/** J41: reincarnation at the bishop, up to five times. */
@RunWith(GameTestRunner.class)
public class ReincarnationTest {

	@Test
	public void reincarnationIsAskedTwiceWithoutABoostThenSent() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			ReincarnationScreen screen = open(server, 2);
			press(screen);
			confirm();
			confirm();
			DataInputStream request = server.expect(74);
			assertEquals(1, request.readByte());
			assertEquals(0, request.readInt());
			assertEquals(0, request.readByte());
			server.send(74, out -> {
				out.writeByte(1);
				out.writeByte(3);
			});
			GameHarness.waitFor(() -> said("您的声望不足"));
		}
	}

	@Test
	public void fifthReincarnationIsTheLast() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			ReincarnationScreen screen = open(server, 5);
			Vector<?> history = history();
			int before = history.size();
			press(screen);
			assertTrue(GameHarness.onEngine(() -> history.size() > before && ((ChatMessage) history.lastElement()).getText().contains("转生次数已达上限")));
			assertTrue(!(GameHarness.top() instanceof BaseQuestScreen));
		}
	}

	private static ReincarnationScreen open(GameHarness server, int times) throws Exception {
		server.enterField();
		GameHarness.onEngine(() -> {
			new ActionPanel(null, new RoomUser(44, 0, 0, (byte) 0), 28, 0, 0, 0, 0, false).onActivated();
			return null;
		});
		ReincarnationScreen screen = (ReincarnationScreen) GameHarness.top();
		assertEquals(0, server.expect(74).readByte());
		server.send(74, out -> {
			out.writeByte(0);
			out.writeByte(0);
			stats(out, times);
			stats(out, times + 1);
			out.writeInt(100000);
			out.writeInt(500);
			out.writeByte(0);
			out.writeByte(6);
			out.writeByte(0);
		});
		GameHarness.waitFor(() -> get(screen, "overlay") == null);
		return screen;
	}

	private static void stats(DataOutputStream out, int times) throws IOException {
		out.writeByte(1);
		out.writeByte(times);
		out.write(new byte[4 + 4 + 6 * 2 + 4 * 4]);
	}

	private static void press(ReincarnationScreen screen) {
		GameHarness.onEngine(() -> {
			((ButtonBase) get(get(get(screen, "panel"), "content"), "reincarnateButton")).onClaim();
			return null;
		});
	}

	private static void confirm() {
		GameHarness.onEngine(() -> {
			((BaseQuestScreen.ActionPanel) get(GameHarness.top(), "panel2")).onConfirm();
			return null;
		});
	}

	private static Vector<?> history() {
		return (Vector<?>) get(null, "allHistory");
	}

	private static boolean said(String text) {
		return GameHarness.onEngine(() -> history().stream().anyMatch(m -> ((ChatMessage) m).getText().contains(text)));
	}

	private static Object get(Object owner, String name) {
		return GameHarness.onEngine(() -> {
			for (Class<?> type = owner == null ? ChatHistory.class : owner.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(owner);
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
			throw new NoSuchFieldException(name);
		});
	}
}
