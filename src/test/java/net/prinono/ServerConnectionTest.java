/*
 * Checks framing in both directions against the scripted server. A handler registered for op 200
 * receives only the payload bytes after the header. sendCommandWithData with op byte -56, which is
 * 200 read unsigned, reaches the server as op 200 with its payload intact.
 */
package net.prinono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.engine.GameHarness;
import app.game4.GameMain;
import ysj.test.GameTestRunner;

/** The wire under every job: [u16 length incl. op][op][payload] both ways, dispatched by op. */
@RunWith(GameTestRunner.class)
public class ServerConnectionTest {

	@Test
	public void framesSentAndReceivedMessagesReachTheirHandler() throws Exception {
		try (GameHarness server = GameHarness.connect()) {
			AtomicReference<byte[]> received = new AtomicReference<>();
			GameHarness.onEngine(() -> {
				GameMain.screenFont.registerHandler(new MessageHandler() {
					// prepare returns the op as a decimal string, and that string selects which
					// frames this handler receives.
					public String prepare() { return "200"; }
					public void handle(ByteArrayInputStream bis) {
						// The stream holds only this frame's body, so available() equals the
						// payload length, 2 here.
						byte[] rest = new byte[bis.available()];
						bis.read(rest, 0, rest.length);
						received.set(rest);
					}
				});
				return null;
			});
			server.send(200, out -> out.write(new byte[] {7, 9}));
			GameHarness.waitFor(() -> received.get() != null);
			assertArrayEquals(new byte[] {7, 9}, received.get());

			GameHarness.onEngine(() -> {
				// The byte -56 is 200 - 256, and it is read back as op 200 on the other side.
				GameMain.screenFont.sendCommandWithData((byte) -56, new byte[] {5, 6});
				return null;
			});
			DataInputStream payload = server.expect(200);
			assertEquals(5, payload.readByte());
			assertEquals(6, payload.readByte());
		}
	}
}
