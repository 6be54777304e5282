/*
 * Subtype of StoreException with no message; record methods never throw it.
 */
package javax.store;

public class StoreRecordException extends StoreException {
}
