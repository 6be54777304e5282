package app.sprite;

import app.engine.GameCanvas;
import app.game2.Util;
import java.util.Vector;
import javax.graphics.Graphics;

/**
 * Horizontal row: each item sits gap pixels to the right of the previous one, so only the first
 * item's position is free.
 */
public class RowPanel extends Sprite
{
	/**
	 * Holds the children of the row panel.
	 */
	protected Vector items;

	/**
	 * Defines the content width of the row panel.
	 */
	private int contentWidth;

	/**
	 * Defines the gap between each item.
	 */
	private int gap;

	/**
	 * Defines the start x coordinate of the touch.
	 */
	private int startX;

	/**
	 * Defines the last x coordinate the touch has moved to.
	 */
	private int lastX;

	/**
	 * The velocity of the content.
	 */
	private int velocity;

	/**
	 * Defines if the row panel is currently being scrolled.
	 */
	protected boolean scrolling;

	/**
	 * The alignment of the content.
	 */
	protected byte align;

	/**
	 * Determines if the panel's content has been laid out.
	 */
	private boolean laidOut;
  
	/**
	 * Constructor. Initializes the items vector.
	 * 
	 * @param x The x coordinate of the row panel.
	 * @param y The y coordinate of the row panel.
	 * @param width The width of the row panel.
	 * @param height The height of the row panel.
	 * @param anchor The anchor of the row panel.
	 */
	public RowPanel(int x, int y, int width, int height, int anchor)
	{
	    setRect(x, y, width, height, anchor);
		items = new Vector();
	}
	
