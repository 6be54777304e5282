/*
 * Base contract for a connection that can be closed, which may fail with IOException.
 */
package javax.socket;

import java.io.IOException;

public interface Connection {
	void close() throws IOException;
}
