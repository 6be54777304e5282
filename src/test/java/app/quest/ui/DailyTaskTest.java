package app.quest.ui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import ysj.test.GameTestRunner;

/** J18: the daily task board asks for its tasks and lists what the server sends. */
@RunWith(GameTestRunner.class)
public class DailyTaskTest {

	@Test
	public void boardListsTheServersTasks() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			DailyTaskScreen board = GameHarness.show(new DailyTaskScreen());
			assertEquals(3, server.expect(183).readByte());
			server.send(183, out -> {
				out.writeByte(3);
				out.writeInt(2);
				for (String name : new String[] { "Herbs", "Wolves" }) {
					out.writeUTF(name);
					out.writeUTF("Bring ten");
					out.writeByte(200);
				}
			});
			Field loaded = DailyTaskScreen.class.getDeclaredField("listLoaded");
			loaded.setAccessible(true);
			GameHarness.waitFor(() -> {
				try {
					return loaded.getBoolean(board);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
			GameHarness.waitFor(() -> GameHarness.top() == board);
		}
	}
}
