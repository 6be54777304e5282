/*
 * Lays out up to rows times columns ListItems in row-major order and hit-tests them. Cells are
 * added in order, and extra ones are ignored. Draw centres item i in column i % columns and row i
 * / columns, offset by margins that split the panel's unused space evenly.
 */
package app.ui3;

import app.sprite.Sprite;
import javax.graphics.Graphics;

import java.util.Vector;

/**
 * GridPanel class is used to display a grid of list items
 */
public class GridPanel extends Sprite {
	protected int rows, columns;

	protected int cellWidth, cellHeight;

	protected Vector cells;

	protected int marginX, marginY;

	/**
	 * Constructor for GridPanel.
	 */
	public GridPanel(int w, int h, int cols, int rows, int cellHeight, int cellWidth) {
		// Note the argument order: cellHeight comes before cellWidth.
		setRect(posX, posY, w, h, alignment);
		this.rows = rows;
		this.columns = cols;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		cells = new Vector();
		// Shift binds looser than minus, so this is half the width left over after fitting whole
		// cells. For example, a width of 320 with a cellWidth of 78 fits 4 cells using 312,
		// leaving 8, so marginX is 4. The number of cells fitted comes from the width, not from
		// columns.
		marginX = getWidth() - (getWidth() / this.cellWidth) * this.cellWidth >> 1;
		marginY = getHeight() - (getHeight() / this.cellHeight) * this.cellHeight >> 1;
	}

	/**
	 * Adds a list item to grid.
	 */
	public void addCell(ListItem item) {
		if (cells.size() < rows * columns)
			cells.addElement(item);
	}

	public void draw(Graphics g) {
		int count = cells.size();
		for (int i = 0; i < count; i++) {
			ListItem item = (ListItem) cells.elementAt(i);
			item
					.place(getLeft() + marginX + (cellWidth >> 1) + i
							% columns * cellWidth, getTop() + marginY
							+ (cellHeight >> 1) + i / columns * cellHeight,
							3);
			item.draw(g);
		}
	}

	/**
	 * Refreshes the grid
	 */
	public void refresh() {
	}

	/**
	 * Returns a list item contained at the given location
	 */
	public ListItem cellAt(int x, int y) {
		ListItem item = null;
		int size = cells.size();
		for (int i = 0; i < size; i++) {
			item = (ListItem) cells.elementAt(i);
			if (item.isInside(x, y))
				return item;
		}
		return null;
	}

	public void onDetach() {
		if (cells != null) {
			for (int i = 0; i < cells.size(); i++) {
				ListItem item = (ListItem) cells.elementAt(i);
				if (item != null)
					item.dispose();
			}
			cells.removeAllElements();
		}
	}

	public Vector getCells() {
		return cells;
	}

	/**
	 * Clears items of highlight;
	 */
	public void clearHighlights() {
		int count = cells.size();
		for (int i = 0; i < count; i++) {
			ListItem li = (ListItem) cells.elementAt(i);
			li.setHighlighted(false);
		}
	}

	public boolean isFull() {
		return cells.size() == rows * columns;
	}
}
