/*
 * Drives the figure panel's rune tab against the harness's server link. One test writes a rune
 * table into the client's files, sets level 5 and answers the tab's load (79). It then walks the
 * price query and the unlock (both op 108, sub-ops 1 and 2) through the confirm dialog. The other
 * test checks that at level 4 the tab holds a message box and no rune list. Both open the tab
 * through the level helper, which must run after enterField because setLevel waits on the field
 * scene.
 */
package app.career.ui;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** Soul strengthening (runes), the figure panel's rune tab, open from level 5; a rune is priced, then unlocked for gems (op 108). */
@RunWith(GameTestRunner.class)
public class RuneTest {

	@Test
	public void runeTabPricesAndUnlocksTheSelectedRune() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The rune table is written before the panel opens, so the tab reads it from the
			// client's files; this test does not assert the table's layout.
			try (DataOutputStream data = new DataOutputStream(GameActivity.instance.openFileOutput("rune.dat", 0))) {
				data.writeShort(1);
				data.writeShort(3);
				data.writeShort(1);
				data.writeUTF("力量");
				data.writeByte(0);
				data.writeUTF("252");
				data.writeByte(1);
				data.writeShort(1);
				data.writeByte(0);
				data.writeUTF("");
				data.writeUTF("");
				data.write(new byte[] { 0, 1, 1 });
				data.writeShort(5);
			}
			RunePanel panel = level(server, 5);
			// The tab's load request (79) is read before its answer goes out; the reply names rune
			// 3, the id that the price query below must carry.
			server.expect(79);
			server.send(79, out -> {
				out.writeByte(1);
				out.writeShort(3);
				out.writeByte(0);
				out.writeByte(1);
				out.writeBoolean(false);
			});
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);
			tapCentre((Sprite) find(panel, "ActivateRuneButton"));
			// Sub-op 1 carries the selected rune's id, 3; after the result 0 and the int value
			// come back, the confirm dialog must open.
			DataInputStream ask = server.expect(108);
			assertEquals(1, ask.readByte());
			assertEquals(3, ask.readShort());
			server.send(108, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(50);
			});
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("UnlockConfirmDialog"));
			tapCentre((Sprite) find(GameHarness.top(), "ConfirmButton"));
			// Confirming sends sub-op 2 for the same rune, and after its success reply the client
			// asks for the tab's load (79) again.
			DataInputStream unlock = server.expect(108);
			assertEquals(2, unlock.readByte());
			assertEquals(3, unlock.readShort());
			server.send(108, out -> {
				out.writeByte(2);
				out.writeByte(0);
			});
			server.expect(79);
			// Screens outlive the test, so the panel is taken off the stack under the frame lock.
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	@Test
	public void belowLevelFiveTheTabOnlyTellsWhenItOpens() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			RunePanel panel = level(server, 4);
			GameHarness.waitFor(() -> get(panel, "lockOverlay") == null);
			// After tapTab, currentTab is the rune tab; below level 5 it holds a messageBox and no
			// runeList.
			Object tab = get(panel, "currentTab");
			assertNotNull(get(tab, "messageBox"));
			assertNull(get(tab, "runeList"));
			GameHarness.onEngine(() -> ScreenStack.removeScreen(panel));
		}
	}

	/** Opens the rune tab of the figure panel at that level. */
	private static RunePanel level(GameHarness server, int level) throws Exception {
		// The level is set before the panel opens, and tab 3 of its tab bar is the one these tests
		// use.
		server.setLevel(level);
		RunePanel panel = server.openFigure();
		GameHarness.tapTab(panel.tabBar, 3);
		return panel;
	}
}
