/*
 * Plain mutable holder for a text item's position, size and padding.
 */
package app.widget;

public class ItemInfo {
	public int x;
	public int y;
	public String text;
	public int width;
	public int height;
	public int padding;
}
