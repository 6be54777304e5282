/*
 * Presses the status bar's accept-mission item and answers the quest request that follows. It then
 * waits for the quest screen's loading dialog to clear, which shows the two-quest reply has been
 * taken in.
 */
package app.quest;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.topmenu.AcceptMissionMenuItem;
import app.ui.team.TeamScreen;
import app.ui.widget.button.ButtonBase;
import ysj.test.GameTestRunner;

/** The top menu's accept-mission item lists the quests the server offers. */
@RunWith(GameTestRunner.class)
public class QuestListTest {

	@Test
	public void acceptMissionListsTheOfferedQuests() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.onEngine(() -> {
				// The buttons field is read reflectively, and the first AcceptMissionMenuItem is
				// claimed; get throws if there is none.
				Field buttons = TeamScreen.statusBar.getClass().getDeclaredField("buttons");
				buttons.setAccessible(true);
				((Vector<?>) buttons.get(TeamScreen.statusBar)).stream().filter(b -> b instanceof AcceptMissionMenuItem)
						.map(b -> (ButtonBase) b).findFirst().get().onClaim();
				return null;
			});
			org.junit.Assert.assertEquals(1, server.expect(82).readByte());
			QuestScreen screen = (QuestScreen) GameHarness.top();
			// The reply starts with the same sub 1, then a count of 2 and two quest records of the
			// same shape, differing only in name and kind.
			server.send(82, out -> {
				out.writeByte(1);
				out.writeInt(2);
				for (int kind = 0; kind < 2; kind++) {
					out.writeUTF("Quest" + kind);
					out.writeByte(kind);
					out.writeShort(10);
					out.writeUTF("Elder");
					out.writeInt(1);
					out.writeShort(5);
					out.writeShort(6);
				}
			});
			Field loading = QuestScreen.class.getDeclaredField("loadingDialog");
			loading.setAccessible(true);
			// The field read throws a checked exception, which the wait's lambda rethrows
			// unchecked.
			GameHarness.waitFor(() -> {
				try {
					return loading.get(screen) == null;
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}
}
