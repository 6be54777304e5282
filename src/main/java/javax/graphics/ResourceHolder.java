/*
 * Declares only a private static Image constant that is always null.
 */
package javax.graphics;

public class ResourceHolder {

	private static final Image defaultImage = null;

}
