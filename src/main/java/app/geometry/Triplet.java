package app.geometry;

/**
 * Holds three integer values.
 */
public class Triplet {
	/**
	 * Fields are public and mutable with no checks; all default to zero.
	 */
	public int first;

	public int second;

	public int third;
}
