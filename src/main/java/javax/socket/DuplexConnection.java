/*
 * Combines the readable and writable connection contracts into one type without adding methods.
 */
package javax.socket;

public interface DuplexConnection extends ReadableConnection, WritableConnection {
	
}
