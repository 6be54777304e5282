/*
 * Checks the toolbar's random-teleport button. Claiming it raises a dialog, and confirming that
 * dialog makes the client fetch the bag (op 41), find the type 25 scroll in it and use it with op
 * 56. While the use is pending, Fonts.waitScreen is set. The success reply clears it and returns
 * to the field screen that was on top before.
 */
package game.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.battle6.Fonts;
import app.engine.Component;
import app.engine.GameHarness;
import app.map.BattleScene;
import app.ui.functionmenu.battle.BagTest;
import app.ui.team.TeamScreen;
import ysj.test.GameTestRunner;

/** The toolbar's random-teleport scroll finds the scroll in the bag and uses it. */
@RunWith(GameTestRunner.class)
public class TeleportTest {

	@Test
	public void confirmingLooksUpTheScrollAndUsesIt() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			Component field = GameHarness.top();
			// The button is read from the toolbar's scroll bar through its spacer field.
			TeleportButton button = (TeleportButton) BagTest.field(TeamScreen.toolbarButton.scrollBar, "spacer");
			Component dialog = GameHarness.onEngine(() -> {
				button.onClaim();
				return GameHarness.top();
			});
			GameHarness.onEngine(() -> {
				// The dialog's own getRight is invoked reflectively on the engine thread, and the
				// bag request that follows is what the test waits on next.
				Method confirm = dialog.getClass().getDeclaredMethod("getRight");
				confirm.setAccessible(true);
				confirm.invoke(dialog);
				return null;
			});
			server.expect(41);
			server.send(41, out -> {
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(40);
				out.writeByte(2);
				// A potion comes first, so the lookup has to pass it and find the scroll after it,
				// whose id 777 the use request echoes.
				BagTest.item(out, 901, "药水", 4, 1, 5, 0, 0, 0);
				out.writeByte(1);
				out.writeInt(421);
				out.writeUTF("随机传送卷");
				out.writeUTF("");
				out.writeByte(25);
				out.writeByte(25);
				out.writeInt(74);
				out.writeByte(0);
				out.writeInt(777);
				out.write(new byte[5]);
				out.writeByte(3);
				out.writeUTF("");
				out.writeByte(10);
			});
			DataInputStream use = server.expect(56);
			assertEquals(777, use.readInt());
			// The second int of the use request equals the player's getMp value.
			assertEquals(BattleScene.player.getMp(), use.readInt());
			assertNotNull(BagTest.staticField(Fonts.class, "waitScreen"));
			server.send(56, out -> {
				out.writeByte(0);
				out.writeByte(25);
				out.writeByte(0);
			});
			// Both conditions are needed: the wait screen cleared and the original field back on
			// top.
			GameHarness.waitFor(() -> BagTest.staticField(Fonts.class, "waitScreen") == null && GameHarness.top() == field);
		}
	}
}
