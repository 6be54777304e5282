/*
 * Sends a GM item list (254, sub 32) holding one item, which opens the item list window. The test
 * then taps that item and the second entry of the panel's itemList, and reads the command the
 * client sends back as message 254.
 */
package app.gm;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.ItemPanel;
import app.sprite.Sprite;
import ysj.test.GameTestRunner;

/**
 * The GM item window that message 254 (sub 32) opens: a tapped item's details go out as
 * the GM command "查看物品详细信息", coded as message 254 by the command's codec.
 */
@RunWith(GameTestRunner.class)
public class GmConsoleTest {

	@Test
	public void tappedItemsDetailsAreAskedForThroughTheCommandCodec() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			GameHarness.closeFieldPopups();
			// Only a few of the written values are checked: the key sword, the item name 铁剑 and
			// the int 7, which comes back in the command.
			server.send(254, out -> {
				out.writeByte(32);
				out.writeUTF("sword");
				out.writeInt(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeInt(0);
				out.writeUTF("");
				out.writeUTF("铁剑");
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(0);
				out.writeByte(0);
				out.writeInt(7);
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(0);
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("");
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> GameHarness.top().getClass().getSimpleName().equals("ItemListWindow"));
			Object panel = GameHarness.get(GameHarness.top(), "panel");
			GameHarness.tapCentre(GameHarness.onEngine(() -> (Sprite) ((ItemPanel) GameHarness.get(panel, "rightPanel")).getItems().firstElement()));
			GameHarness.tapCentre((Sprite) ((Vector<?>) GameHarness.get(GameHarness.get(panel, "itemList"), "items")).get(1));

			DataInputStream command = server.expect(254);
			// The outgoing command is sub 33, followed by a short payload length.
			assertEquals(33, command.readByte());
			// Length 11 = 2 + 5 for the UTF string sword (a two-byte length and five ASCII bytes)
			// + 4 for the int.
			assertEquals(2 + 5 + 4, command.readShort());
			assertEquals("sword", command.readUTF());
			assertEquals(7, command.readInt());
		}
	}
}
