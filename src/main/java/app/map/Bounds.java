/*
 * Read-only rectangle contract giving integer edges and size.
 */
package app.map;

public interface Bounds {
	public int getLeft();
	
	public int getTop();
	
	public int getRight();
	
	public int getBottom();
	
	public int getWidth();
	
	public int getHeight();
}
