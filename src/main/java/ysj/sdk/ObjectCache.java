/*
 * Looks up a Component by string key in a static Hashtable. Returns null when the table was never
 * created or has no entry, and prints trace lines on every lookup.
 */
package ysj.sdk;

import java.util.Hashtable;

import app.engine.Component;

public class ObjectCache {
	private static Hashtable cache;

	public static Component getByKey(String index) {
		Component ob;
		if (cache == null) {
			System.out.println("hash nullxxxxxxxxxxxxxx");
			ob = null;
		} else {
			System.out.println("hash !=nullxxxxxxxxxxxxxx");

			if (cache.get(index) == null) {
				System.out.println("hash.get(index)==nullxxxxxxxxxxxxx");
			} else {
				System.out.println("hash.get(index)!=nullxxxxxxxxxxxxx");
			}
			// Hashtable.get throws on a null key, and a stored value that is not a Component fails
			// this cast.
			ob = (Component) cache.get(index);
		}
		return ob;
	}

}
