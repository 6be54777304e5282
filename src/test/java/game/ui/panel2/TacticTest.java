/*
 * Writes a skill.dat with three skills and opens the character figure's battle tab to reach the
 * tactics window. It answers the two requests the window sends: op 73 and a tactics load (op 251,
 * sub 0) keyed by the player's user id. Closing the window through its CloseButton must send a
 * save (op 251, sub 1) that repeats the loaded slot bytes. By then the window must already have
 * left the stack.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.map.BattleScene;
import app.sprite.Sprite;
import app.ui.ItemPanel;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** The tactics window, opened by the state tab's tactics button: its slots load, and closing saves them. */
@RunWith(GameTestRunner.class)
public class TacticTest {

	@Test
	public void slotsLoadAndCloseSavesThemAndLeaves() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			try (DataOutputStream skills = new DataOutputStream(GameActivity.instance.openFileOutput("skill.dat", 0))) {
				skills.writeInt(0);
				skills.writeShort(3);
				for (int number : new int[] { 31, 15, 18 }) {
					skills.writeShort(number);
					skills.writeByte(1);
					skills.writeByte(0);
					skills.writeByte(0);
					skills.writeUTF("skill" + number);
					skills.writeShort(0);
					skills.writeUTF("");
				}
			}
			// The user id is read before the window opens; the load and the save must both carry
			// it.
			int role = BattleScene.player.userId;
			GameHarness.tapCentre((Sprite) GameHarness.find(server.openFigure(), "BattleTab"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof TacticWindow);
			TacticWindow window = (TacticWindow) GameHarness.top();
			server.expect(73);
			DataInputStream load = server.expect(251);
			assertEquals(0, load.readByte());
			assertEquals(role, load.readInt());
			server.send(73, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(0);
			});
			// One slot set: the bytes 1, 1, 18 and 2 are what the save must echo, and 18 is one of
			// the skills in skill.dat.
			server.send(251, out -> {
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(18);
				out.writeByte(2);
				out.writeByte(2);
				out.writeInt(0);
				out.writeInt(100);
			});
			GameHarness.waitFor(() -> get(window, "overlay") == null);

			Sprite close = GameHarness.onEngine(() -> {
				// The close button is not held in a named field, so it is found by its simple
				// class name among the items of the view's ItemPanel.
				for (Object item : (Vector<?>) get(get(get(window, "view"), ItemPanel.class, "itemList"), "items")) {
					if (item.getClass().getSimpleName().equals("CloseButton")) {
						return (Sprite) item;
					}
				}
				return null;
			});
			GameHarness.tapCentre(close);
			DataInputStream save = server.expect(251);
			assertEquals(1, save.readByte());
			assertEquals(role, save.readInt());
			assertEquals(1, save.readByte());
			assertEquals(1, save.readByte());
			assertEquals(18, save.readByte());
			assertEquals(2, save.readByte());
			// removeScreen returns false because the close has already taken the window off the
			// stack.
			assertFalse(GameHarness.onEngine(() -> ScreenStack.removeScreen(window)));
		}
	}
}
