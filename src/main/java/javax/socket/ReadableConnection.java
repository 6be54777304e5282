/*
 * Closable connection that also gives an input stream to read from.
 */
package javax.socket;

import java.io.IOException;
import java.io.InputStream;

//可读的连接
public interface ReadableConnection extends Connection {
	InputStream getInputStream() throws IOException;
}
