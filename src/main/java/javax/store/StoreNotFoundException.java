/*
 * Subtype of StoreException with no message; openStore returns null instead of throwing it.
 */
package javax.store;

public class StoreNotFoundException extends StoreException {
}
