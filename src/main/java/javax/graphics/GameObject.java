/*
 * Abstract base; its package-private constructor limits direct subclasses to this package.
 */
package javax.graphics;

import java.util.Timer;

public abstract class GameObject {
	private ResourceHolder resources = null;
	private static final Timer timer = null;

	GameObject() {
	}

}
