/*
 * A list slot that draws a block background and can hold an ItemCard centred on that block. It has
 * a CheckBox2 that exists only between open and close, and a RectFlashEffect drawn while the slot
 * is marked. isReady and setEnabled go through the checkbox, so both have no effect or return
 * false when it is absent. getSelectedItem goes through the card and returns null when the slot is
 * empty.
 */
package app.ui.menu2;

import game.stats.BaseStats;
import game.effect.RectFlashEffect;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import app.ui.widget.CheckBox2;
import app.sprite.ImageLayer;

import javax.graphics.Graphics;

public class CharacterSlot extends ListItem implements Clickable
{
	private ImageLayer block;
	private ItemCard card;
	private CheckBox2 highlight;
	private RectFlashEffect shadow;
	private boolean marked;

	public CharacterSlot()
	{
		block = new ImageLayer(loadImage("block.png", 5));
		// The flash is 2 pixels narrower and 6 pixels taller than the block.
		shadow = new RectFlashEffect(block.getWidth() - 2,
				block.getHeight() + 6);
		setRect(posX, posY, block.getWidth(), block.getHeight(), alignment);
	}

	@Override
	public void open()
	{
		highlight = new CheckBox2(16, 16, 16, 16);
	}

	public void setCard(ItemCard card)
	{
		this.card = card;
	}

	@Override
	public void draw(Graphics g)
	{
		// When getNormalImage is true, the block and everything placed on it move one pixel right
		// and down.
		if (getNormalImage())
			block.place(getLeft() + 1, getTop() + 1, 20);
		else
			block.place(getLeft(), getTop(), 20);

		block.draw(g);

		if (card != null)
		{
			card.place(block.getPosX(), block.getPosY(), 3);
			card.draw(g);
		}

		if (highlight != null)
		{
			// The checkbox sits 2 pixels inside the block's top-right corner.
			highlight.place(block.getRight() - 2, block.getTop() + 2, 24);
			highlight.draw(g);
		}

		if (marked)
		{
			shadow.place(block.getPosX(), block.getPosY(), 3);
			shadow.draw(g);
		}
	}

	@Override
	public void setEnabled(boolean b)
	{
		// Before open or after close there is no checkbox, so the call is ignored.
		if (highlight != null)
			highlight.setChecked(b);
	}

	@Override
	public void close()
	{
		// Dropping the checkbox also drops its checked state; the next open starts with a new one.
		highlight = null;
	}

	@Override
	public void setHighlighted(boolean b)
	{
		marked = b;
	}

	@Override
	public boolean isReady()
	{
		return highlight != null ? highlight.isChecked() : false;
	}

	@Override
	public BaseStats getSelectedItem()
	{
		return card != null ? card.getSelectedItem() : null;
	}

	@Override
	public boolean isHighlighted()
	{
		return marked;
	}

	public ItemCard getCard()
	{
		return card;
	}

	public void removeCard()
	{
		card = null;
	}

	public boolean hasCard()
	{
		return card != null;
	}
}
