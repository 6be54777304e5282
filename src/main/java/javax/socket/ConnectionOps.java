/*
 * Duplex connection that also takes a byte flag with an int value.
 */
package javax.socket;

public interface ConnectionOps extends DuplexConnection {
	void setFlag(final byte flag, final int value);
}
