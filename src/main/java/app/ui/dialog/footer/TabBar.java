/*
 * Builds a row of FadeButton tabs from images a subclass supplies, keeps one tab as selected and
 * marks it by pulsing, and calls its onClaim when a press and its release both land on it. A press
 * only records the tab, and release decides whether it fires.
 */
package app.ui.dialog.footer;

import app.sprite.Sprite;
import app.ui.FadeButton;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class TabBar extends Sprite
{
	private final int tabHeight = 124;

	public FadeButton[] items;
	protected FadeButton selected;

	public TabBar()
	{
		// createItems runs inside this constructor, before any subclass field initialisers, so an
		// override can rely only on state that already exists.
		Image[] icons = createItems();

		this.items = new FadeButton[icons.length];
		for (int i = 0; i < this.items.length; i++)
		{
			if (icons[i] == null)
				continue;

			this.items[i] = new FadeButton(icons[i]);
			// The first available tab starts out selected.
			if (this.selected == null)
			{
				this.selected = this.items[i];
				this.selected.setPulsing(true);
			}
		}

		// Null icons leave empty slots that still take width: three images give 3 * 124 = 372 px,
		// and draw places slot n at 62 + n * 124 from the left.
		setRect(posX, posY, items.length * tabHeight, 54, alignment);
	}


	protected abstract Image[] createItems();


	/**
	 * A slot with no item leaves no tab selected.
	 */
	public void select(int i)
	{
		if (selected != null)
			selected.setPulsing(false);

		selected = items[i];
		if (selected != null)
			selected.setPulsing(true);
	}

	@Override
	public void press(int x, int y)
	{
		for (int i=0; i < items.length; i++)
			if (items[i] != null && items[i].isInside(x, y))
			{
				items[i].setSelected(true);
				selected = items[i];

				break;
			}
	}

	@Override
	public void draw(Graphics g)
	{
		for (int n = 0; n < items.length; n++)
			if (items[n] != null)
			{
				items[n].place(getLeft() + 62 + n * tabHeight, getPosY(), 3);
				items[n].draw(g);
			}
	}

	@Override
	public void release(int x, int y)
	{
		if (selected != null)
		{
			if (selected.onNormalClick() && selected.isInside(x, y))
			{
				// Only the claimed tab is left pulsing.
				for (int i=0; i<items.length;i++)
					if (items[i] != null) items[i].setPulsing(false);

				selected.setPulsing(true);
				selected.onClaim();
			}

			selected.setSelected(false);
		}		
	}

	@Override
	public void onDetach()
	{
		if (items != null)
			for (int i=0; i<items.length;i++)
				if (items[i] != null) items[i].dispose();
	}
}
