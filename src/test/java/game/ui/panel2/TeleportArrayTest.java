/*
 * Places a teleport array with id 500005 in a field, taps its tile, and checks that the
 * TeleportPanel that opens asks for its destinations (op 244, sub 0). The first test answers with
 * one destination, taps its row, expects a go request (sub 1) with the array id and destination 1,
 * and then waits for a notice naming the place. The second test answers with error 3 and expects
 * the panel to close. Private state is read with a local reflective helper.
 */
package game.ui.panel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.Component;
import app.engine.GameHarness;
import app.sprite.ListSprite;
import ysj.test.GameTestRunner;

/** A tap on a teleport array lists its destinations and goes to the one picked. */
@RunWith(GameTestRunner.class)
public class TeleportArrayTest {

	@Test
	public void arrayTapListsAndTeleports() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			Component panel = openArray(server);
			server.send(244, body -> {
				body.writeByte(0);
				body.writeByte(0);
				// open: destination 1; then each destination's name, id, x, y, levels and price
				body.write(new byte[] { 1, 1, 1 });
				body.writeUTF("暮光旷野");
				body.writeByte(1);
				body.writeInt(6);
				body.writeInt(6);
				body.write(new byte[] { 1, 99 });
				body.writeInt(100);
			});
			GameHarness.waitFor(() -> {
				try {
					// The reflective read throws a checked exception that the wait's lambda cannot
					// rethrow, so it is wrapped.
					return field(panel, "loading") == null;
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			ListSprite rows = (ListSprite) field(field(field(panel, "listWindow"), "listView"), "rows");
			GameHarness.tapCentre(rows.getItem(0));
			DataInputStream go = server.awaitRequest(244);
			assertEquals(1, go.readByte());
			// The go request echoes the array id, parsed from the string written for the map, and
			// then destination 1.
			assertEquals(500005, go.readInt());
			assertEquals(1, go.readByte());
			// The reply is sub 1 with result 0, and the notice it raises names the chosen
			// destination.
			server.send(244, body -> body.write(new byte[] { 1, 0 }));
			GameHarness.waitFor(() -> GameHarness.lastNotice().contains("暮光旷野"));
		}
	}

	/** A list reply with an error (3: too far away) closes the panel that waited for it. */
	@Test
	public void refusedListClosesThePanel() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			Component panel = openArray(server);
			server.send(244, body -> body.write(new byte[] { 0, 3 }));
			GameHarness.waitFor(() -> GameHarness.top() != panel);
		}
	}

	/** Enters a field with a teleport array at 9,5 and taps it: the panel asks for its list. */
	private static Component openArray(GameHarness server) throws Exception {
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(objects);
		// a teleport array (group 14) at 9,5, as app.map.GameMap reads it
		out.writeShort(1);
		out.writeShort(5);
		out.write(new byte[] { 9, 5 });
		out.writeUTF("500005");
		out.writeByte(14);
		// The player is placed at 9,6, beside the array's tile at 9,5.
		server.enterFieldWith(objects.toByteArray(), 9, 6);
		GameHarness.tapTile(9, 5);
		Component panel = GameHarness.top();
		assertTrue(panel instanceof TeleportPanel);
		DataInputStream list = server.awaitRequest(244);
		assertEquals(0, list.readByte());
		assertEquals(500005, list.readInt());
		return panel;
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// Walks from the runtime class up through its superclasses and returns the first declared
		// field with that name, so private fields of a base class are found too.
		for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field.get(owner);
				}
			}
		}
	}
}
