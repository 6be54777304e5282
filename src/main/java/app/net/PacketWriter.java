/*
 * Frames outgoing data as packets for a socket. Callers write through the DataOutputStream methods
 * into a byte buffer; flush queues a copy of the buffered bytes as one packet and clears the
 * buffer. A thread started by the constructor sends the queued packets in order and sleeps 40 ms
 * each time it has emptied the queue.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class PacketWriter extends DataOutputStream implements Runnable {

	private DataOutputStream socketOut;
	private Vector<byte[]> queue;
	private ByteArrayOutputStream byteBuffer;
	private Socket socket;
	private boolean running;
	private Thread writerThread;

	public PacketWriter(ByteArrayOutputStream byteBuffer, Socket socket) {
		super(byteBuffer);
		this.byteBuffer = byteBuffer;
		this.socket = socket;
		queue = new Vector<>();
		running = true;
		try {
			socketOut = new DataOutputStream(socket.getOutputStream());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		writerThread = new Thread(this);
		writerThread.start();
	}

	@Override
	public void flush() {
		queue.add(byteBuffer.toByteArray());
		byteBuffer.reset();
	}

	@Override
	public void run() {
		while (running) {
			while (queue.size() > 0) {
				byte[] data = queue.firstElement();
				try {
					// Packets bigger than the socket's send buffer get a two-byte length prefix
					// and go out in chunks the size of that buffer. For example, 10000 bytes with
					// a 4096 buffer write the short 10000, then two 4096-byte chunks and 1808
					// bytes. Smaller packets go out with no prefix.
					if (data.length > socket.getSendBufferSize()) {
						int sendBufferSize = socket.getSendBufferSize();
						socketOut.writeShort(data.length);
						int fullChunks = data.length / sendBufferSize;
						for (int i = 0; i < fullChunks; i++) {
							socketOut.write(data, i * sendBufferSize,
									sendBufferSize);
							socketOut.flush();
						}
						socketOut.write(data, fullChunks * sendBufferSize,
								data.length - sendBufferSize * fullChunks);
						socketOut.flush();
					} else {
						socketOut.write(data);
						socketOut.flush();
					}
					queue.remove(data);
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}
			try {
				Thread.sleep(40L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
