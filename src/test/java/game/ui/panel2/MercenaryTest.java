/*
 * Enters the field and prepares the figure files the mercenary dialog draws: a frame table, an
 * image and action_mapping.txt. It then pushes a captured mercenary with op 39. Tapping the
 * dialog's hire button sends op 45, sub 0. After a zero reply the client sends op 153 with the
 * mercenary's id, and the dialog closes. FrameTable's static tables field is set to null by
 * reflection, dropping tables already loaded so the rewritten frame table is what gets read.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.sprite.Sprite;
import ysj.main.GameActivity;
import ysj.test.GameTestRunner;

/** A captured mercenary offers to join; hiring it adds it to the player's army. */
@RunWith(GameTestRunner.class)
public class MercenaryTest {

	@Test
	public void capturedMercenaryIsHiredIntoTheArmy() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			server.enterField();
			// The frame table is rewritten as itself with ten bytes appended, while 12.img becomes
			// a copy of 11.img.
			download("frame_table.dat", 1, 2, 0, 0, 0, 4, 0, 0, 0, 0);
			download("12.img");
			Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
			tables.setAccessible(true);
			tables.set(null, null);
			try (DataOutputStream mapping = new DataOutputStream(GameActivity.instance.openFileOutput("action_mapping.txt", 0))) {
				for (String slot : new String[] { "身体", "衣服", "头发", "武器", "翅膀", "头饰" }) {
					mapping.write(("[" + slot + "]\nn:1 f:1 b:1\n").getBytes("UTF-8"));
				}
			}
			server.send(39, out -> mercenary(out, 4242, "狼人"));
			GameHarness.waitFor(() -> GameHarness.top() instanceof MercenaryDialog);
			Vector<?> buttons = (Vector<?>) get(get(get(GameHarness.top(), "panel"), "itemList"), "items");
			// The hire button is picked by its class's simple name, not by its position in the
			// list.
			Sprite hire = (Sprite) buttons.stream().filter(b -> b.getClass().getSimpleName().equals("HireButton")).findFirst().get();
			GameHarness.tapCentre(hire);
			assertEquals(0, server.expect(45).readByte());
			server.send(45, out -> out.writeByte(0));
			assertEquals(4242, server.expect(153).readInt());
			GameHarness.waitFor(() -> !(GameHarness.top() instanceof MercenaryDialog));
		}
	}

	/** The mercenary's figure is body 2: its frame record and images, as the client downloads them. */
	private static void download(String file, int... extra) throws IOException {
		byte[] data;
		// With extra bytes the file is copied onto itself and the extras are appended; with none,
		// 11.img's bytes are written under the new name. For example, download("12.img") yields a
		// copy of 11.img.
		try (InputStream in = GameActivity.instance.openFileInput(extra.length > 0 ? file : "11.img")) {
			data = in.readAllBytes();
		}
		try (OutputStream out = GameActivity.instance.openFileOutput(file, 0)) {
			out.write(data);
			for (int b : extra) {
				out.write(b);
			}
		}
	}

	/**
	 * Writes the op 39 payload: the id and name, six part ints of which only the first is 1, then
	 * zero-filled blocks sized as count times width. One block is 2*4 + 11*2 + 9*4 = 66 bytes. The
	 * sizes must match what the client reads, or every later field shifts.
	 */
	private static void mercenary(DataOutputStream out, int id, String name) throws IOException {
		out.writeByte(0);
		out.writeInt(0);
		out.writeInt(id);
		out.writeUTF(name);
		out.writeByte(6);
		for (int part : new int[] { 1, 0, 0, 0, 0, 0 }) {
			out.writeInt(part);
		}
		out.write(new byte[6 * 2]);
		out.writeUTF("");
		out.writeUTF("战士");
		out.writeByte(0);
		out.writeByte(1);
		out.write(new byte[2 * 4 + 11 * 2 + 9 * 4]);
		out.writeByte(0);
		out.write(new byte[6 * 2]);
		out.writeByte(1);
		out.write(new byte[4 * 4]);
		out.writeByte(1);
		out.writeByte(5);
		out.writeByte(1);
		out.writeByte(5);
		out.writeInt(0);
		out.writeByte(0);
		out.writeBoolean(true);
	}
}
