/*
 * Subtype of StoreException with no message or fields; RecordStore never throws it.
 */
package javax.store;

public class StoreFullException extends StoreException {
}
