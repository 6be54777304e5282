/*
 * Covers the role cards shown after login and supplies helpers that RoleCreateTest reuses. login
 * stages gateway files for the cover's resource download: a frame table, image archives, an action
 * mapping and a word list. It then opens the cover, clears those files and the cached frame table,
 * and signs in. openRoleList answers the role list request, message 13, with one encoded record
 * per name. card, tapButton and type read cards through private fields, tap card buttons and fill
 * the Android input dialog. The tests start a role with message 12, and delete one: lowercase
 * delete only shows a notice, while DELETE sends message 11.
 */
package app.role.action;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import app.engine.GameHarness;
import app.game.GameManager;
import app.game.GatewayTest;
import app.game4.GameMain;
import app.game4.WordFilter;
import app.role.create.RoleScreen;
import app.sprite.Sprite;
import app.widget.IntroManager;
import ysj.test.GameTestRunner;

/** The role cards that a login from the server row opens, starting a role and deleting one. */
@RunWith(GameTestRunner.class)
public class RoleListTest {

	@Test
	public void cardsShowTheListedRolesAndStartSendsTheRoleName() throws Exception {
		try (GameHarness server = login()) {
			GameLoginTask task = openRoleList(server, "勇者");
			RoleScreen card = card(task, 0);
			// The title and type come from the record built in openRoleList, where the third byte
			// after the name is 12.
			assertEquals("勇者", card.getRoleData().getTitle());
			assertEquals(12, card.getRoleData().getType());
			// Button 0 of card 0 is Start, and the server receives the role name under message 12.
			tapButton(task, 0, 0);
			assertEquals("勇者", server.expect(12).readUTF());
		}
	}

	@Test
	public void deleteNeedsTheWordDeleteAndReloadsTheListWhenDone() throws Exception {
		try (GameHarness server = login()) {
			GameLoginTask task = openRoleList(server, "勇者");
			tapButton(task, 0, 1);
			// The lowercase word is refused with a notice layer. The test waits for that layer to
			// close before the second attempt.
			type("delete");
			assertTrue(IntroManager.introLayer != null);
			GameHarness.waitFor(() -> IntroManager.introLayer == null);
			tapButton(task, 0, 1);
			type("DELETE");
			DataInputStream delete = server.expect(11);
			assertEquals("勇者", delete.readUTF());
			// The second string of the delete request is empty in this flow.
			assertEquals("", delete.readUTF());
			// A zero status byte is the reply after which the client asks for the list again with
			// message 13.
			server.send(11, out -> out.writeByte(0));
			server.expect(13);
		}
	}

