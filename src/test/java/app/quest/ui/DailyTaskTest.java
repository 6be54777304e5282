/*
 * Drives the daily task board through a harness that plays the server. Using the NPC at level 15
 * opens the board, and the board's first message 183 must carry sub-command 3 before any reply is
 * sent. The first test answers with a two-task list and checks the list grid. The second answers
 * the reset price and the resets left, then the board's sub-command 1 request, and cancels the
 * reset question. Both read the board's private fields by name through GameHarness.get, so
 * renaming those fields breaks the tests.
 */
package app.quest.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.quest.BaseQuestScreen;
import app.sprite.ListSprite;
import ysj.test.GameTestRunner;

/** The daily task NPC's board asks for its tasks and lists what the server sends. */
@RunWith(GameTestRunner.class)
public class DailyTaskTest {

	@Test
	public void boardListsTheServersTasks() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(15);
			server.useNpc(9, 27, "TaskAction");
			// The board is pushed after the NPC action has been handled, so the test polls the top
			// screen before it casts.
			GameHarness.waitFor(() -> GameHarness.top() instanceof DailyTaskScreen);
			DailyTaskScreen board = (DailyTaskScreen) GameHarness.top();
			// The reply is sent only after the board's own request has been read and checked.
			assertEquals(3, server.expect(183).readByte());
			server.send(183, out -> {
				out.writeByte(3);
				out.writeInt(2);
				for (String name : new String[] { "Herbs", "Wolves" }) {
					out.writeUTF(name);
					out.writeUTF("Bring ten");
					// Each task is written as a name, a description and one byte. There are two
					// tasks to match the count of 2 written above.
					out.writeByte(200);
				}
			});
			GameHarness.waitFor(() -> (Boolean) GameHarness.get(board, "listLoaded"));
			Object grid = GameHarness.get(GameHarness.get(GameHarness.get(board, "taskPanel"), "taskList"), "taskGrid");
			// The grid's isScrollable result is read on the engine thread and must equal 2, the
			// number of tasks sent.
			assertEquals(2, (int) GameHarness.onEngine(() -> ((ListSprite) grid).isScrollable()));
		}
	}

	@Test
	public void theResetQuestionClosesOnCancel() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			server.setLevel(15);
			server.useNpc(9, 27, "TaskAction");
			GameHarness.waitFor(() -> GameHarness.top() instanceof DailyTaskScreen);
			DailyTaskScreen board = (DailyTaskScreen) GameHarness.top();
			assertEquals(3, server.expect(183).readByte());
			// the reset's price, with the resets left, as the server answers sub-command 0
			server.send(183, out -> {
				out.writeByte(0);
				out.writeInt(10);
				out.writeByte(2);
			});
			// After the price answer the board asks with sub-command 1. The second byte of the
			// reply is then expected to show as remainingResets 1.
			assertEquals(1, server.expect(183).readByte());
			server.send(183, out -> {
				out.writeByte(1);
				out.writeByte(1);
			});
			BaseQuestScreen dialog = (BaseQuestScreen) GameHarness.get(board, "resetDialog");
			// Waits both for the dialog to be on top and for its count to be updated from the
			// reply, so the cancel acts on the finished dialog.
			GameHarness.waitFor(() -> GameHarness.top() == dialog && (Integer) GameHarness.get(dialog, "remainingResets") == 1);
			// onCancel runs on the engine thread, and after it the board itself must be on top
			// again.
			GameHarness.onEngine(() -> {
				((BaseQuestScreen.ActionPanel) GameHarness.get(dialog, "panel2")).onCancel();
				return null;
			});
			GameHarness.waitFor(() -> GameHarness.top() == board);
		}
	}
}
