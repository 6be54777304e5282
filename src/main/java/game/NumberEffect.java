/*
 * Package-private value holder whose fields are all mutable and set directly by the manager.
 */
package game;

/**
 * One floating damage number of DamageTextManager: its value, position, drift direction (1 moves
 * left, anything else right), style (which digit strip or label image the draw loop uses) and
 * age in draws.
 */
class NumberEffect {

	int value;
	int x;
	int y;
	int dir;
	int style;
	/**
	 * Starts at 0 from the field default; nothing in this class advances it.
	 */
	int age;
	/**
	 * Stage of the styled number as given to addStyledNumber; kept with the number, the draw loop
	 * does not read it.
	 */
	int frame;

	public NumberEffect(int value, int x, int y, int dir, int style) {
		this.value = value;
		this.x = x;
		this.y = y;
		this.dir = dir;
		this.style = style;
	}

	/**
	 * Chains to the five-argument constructor, so only frame differs between the two.
	 */
	public NumberEffect(int value, int x, int y, int dir, int style, int frame) {
		this(value, x, y, dir, style);
		this.frame = frame;
	}
}