	/**
	 * Presses the row panel.
	 * If a item is contained within the coordinates the item gets pressed.
	 *   
	 * @param x The x coordinate of the touch.
	 * @param y The y coordinate of the touch.
	 */
	public void press(int x, int y)
	{
		if (!items.isEmpty()) {
			lastX = x;
			startX = x;

			if (isInside(x, y)) {
				scrolling = true;
				int length = items.size();
				
				for (int i = 0; i < length; i++) {
					Sprite item = (Sprite) items.elementAt(i);
					if (item.isInside(x, y)) {
						item.press(x, y);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Adds the given item to the panel.
	 * 
	 * @param item The item to be added to the panel.
	 */
	public void draw(Sprite item)
	{
		if (items.isEmpty()) {
		    item.place(getLeft(), getTop(), 0x14);
			// The gap is counted only between items. Three items of width 50 with gap 10 give 170.
			contentWidth += item.getWidth();
		} else {
			item.place(((Sprite)items.lastElement()).getRight() + gap, getTop(), 0x14);
			contentWidth += (item.getWidth() + gap);
		}

		items.addElement(item);
	}
	
	/**
	 * Draws the row panel to the graphics.
	 * 
	 * @param g The graphics of the canvas.
	 */
	public void draw(Graphics g)
	{
		// Clip to the panel; it is restored to the full screen at the end.
		g.clipRect(getLeft(), getTop(), getWidth(), getHeight());

		// Only content wider than the panel scrolls. Otherwise the row is laid out each frame
		// starting at getPosX() minus half the content width. For example, getPosX() 120 with
		// content width 170 puts the first item's left at 35.
		if (contentWidth > getWidth()) {
			if (!laidOut) {
				laidOut = true;
				relayoutRow(); 
			}
			alignItems();

			int itemCount = getItemCount();

			for (int i = 0; i < itemCount; i++) {
				Sprite item = getItem(i);
				if (isVisible(item)) {
					item.draw(g);
				}
			}	
		} else {
			if (!isEmpty()) {
			    getFirstItem().place(getPosX() - (contentWidth >> 1), getTop(), 0x14);
			}
		    		    
			int itemCount = items.size();
			
			for (int i = 0; i < itemCount; i++) {
			    Sprite item = getItem(i);
			    if (i > 0) {
			    	item.place(getItem(i - 1).getRight() + gap, getTop(), 0x14);
			    }
			    item.draw(g);
			}
        }

		g.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	/**
	 * Releases the row panel.
	 * Sets the scrolling flag to false.
     * 
	 * @param pX The x coordinate of the touch.
	 * @param pY The y coordinate of the touch.
	 */
	public void release(int pX, int pY)
	{
		scrolling = false;
		
		int length = items.size();
		
		for (int i = 0; i < length; i++) {
			((Sprite)items.elementAt(i)).release(pX, pY);
		}
	}
	
	/**
	 * Removes the given item.
	 * 
	 * @param item The item to be removed.
	 */
	public void removeItem(Sprite item)
	{
		if (!items.isEmpty()) {
			// A gap is subtracted even for the last remaining item, hence the clamp at 0.
			contentWidth -= (item.getWidth() + gap);
			if (contentWidth < 0) {
			    contentWidth = 0;
			}
			items.removeElement(item);
		}
	}
	
	/**
	 * Handles a drag over the row panel.
	 * The velocity of the content is determined by the coordinates of the touch.
	 * 
	 * @param x The x coordinate of the touch.
	 * @param y The y coordinate of the touch.
	 */
	public void onReleased(int x, int y)
	{
		if (scrolling && (contentWidth > height)) {
			velocity = (x - lastX);
			lastX = x; 

			int length = items.size();
			
			for (int i = 0; i < length; i++) {
				((Sprite) items.elementAt(i)).onReleased(x,y);
			}
		}
	}
	
	/**
	 * Determines if the given item is visible.
	 * 
	 * @param item The item to be checked.
	 * @return True if the item is visible. Otherwise false.
	 */
	protected boolean isVisible(Sprite item)
	{
		return (item.getLeft() <= this.getRight()) && (item.getRight() >= this.getLeft());
	}
	
	/**
	 * Returns the item at the given x and y coordinates.
	 * 
	 * @param pX The x coordinate.
	 * @param pY The y coordinate.
	 * @return The item at the given x and y coordinates.
	 */
	public Sprite itemAt(int pX, int pY)
	{
		int length = items.size();
		
		for (int i = 0; i < length; i++) {
			Sprite item = (Sprite) items.elementAt(i);
		    if (item.isInside(pX, pY)) {
		    	return item;
		    }
		}
		
		return null;
	}
	
	/**
	 * Removes all items from the row panel
	 * and calls dispose on each item.
	 */
	protected void onDetach()
	{
		for (int i = 0; i < items.size(); i++) {
			Sprite item = (Sprite) items.elementAt(i);
			if (item != null) {
		        item.dispose();
			}
		}
		items.removeAllElements();
		contentWidth = 0;
	}
        	 
	/**
	 * Aligns the children of the panel.
	 */
	protected void alignItems()
	{
		if (!items.isEmpty()) {
			Sprite left = (Sprite) items.firstElement();
			Sprite right = (Sprite) items.lastElement();
            
			// The target state is recomputed only while no finger is down, so an active drag keeps
			// state 0.
			if (!scrolling) {
				if (isOverflowing()) {
					if (left.getLeft() > getLeft()) {
						align = 1;
					} else if ((left.getLeft() == getLeft()) || (right.getRight() >= getRight())) {
						align = 0;
					} else {
						align = 2;
					}
				} else if (left.getLeft() != getLeft()) {
					align = 1;
				} else {
					align = 0;
				}
			}

			switch (align) {
			case 0: // the content just follows the drag
				left.place(left.getLeft() + velocity, getTop(), 0x14);
				break;
			case 1: // ease the first item back to the left edge of the panel
				if (getLeft() == left.getLeft()) { // the first item is at the left edge of the panel
					align = 0;
				} else {
					left.place(Util.approach(getLeft(), left.getLeft()), getTop(), 0x14);
				}
				break;
			case 2:
				if (getRight() == right.getRight()) { // the last item is at the right edge of the panel
					align = 0;
				} else {
					left.place(Util.approach(getRight() - contentWidth, left.getLeft()), getTop(), 0x14);
				}
				break;
			}
            
			// reposition each item in the panel.
			int length = items.size();
			// Chained from the previous item's right edge, so moving the first item shifts the
			// whole row.
			for (int i = 1; i < length; i++) {
				((Sprite) items.elementAt(i)).place(((Sprite) items.elementAt(i - 1)).getRight() + gap,
				        getTop(), 0x14);
			}

			// Velocity halves each frame until integer division reaches 0.
			velocity /= 2;
		}
	}
	
	/**
	 * Returns the first item in the row.
	 * 
	 * @return The first item in the row.
	 */
	public Sprite getFirstItem()
	{
		return (Sprite)items.firstElement();
	}
	
	/**
	 * Returns the last item in the row.
	 * 
	 * @return the last item in the row.
	 */
	public Sprite getLastItem()
	{
		return (Sprite)items.lastElement();
	}
	
	/**
	 * Returns the item count of the row panel.
	 * 
	 * @return The item count of the row panel.
	 */
	public int getItemCount()
	{
		return items.size();
	}
	
	/**
	 * Returns the item at the given index.
	 * 
	 * @param index The index of the item.
	 * @return The item at the given index.
	 */
	public Sprite getItem(int index)
	{
		return (Sprite)items.elementAt(index);
	}
	
	/**
	 * Determines if the panel has no items.
	 * 
	 * @return True if the panel has no items. Otherwise false.
	 */
	public boolean isEmpty()
	{
		return items.isEmpty();
	}
	
	/**
	 * Returns true if pX is a certain threshold away from the
	 * initial touch position. Otherwise false.
	 * 
	 * @param pX The x position of the touch.
	 * @return true if pX is a certain threshold away from the
	 *         initial touch position. Otherwise false.
	 */
	public boolean isDragBeyond(int pX)
	{
		// Measured from the press position, not the last move, with an 8 pixel threshold.
		return Math.abs(startX - pX) > 8;
	}
	
	/**
	 * Returns the items-vector of the panel.
	 * 
	 * @return The items-vector of the panel.
	 */
	public Vector getItems()
	{
		return items;
	}
	
	public boolean isOverflowing()
	{
		return contentWidth > getHeight();
	}
	
	public void relayoutRow()
	{
		if (!items.isEmpty()) {
			Sprite firstCard = (Sprite) items.firstElement();
			firstCard.place(getLeft(), getTop(), 0x14);
			
			int length = items.size();
			
			for (int i = 1; i < length; i++) {
				((Sprite) items.elementAt(i)).place(((Sprite) items.elementAt(i - 1)).getRight() + gap,
						getTop(), 0x14);
			}
		}
	}
	
	/**
	 * Determines if the align of the row is 0 and if
	 * the velocity is 0.
	 *  
	 * @return True, if align is 0 and the velocity is 0. Otherwise false.
	 */
	public boolean isAtRest()
	{
		return align == 0 && velocity == 0;
	}
	
	/**
	 * Determines if the row is at the right edge.
	 * 
	 * @return True if the row is at the edge. Otherwise false.
	 */
	public boolean atRightEdge()
	{
		// A row that fits or is empty counts as being at both edges.
		if (items.isEmpty() || !(contentWidth > getWidth())) {
			return true;
		}
		return getRight() >= ((Sprite)items.lastElement()).getRight();
	}
	
	/**
	 * Determines if the row is at the left edge.
	 * 
	 * @return True if the row is at the edge. Otherwise false.
	 */
	public boolean atLeftEdge()
	{
		if (items.isEmpty() || !(contentWidth > getWidth())) {
			return true;
		}
		return getLeft() <= ((Sprite)items.firstElement()).getLeft();
	}
}
