/*
 * A list slot that draws a block background with an optional item icon centred on it. When
 * getNormalImage is true, the block shifts one pixel right and down, and a RectFlashEffect is
 * drawn over it. setItem and clearItem change the item and its icon together, so hasItem and the
 * icon stay in step.
 */
package app.ui.menu2;

import game.effect.RectFlashEffect;
import app.item2.ItemData;
import app.ui3.ListItem;
import app.sprite.ImageLayer;

import javax.graphics.Graphics;

public class ItemSlot extends ListItem
{
	private ItemData item;
	private ImageLayer block;
	private ImageLayer icon;
	private RectFlashEffect shadow;

	public ItemSlot()
	{
		block = new ImageLayer(loadImage("block.png", 5));
		shadow = new RectFlashEffect(block.getWidth() - 2,
				block.getHeight() + 6);
		setRect(posX, posY, block.getWidth(), block.getHeight(), alignment);
	}

	/**
	 * Requires a non-null item, because its icon is read straight away.
	 */
	public void setItem(ItemData item)
	{
		this.item = item;
		icon = new ImageLayer(item.getIcon());
	}

	@Override
	public void draw(Graphics g)
	{
		if (getNormalImage())
			block.place(getLeft() + 1, getTop() + 1, 20);
		else
			block.place(getLeft(), getTop(), 20);

		block.draw(g);

		if (icon != null)
		{
			icon.place(block.getPosX(), block.getPosY(), 3);
			icon.draw(g);
		}

		// The flash uses the same condition as the one-pixel shift above, so it appears only in
		// that state.
		if (getNormalImage())
		{
			shadow.place(block.getPosX(), block.getPosY(), 3);
			shadow.draw(g);
		}
	}

	public void clearItem()
	{
		item = null;
		icon = null;
	}

	public ItemData getItem()
	{
		return item;
	}

	public boolean hasItem()
	{
		return item != null;
	}
}
