/*
 * Base checked exception declared by openStore and closeStore; it carries no message.
 */
package javax.store;

public class StoreException extends Exception {
}
