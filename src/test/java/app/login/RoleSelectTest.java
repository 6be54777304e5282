/*
 * Opens the merged-server role list from the role cards and checks both requests it makes. Login
 * and the role cards come from RoleListTest's helpers. The merge button is then found among the
 * dialog layer's buttons and tapped. The resulting screen's list request is answered, and a tapped
 * entry sends that entry's name back.
 */
package app.login;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.game.widget.MergeButton;
import app.role.action.RoleListTest;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** The merged-server roles, opened from the role cards' title bar. */
@RunWith(GameTestRunner.class)
public class RoleSelectTest {

	@Test
	public void theMergeButtonListsTheMergedServersAndAPickAsksForItsRoles() throws Exception {
		try (GameHarness server = RoleListTest.login()) {
			Object task = RoleListTest.openRoleList(server, "勇者");
			// The buttons are searched only after the task is unlocked.
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> !(Boolean) get(task, "locked")));
			Sprite merge = GameHarness.onEngine(() -> {
				GameManager cover = (GameManager) GameHarness.top();
				for (Object button : (Vector<?>) get(cover.getDialogLayer(), "buttons")) {
					if (button instanceof MergeButton) {
						return (Sprite) button;
					}
				}
				// Without a MergeButton the search returns null, and the tap below then has
				// nothing to act on.
				return null;
			});
			GameHarness.tapCentre(merge);
			GameHarness.waitFor(() -> GameHarness.top() instanceof RoleSelectScreen);
			RoleSelectScreen screen = (RoleSelectScreen) GameHarness.top();
			// Sub 2 asks for the merged servers; the reply gives a count of 2 and then the two
			// names.
			assertEquals(2, server.expect(166).readByte());
			server.send(166, out -> {
				out.writeByte(2);
				out.writeInt(2);
				out.writeUTF("一区甲");
				out.writeUTF("二区乙");
			});
			Object list = GameHarness.onEngine(() -> get(get(get(screen, "panel"), "roleArea"), "roleList"));
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> ((Vector<?>) get(list, "entries")).size() == 2));
			Sprite first = GameHarness.onEngine(() -> (Sprite) ((Vector<?>) get(list, "entries")).elementAt(0));
			GameHarness.tapCentre(first);
			// The pick uses sub 3 and carries the name of entry 0, the first name sent.
			DataInputStream pick = server.expect(166);
			assertEquals(3, pick.readByte());
			assertEquals("一区甲", pick.readUTF());
		}
	}
}
