/*
 * Stand-in for the game's gateway and game server, written for running the client here. It is its
 * own small program (JDK only), not part of the client build.
 *
 * Wire: the framing both connections use, as net.prinono.ServerConnection reads and writes it:
 * [u16 length, counting the op byte][op byte][payload], big-endian, strings as writeUTF.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Wire {
    private Wire() {
    }

    /** One received frame: its op, read unsigned as the client keys it, and its payload. */
    static final class Frame {
        final int op;
        final DataInputStream in;

        Frame(int op, DataInputStream in) {
            this.op = op;
            this.in = in;
        }
    }

    /** A message being built: the op and a payload writer. Also serves as a nested block. */
    static final class Out extends DataOutputStream {
        final int op;

        Out(int op) {
            super(new ByteArrayOutputStream());
            this.op = op;
        }

        byte[] payload() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        /** Writes another block as u16 length and bytes (the client's readShortByteArray). */
        void writeBlock(Out block) throws IOException {
            byte[] bytes = block.payload();
            writeShort(bytes.length);
            write(bytes);
        }
    }

    /** One accepted connection, named for the log. */
    static final class Link {
        private final String name;
        private final DataInputStream in;
        private final OutputStream out;

        Link(Socket socket, String name) throws IOException {
            this.name = name;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        Frame read() throws IOException {
            byte[] frame = new byte[in.readUnsignedShort()];
            in.readFully(frame);
            if (frame.length == 0) {
                throw new IOException("empty frame");
            }
            System.out.println(name + " <- " + (frame[0] & 0xff) + " (" + (frame.length - 1) + " bytes)");
            return new Frame(frame[0] & 0xff,
                    new DataInputStream(new ByteArrayInputStream(frame, 1, frame.length - 1)));
        }

        synchronized void send(Out message) throws IOException {
            byte[] payload = message.payload();
            DataOutputStream frame = new DataOutputStream(out);
            frame.writeShort(payload.length + 1);
            frame.writeByte(message.op);
            frame.write(payload);
            frame.flush();
            System.out.println(name + " -> " + message.op + " (" + payload.length + " bytes)");
        }
    }
}
