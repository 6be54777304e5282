/*
 * Closable connection that also gives an output stream to write to.
 */
package javax.socket;

import java.io.OutputStream;

public interface WritableConnection extends Connection {
 OutputStream getOutputStream();
}