	/** The cover after the resource download, then the server row tapped and the login let through (the role list opens). */
	public static GameHarness login() throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		// Thirty-two entries of 14 bytes each, one for every kind from 0 to 31, come first in the
		// table.
		for (int kind = 0; kind < 32; kind++) {
			// kind: one frame drawn at offset 0,0
			frames.write(new byte[] { 0, (byte) kind, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2, 0, 0 });
		}
		// bodies 1 and 2, cloth 11 and hair 11 at start frame 0, style 0: frame 0, no turn, offset 0,0
		frames.write(new byte[] { 1, 1, 0, 0, 0, 4, 0, 0, 0, 0, 1, 2, 0, 0, 0, 4, 0, 0, 0, 0 });
		frames.write(new byte[] { 2, 11, 0, 0, 0, 4, 0, 0, 0, 0, 3, 11, 0, 0, 0, 4, 0, 0, 0, 0 });
		// hair 11 moves in one step
		frames.write(new byte[] { 13, 11, 0, 0, 1, 0, 4, 0, 0, 0, 0 });
		// The harness serves these bytes under the file's name during the cover's download.
		GameHarness.gatewayFiles.put("frame_table.dat", frames.toByteArray());
		// Every part id gets the same archive, holding a single frame named 0.png.
		for (String part : new String[] { "11", "12", "211", "311" }) {
			GameHarness.gatewayFiles.put(part + ".img", archive("0.png"));
		}
		StringBuilder mapping = new StringBuilder();
		// Each of the six slot sections gets the same one-line entry.
		for (String slot : new String[] { "身体", "衣服", "头发", "武器", "翅膀", "头饰" }) {
			mapping.append('[').append(slot).append("]\nn:1 f:1 b:1\n");
		}
		GameHarness.gatewayFiles.put("action_mapping.txt", mapping.toString().getBytes("UTF-8"));
		GameHarness.gatewayFiles.put("codes.properties", "坏蛋=1\n".getBytes("UTF-8"));
		GameManager cover = GatewayTest.openCover(true);
		// The staged files are removed once the cover has opened.
		GameHarness.gatewayFiles.clear();
		// the client reads the table once a run, after the update has fetched it
		Field tables = Class.forName("sprite.FrameTable").getDeclaredField("tables");
		tables.setAccessible(true);
		// Nulling the static tables field makes the next lookup read the staged frame table again.
		tables.set(null, null);
		GameMain.pixelCanvas = new WordFilter();
		// Signs in on server row 0 of the cover and returns the connected harness.
		return GameHarness.signIn(cover, 0);
	}

	/** An image archive (FrameCache) holding one 40 x 60 frame under this name. */
	static byte[] archive(String frame) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 x 60 ARGB image, encoded as PNG, is the only frame.
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_ARGB), "png", png);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The leading length covers itself (4), the count short (2), the name's length prefix (2)
		// with its characters, and the offset int (4). For 0.png that is 4 + 2 + 2 + 5 + 4 = 17.
		// frame.length() equals the written byte count only for ASCII names.
		out.writeInt(4 + 2 + 2 + frame.length() + 4);
		out.writeShort(1);
		out.writeUTF(frame);
		out.writeInt(0);
		// The PNG's size, then the PNG bytes, follow the header.
		out.writeInt(png.size());
		out.write(png.toByteArray());
		return bytes.toByteArray();
	}

	/** Answers the role list request of the role cards that the login opened with these roles. */
	public static GameLoginTask openRoleList(GameHarness server, String... names) throws Exception {
		GameManager cover = GameHarness.stackScreen(GameManager.class);
		// After sign-in the cover's active screen becomes the GameLoginTask, and the test waits
		// for that before reading its request.
		GameHarness.waitFor(() -> cover.getActiveScreen() instanceof GameLoginTask);
		GameLoginTask task = (GameLoginTask) cover.getActiveScreen();
		// The client's list request must be read before the answer is sent.
		server.expect(13);
		server.send(13, out -> {
			// A record count comes first. Each record follows as a short byte length and that many
			// bytes built below.
			out.writeInt(names.length);
			for (String name : names) {
				ByteArrayOutputStream look = new ByteArrayOutputStream();
				DataOutputStream parts = new DataOutputStream(look);
				// The look block is five fixed bytes, then six ints of which only the first is
				// non-zero.
				parts.write(new byte[] { 3, 0, 1, 0, 6 });
				for (int part : new int[] { 1, 0, 0, 0, 0, 0 }) {
					parts.writeInt(part);
				}
				ByteArrayOutputStream role = new ByteArrayOutputStream();
				DataOutputStream block = new DataOutputStream(role);
				block.writeUTF(name);
				block.write(new byte[] { 0, 1, 12, 0 });
				block.writeInt(100);
				block.writeInt(300);
				block.writeInt(0);
				block.writeInt(0);
				block.writeUTF("");
				block.writeInt(0);
				block.writeInt(1);
				// The look is embedded behind a short length prefix. It is built in its own stream
				// first so that its size is known.
				block.writeShort(look.size());
				block.write(look.toByteArray());
				block.writeBoolean(false);
				block.writeUTF("");
				// Each role record is likewise built apart, so its size can precede it in the
				// reply.
				out.writeShort(role.size());
				out.write(role.toByteArray());
			}
		});
		// the loading notice and the row tap's wait screen lift once the list is in
		GameHarness.waitFor(() -> GameHarness.onEngine(() -> card(task, 0).getRoleData() != null) && GameHarness.top() == cover);
		return task;
	}

	static RoleScreen card(GameLoginTask task, int index) throws ReflectiveOperationException {
		// Cards are read by index from the list's cells vector. With one role listed, index 1 is
		// the empty card beside it.
		return (RoleScreen) ((Vector<?>) get(get(task, "list"), "cells")).elementAt(index);
	}

	/** Taps a card's button (0 Start or Unlock, 1 Delete) where the card shows it, once the cards stand still. */
	public static void tapButton(GameLoginTask task, int cardIndex, int index) throws Exception {
		GameHarness.waitFor(() -> GameHarness.onEngine(() -> !(Boolean) get(task, "locked")));
		// The slot sprite is looked up only after locked reads false, so its position is where the
		// card came to rest.
		Sprite button = GameHarness.onEngine(() -> (Sprite) ((Vector<?>) get(card(task, cardIndex), "slots")).elementAt(index));
		GameHarness.tapCentre(button);
	}

	/** Types into the input dialog the game shows and confirms it. */
	public static void type(String text) {
		// This takes the latest dialog that Robolectric has recorded, so it must be called right
		// after the tap that opens the input.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the test goes on.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
