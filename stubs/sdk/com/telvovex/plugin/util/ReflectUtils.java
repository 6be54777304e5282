/* Stand-in for the telvovex log SDK, which can't be had here: calls a method by name on an object from another class loader. */
package com.telvovex.plugin.util;

public final class ReflectUtils {
	private ReflectUtils() {
	}

	/** Returns the method's result, or null when the class or method can't be found or it throws. */
	public static Object invoke(ClassLoader loader, Object target, String className, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		try {
			return Class.forName(className, true, loader).getMethod(methodName, parameterTypes).invoke(target, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
