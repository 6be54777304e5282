/*
 * Shows an item icon, looked up in the shared sprite cache, centered on a slot background image.
 */
package app.item2;

import app.ui3.ListItem;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import javax.graphics.Graphics;
import sprite.AnimatedSprite;

public class ItemSlot extends ListItem
{
	private Sprite background;
	private ImageLayer icon;

	public ItemSlot(int type, int color)
	{
		this.background = new ImageLayer(loadImage("prop_block.png", 5));
		this.icon = new ImageLayer(AnimatedSprite.cache.getFrame(type + 1, color, ItemData.getImageVariant(type, color)));

		// The slot is 4 px smaller than its background image in both width and height.
		setRect(this.posX, this.posY, this.background.getWidth() - 4, this.background.getHeight() - 4, this.alignment);
	}

	@Override
	public void draw(Graphics g)
	{
		this.background.place(getLeft(), getTop(), 20);
		this.background.draw(g);
		this.icon.place(getPosX(), getPosY(), 3);
		this.icon.draw(g);
	}
}
