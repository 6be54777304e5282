/*
 * Pushes an overflow item with op 32, waits for the temporary backpack and taps its character
 * slot. The tap asks for the item's details with op 75, kind 1, id 555. After a minimal details
 * reply the item card opens. Its store button sends op 126 with the same id, and a zero reply
 * removes the backpack from the screen stack.
 */
package game.ui.panel2;

import static app.engine.GameHarness.find;
import static app.engine.GameHarness.get;
import static app.engine.GameHarness.tapCentre;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.engine.ScreenStack;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/** Items that did not fit (op 32) wait in the temporary backpack until stored (op 126). */
@RunWith(GameTestRunner.class)
public class BackpackTest {

	@Test
	public void overflowItemIsStoredIntoTheBagAndTheBackpackCloses() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// Id 555 pushed here is the id both later requests, op 75 and op 126, must carry.
			server.send(32, out -> {
				out.writeByte(1);
				out.writeInt(555);
				out.writeUTF("铁剑");
				out.writeByte(0);
				out.writeInt(252);
				out.writeByte(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("");
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof BackpackScreen);
			BackpackScreen backpack = (BackpackScreen) GameHarness.top();
			tapCentre((Sprite) find(backpack, "CharacterSlot"));
			DataInputStream ask = server.expect(75);
			assertEquals(1, ask.readByte());
			assertEquals(555, ask.readInt());
			server.send(75, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.top() instanceof game.ui.panel.PanelWrapper);
			tapCentre((Sprite) find(GameHarness.top(), "StoreButton"));
			assertEquals(555, server.expect(126).readInt());
			server.send(126, out -> out.writeByte(0));
			// The stack is read from ScreenStack's static currentStack field by reflection.
			// Checking membership rather than the top screen shows the backpack is gone and not
			// merely covered.
			GameHarness.waitFor(() -> !((Vector<?>) get(null, ScreenStack.class, "currentStack")).contains(backpack));
		}
	}
}
