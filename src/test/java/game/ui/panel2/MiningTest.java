/*
 * Opens the mine panel from its top-menu cell through open, which also checks that the first op
 * 203 request has sub 0. It then feeds op 203 state replies. With an item section the panel offers
 * exploring. A sub 1 request for 1 followed by a success reply turns the button busy; without that
 * section the mine is offered for purchase. The button kind is read as the simple class name of
 * the screen's mineButton field.
 */
package game.ui.panel2;

import static app.engine.GameHarness.get;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.topmenu.MineButton;
import ysj.test.GameTestRunner;

/** The mine panel from its top-menu cell. */
@RunWith(GameTestRunner.class)
public class MiningTest {

	@Test
	public void mineOpensWithItsDaysAndMiningSwitchesToBusy() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			MiningScreen screen = open(server);
			server.send(203, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(3);
				out.writeInt(2);
				out.writeByte(1);
				item(out);
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(1);
				out.writeByte(0);
				out.writeInt(5);
			});
			// The reflective read returns a boxed Boolean, so it is compared with equals.
			GameHarness.waitFor(() -> get(screen, "ready").equals(true));
			assertEquals("ExploreButton", button(screen));
			GameHarness.onEngine(() -> {
				((app.ui.widget.button.ButtonBase) get(screen, "mineButton")).onClaim();
				return null;
			});
			DataInputStream request = server.expect(203);
			assertEquals(1, request.readByte());
			assertEquals(1, request.readInt());
			server.send(203, out -> {
				out.writeByte(1);
				out.writeByte(0);
				out.writeByte(1);
			});
			GameHarness.waitFor(() -> button(screen).equals("BusyMineButton"));
		}
	}

	@Test
	public void withoutAStatusBlockTheMineIsOfferedForPurchase() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			MiningScreen screen = open(server);
			server.send(203, out -> {
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(3);
				out.writeInt(2);
				// The byte that is 1 before the item in the first test is 0 here, and no item
				// follows it.
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
			});
			GameHarness.waitFor(() -> get(screen, "ready").equals(true));
			assertEquals("BuyMineButton", button(screen));
		}
	}

	private static MiningScreen open(GameHarness server) throws Exception {
		server.enterField();
		MiningScreen screen = (MiningScreen) GameHarness.tapHud(MineButton.class);
		assertEquals(0, server.expect(203).readByte());
		return screen;
	}

	/**
	 * Writes one item: id 11, a name and a description, then fixed fields and an empty string.
	 * Field order must match the client's reader exactly.
	 */
	private static void item(DataOutputStream out) throws IOException {
		out.writeInt(11);
		out.writeUTF("ore");
		out.writeUTF("an ore");
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(5);
		out.writeByte(1);
		out.writeInt(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(1);
		out.writeByte(0);
		out.writeUTF("");
		out.writeByte(0);
	}

	/**
	 * The field is read on the engine thread, so the name reflects the button the engine holds at
	 * that moment.
	 */
	private static String button(MiningScreen screen) {
		return GameHarness.onEngine(() -> get(screen, "mineButton").getClass().getSimpleName());
	}
}
