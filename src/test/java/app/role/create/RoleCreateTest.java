/*
 * Creates roles from the empty card next to a single listed role, reusing RoleListTest's login,
 * list answer, card taps and dialog typing. openCreate taps card 1's first button and waits for
 * RoleCreatePanel. name and tap then work the panel's appearance controls. A create request goes
 * out as message 10, and a zero reply reloads the list with message 13. A reply of 5 shows a
 * message and lets the same name be sent again.
 */
package app.role.create;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.role.action.GameLoginTask;
import app.role.action.RoleListTest;
import app.sprite.Sprite;
import app.widget.IntroManager;
import ysj.test.GameTestRunner;

/** Creating a role from an empty card. */
@RunWith(GameTestRunner.class)
public class RoleCreateTest {

	@Test
	public void anEmptyCardCreatesTheNamedRoleAndTheListReloads() throws Exception {
		try (GameHarness server = RoleListTest.login()) {
			RoleCreatePanel panel = openCreate(server);
			name(panel, "新人");
			tap(panel, "confirmButton");
			DataInputStream create = server.expect(10);
			// Three bytes precede the name and one follows it, and skip3 relies on that fixed
			// three-byte prefix.
			assertEquals(1, create.readByte());
			assertEquals(1, create.readByte());
			assertEquals(0, create.readByte());
			assertEquals("新人", create.readUTF());
			assertEquals(1, create.readByte());
			server.send(10, out -> out.writeByte(0));
			server.expect(13);
			// The panel leaves the top once the list has been reloaded.
			GameHarness.waitFor(() -> GameHarness.top() != panel);
		}
	}

	@Test
	public void badNamesAreRefusedBeforeSendingAndATakenNameCanBeRetried() throws Exception {
		try (GameHarness server = RoleListTest.login()) {
			RoleCreatePanel panel = openCreate(server);
			// The next message 10 the test reads must carry 勇者, so none of the refused attempts
			// below may send one.
			name(panel, "a b");
			assertMessageShown();
			name(panel, "名字实在太长了");
			assertMessageShown();
			tap(panel, "confirmButton");
			assertMessageShown();
			name(panel, "勇者");
			tap(panel, "confirmButton");
			assertEquals("勇者", skip3(server.expect(10)).readUTF());
			// Status 5 is answered with a notice, and the panel stays open, so confirming again
			// resends the same name.
			server.send(10, out -> out.writeByte(5));
			assertMessageShown();
			tap(panel, "confirmButton");
			assertEquals("勇者", skip3(server.expect(10)).readUTF());
		}
	}

	private static DataInputStream skip3(DataInputStream in) throws Exception {
		// Skips the three bytes a create request sends ahead of the name.
		in.skipBytes(3);
		return in;
	}

	private static void assertMessageShown() {
		// Waits for the notice layer to appear and then to close, so the next step starts with no
		// notice showing.
		GameHarness.waitFor(() -> IntroManager.introLayer != null);
		GameHarness.waitFor(() -> IntroManager.introLayer == null);
	}

	/** Opens the role cards with one role and taps Create on the empty card beside it. */
	private static RoleCreatePanel openCreate(GameHarness server) throws Exception {
		GameLoginTask task = RoleListTest.openRoleList(server, "勇者");
		RoleListTest.tapButton(task, 1, 0);
		GameHarness.waitFor(() -> GameHarness.top() instanceof RoleCreatePanel);
		return (RoleCreatePanel) GameHarness.top();
	}

	private static void name(RoleCreatePanel panel, String name) throws Exception {
		tap(panel, "nameInput");
		RoleListTest.type(name);
	}

	/** Taps a control of the appearance panel where it is drawn. */
	private static void tap(RoleCreatePanel panel, String control) throws Exception {
		// Controls are looked up by field name on the appearance panel, on the engine thread.
		Sprite button = GameHarness.onEngine(() -> (Sprite) get(get(panel, "appearancePanel"), control));
		GameHarness.tapCentre(button);
	}
}
