/*
 * Wraps a Socket as a duplex connection. Reads come straight from the socket's input stream.
 * Writes go through a PacketWriter over a ByteArrayOutputStream and the current socket; it is
 * built on the first getOutputStream call, or again on each reconnect. Closing closes the socket,
 * and setFlag ignores its arguments.
 */
package javax.socket;

import app.net.PacketWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements ConnectionOps {
	public Socket socket;
	private PacketWriter output;
	public SocketConnection(Socket s) {
		this.socket = s;
	}
	@Override
	public void close() throws IOException {
		socket.close();
	}
	@Override
	public void setFlag(byte flag, int value) {

	}
	public void reconnect(Socket f) {
		this.socket = null;
		this.socket = f;
		this.output = new PacketWriter(new ByteArrayOutputStream(), this.socket);

	}
	@Override
	public InputStream getInputStream() throws IOException {
		// Gives null instead of throwing when no socket is set.
		return socket!=null ? this.socket.getInputStream() : null;
	}
	@Override
	public OutputStream getOutputStream() {
		if (this.output == null) this.output = new PacketWriter(
				new ByteArrayOutputStream(), this.socket);
		return this.output;
	}
}
