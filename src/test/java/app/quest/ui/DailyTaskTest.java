package app.quest.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.ListSprite;
import ysj.test.GameTestRunner;

/** J18: the daily task NPC's board asks for its tasks and lists what the server sends. */
@RunWith(GameTestRunner.class)
public class DailyTaskTest {

	@Test
	public void boardListsTheServersTasks() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(15);
			server.useNpc(9, 27, "TaskAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof DailyTaskScreen);
			DailyTaskScreen board = (DailyTaskScreen) GameHarness.top();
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
			GameHarness.waitFor(() -> (Boolean) GameHarness.get(board, "listLoaded"));
			Object grid = GameHarness.get(GameHarness.get(GameHarness.get(board, "taskPanel"), "taskList"), "taskGrid");
			assertEquals(2, (int) GameHarness.onEngine(() -> ((ListSprite) grid).isScrollable()));
		}
	}
}
