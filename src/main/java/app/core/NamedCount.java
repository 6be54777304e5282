/*
 * Pairs a name with an integer count in two public mutable fields.
 */
package app.core;

public class NamedCount {

	public String name;
	public int count;

	public NamedCount(String name, int count) {
		this.name = name;
		this.count = count;
	}
}
