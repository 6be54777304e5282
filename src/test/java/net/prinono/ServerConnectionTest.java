package net.prinono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import app.engine.GameHarness;
import org.junit.runner.RunWith;
import ysj.test.GameTestRunner;

/** The wire under every job: [u16 length incl. op][op][payload] both ways, dispatched by op. */
@RunWith(GameTestRunner.class)
public class ServerConnectionTest {

	@Test
	public void framesSentAndReceivedMessagesReachTheirHandler() throws Exception {
		GameHarness.startGame();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BlockingQueue<byte[]> received = new ArrayBlockingQueue<>(1);
			BlockingQueue<Exception> errors = new ArrayBlockingQueue<>(4);
			ServerConnection connection = new ServerConnection(new ErrorListener() {
				public void onError(Exception e) { errors.add(e); }
				public void onCommandError(Exception e, String command) { errors.add(e); }
				public void onEndOfStream(Exception e) { }
				public void onReadError(Exception e) { }
			});
			connection.registerHandler(new MessageHandler() {
				public String prepare() { return "12"; }
				public void handle(ByteArrayInputStream bis) {
					byte[] rest = new byte[bis.available()];
					bis.read(rest, 0, rest.length);
					received.add(rest);
				}
			});
			connection.connect("127.0.0.1", String.valueOf(server.getLocalPort()));
			try (Socket peer = server.accept()) {
				DataOutputStream out = new DataOutputStream(peer.getOutputStream());
				out.writeShort(3);
				out.write(new byte[] {12, 7, 9});
				out.flush();

				byte[] payload = null;
				long end = System.currentTimeMillis() + 5000;
				while (payload == null && System.currentTimeMillis() < end) {
					connection.dispatchPending();
					payload = received.poll(20, TimeUnit.MILLISECONDS);
				}
				assertArrayEquals(new byte[] {7, 9}, payload);

				connection.sendCommandWithData((byte) 1, new byte[] {5, 6});
				DataInputStream in = new DataInputStream(peer.getInputStream());
				assertEquals(3, in.readUnsignedShort());
				assertEquals(1, in.readByte());
				assertEquals(5, in.readByte());
				assertEquals(6, in.readByte());
				assertEquals(0, errors.size());
			} finally {
				connection.disconnect();
			}
		}
	}
}
