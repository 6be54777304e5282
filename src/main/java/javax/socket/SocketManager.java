/*
 * Opens a connection from a string that ends in host:port and keeps one shared SocketConnection.
 * Each open call first closes the previous one. It then connects a new Socket with send and
 * receive buffers of 10240 bytes and returns the shared wrapper.
 */
package javax.socket;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

// 负责创建 Connection
public class SocketManager {
	private static Hashtable sockets = new Hashtable();
	private static SocketConnection current;

	public static Connection open(String k) throws IOException {
		String host;
		Connection connection;
		int port;
		sockets.clear();
		if (current != null) {
			current.close();
			current = null;
		}
		// 有就更新，没就创建
		if (sockets.containsKey(k)) {
			if (current == null) {
				current = new SocketConnection((Socket) sockets.get(k));
			} else {
				current.reconnect((Socket) sockets.get(k));
			}
			connection = current;
		} else {// 创建新套接字
			host = parseHost(k);
			port = parsePort(k);
			final Socket socket = new Socket(host, port);
			socket.setSendBufferSize(10240);
			socket.setReceiveBufferSize(10240);
			if (current == null) {
				current = new SocketConnection(socket);
			} else {
				current.reconnect(socket);
			}
			connection = current;
		}
		return connection;
	}

	/**
	 * Takes the text between the last '/' and the last ':', so "a/b:80" gives "b"; with no '/',
	 * lastIndexOf gives -1 and the host starts at index 0.
	 */
	private static String parseHost(String url) {
		int location = url.lastIndexOf(":");
		String url2 = url.substring(url.lastIndexOf("/") + 1, location);
		Log.v("" + url2, "" + url2);
		return url2;
	}

	/**
	 * Parses all text after the last ':' as the port, so "a/b:80" gives 80; a non-numeric tail
	 * throws NumberFormatException.
	 */
	private static int parsePort(String url) {
		return Integer.parseInt(url.substring(url.lastIndexOf(":") + 1, url
				.length()));
	}
}
