/*
 * Splits a Vector of sprites into pages of getPageSize entries (21 by default) and hands the
 * current page to an inner ItemSelectPanel body. pageIndex and items are shared by every method.
 * rebuildPage, previousPage and nextPage clear the body and pass it the current page's sprites in
 * order. Touch events are forwarded to the body unchanged. Subclasses implement drawBackground,
 * which the body calls back through rebuildFrame.
 */
package app.ui.menu2;

import app.ui.listener3.Clickable;
import app.ui.ItemSelectPanel;
import app.sprite.Sprite;

import javax.graphics.Graphics;

import java.util.Vector;

public abstract class PagedList extends Sprite
{
	private int pageIndex;
	private Vector items;
	private PagedListBody view;

	public PagedList(int x, int y, int width, int height, int anchor)
	{
		setRect(x, y, width, height, anchor);
		items = new Vector();
		view = new PagedListBody(x, y, width, height, anchor);
	}

	private void rebuildPage()
	{
		view.clear();

		// Example: with 50 items, page 2 starts at 42 and ends at 42 + min(21, 8) = 50. A page
		// past the end leaves the body empty.
		if (pageIndex * getPageSize() < items.size())
		{
			int t_size = pageIndex * getPageSize() + Math.min(getPageSize(), items.size()
					- pageIndex * getPageSize());

			for (int t_index = pageIndex * getPageSize(); t_index < t_size; t_index++)
				view.draw((Sprite) items.elementAt(t_index));
		}
	}

	@Override
	public void press(int x, int y)
	{
		view.press(x, y);
	}

	@Override
	public void draw(Graphics g)
	{
		view.place(getLeft(), getTop(), 20);
		view.draw(g);

		// Refill the page when it has fewer entries than it could show.
		if ((pageIndex + 1) * getPageSize() < items.size() && view.onCloseClick() < getPageSize())
			rebuildPage();
	}

	@Override
	public void release(int x, int y)
	{
		view.release(x, y);
	}

	@Override
	public void onReleased(int x, int y)
	{
		view.onReleased(x, y);
	}

	public void removeItem(Sprite component)
	{
		items.remove(component);
		// Also passes the removed sprite to the body through setRightPanel; the page is refilled
		// on a later draw.
		view.setRightPanel(component);
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public Sprite getFirstItem()
	{
		// Vector.firstElement throws NoSuchElementException when the list is empty.
		return (Sprite) items.firstElement();
	}

	public void setItems(Vector sprites)
	{
		// Keeps the caller's Vector itself, so later changes to it show up here.
		items = sprites;

		// A page index that is now past the end goes back to the first page.
		if (pageIndex * getPageSize() >= items.size())
			pageIndex = 0;

		rebuildPage();
	}

	public void clearItems()
	{
		// Empties the list but not the body; the sprites already shown stay until the next
		// rebuild.
		items.removeAllElements();
	}

	protected int getPageSize()
	{
		return 21;
	}

	public void previousPage()
	{
		// Going back from the first page wraps to the last page; with 43 items that is (42)/21 =
		// 2, and with none it is 0.
		if (pageIndex > 0)
			pageIndex--;
		else
			pageIndex = (items.size() - 1) / getPageSize();

		view.clear();
		int t_size = pageIndex * getPageSize() + Math.min(getPageSize(), items.size()
				- pageIndex * getPageSize());

		for (int t_index = pageIndex * getPageSize(); t_index < t_size; t_index++)
			view.draw((Sprite) items.elementAt(t_index));
	}

	public void nextPage()
	{
		// Going forward from the last page wraps to page 0.
		if ((pageIndex + 1) * getPageSize() < items.size())
			pageIndex++;
		else
			pageIndex = 0;

		view.clear();
		int t_size = pageIndex * getPageSize() + Math.min(getPageSize(), items.size()
				- pageIndex * getPageSize());

		for (int t_index = pageIndex * getPageSize(); t_index < t_size; t_index++)
			view.draw((Sprite) items.elementAt(t_index));
	}

	protected abstract void drawBackground(Clickable component);

	public int getPageIndex()
	{
		return pageIndex;
	}

	public int getPageCount()
	{
		// This is a ceiling division: 43 items give 2 full pages plus 1, which is 3, and an empty
		// list gives 0.
		int page = items.size() / getPageSize();
		page += items.size()
				% getPageSize() != 0 ? 1 : 0;
		return page;
	}

	public Vector getItems()
	{
		return items;
	}

	public Sprite getItem(int idx)
	{
		return (Sprite) items.elementAt(idx);
	}

	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * This is an inner class, so rebuildFrame can call the enclosing list's drawBackground.
	 */
	public class PagedListBody extends ItemSelectPanel
	{
		public PagedListBody(int x, int y, int width, int height, int anchor)
		{
			super(x, y, width, height, anchor);
			// Sets the horizontal gap to 8 and the vertical gap to 24 between entries.
			super.setHGap(8);
			super.setVGap(24);
		}

		@Override
		protected void rebuildFrame(Clickable component)
		{
			drawBackground(component);
		}
	}
}
