package app.login;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game.GameManager;
import app.game.widget.MergeButton;
import app.role.action.RoleListTest;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** J10: the merged-server roles, opened from the role cards' title bar. */
@RunWith(GameTestRunner.class)
public class RoleSelectTest {

	@Test
	public void theMergeButtonListsTheMergedServersAndAPickAsksForItsRoles() throws Exception {
		try (GameHarness server = RoleListTest.login()) {
			Object task = RoleListTest.openRoleList(server, "勇者");
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> !(Boolean) field(task, "locked")));
			Sprite merge = GameHarness.onEngine(() -> {
				GameManager cover = (GameManager) GameHarness.top();
				for (Object button : (Vector<?>) field(cover.getDialogLayer(), "buttons")) {
					if (button instanceof MergeButton) {
						return (Sprite) button;
					}
				}
				return null;
			});
			GameHarness.tap(merge.getLeft() + merge.getWidth() / 2, merge.getTop() + merge.getHeight() / 2);
			GameHarness.waitFor(() -> GameHarness.top() instanceof RoleSelectScreen);
			RoleSelectScreen screen = (RoleSelectScreen) GameHarness.top();
			assertEquals(2, server.expect(166).readByte());
			server.send(166, out -> {
				out.writeByte(2);
				out.writeInt(2);
				out.writeUTF("一区甲");
				out.writeUTF("二区乙");
			});
			Object list = GameHarness.onEngine(() -> field(field(field(screen, "panel"), "roleArea"), "roleList"));
			GameHarness.waitFor(() -> GameHarness.onEngine(() -> ((Vector<?>) field(list, "entries")).size() == 2));
			Sprite first = GameHarness.onEngine(() -> (Sprite) ((Vector<?>) field(list, "entries")).elementAt(0));
			GameHarness.tap(first.getLeft() + first.getWidth() / 2, first.getTop() + first.getHeight() / 2);
			DataInputStream pick = server.expect(166);
			assertEquals(3, pick.readByte());
			assertEquals("一区甲", pick.readUTF());
		}
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
