/*
 * Draws a 64x64 card for one BaseStats entry. From bottom to top it layers the animated icon, an
 * "x<max exp>" counter and a row of stars or a single crown. A lock icon follows for locked items,
 * and then an optional name badge below the card. The star image and the lock are chosen once, in
 * the constructor. setBadgeVisible creates or removes the badge, and the counter moves between the
 * top-right and bottom-right corners depending on whether the badge is present. On each draw the
 * badge colour is stepped through ColorCycler when ColorUtil reports an equipped artifact.
 */
package app.ui.menu2;

import app.data2.ColorUtil;
import game.stats.BaseStats;
import game.effect.ColorCycler;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.ui.listener3.Clickable;
import app.ui3.ListItem;
import ui.panel.AnimationList;
import app.digits.MultiplierDigits;
import app.engine.GameCanvas;
import app.sprite.ImageLayer;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class ItemCard extends ListItem implements Clickable
{
	private TextLabel overlay;
	/**
	 * Hides only the star row; the lock position still depends on the star count.
	 */
	private boolean showStars = true;
	private BaseStats item;
	private MultiplierDigits label;
	private AnimationList icon;
	private Image star;
	private Image titleShadow;
	private ImageLayer lock;
	private ColorCycler tickCounter;

	public ItemCard(BaseStats item)
	{
		this.item = item;

		label = new MultiplierDigits();
		icon = new AnimationList(item.getFont());

		// A capped star value of 6 uses the crown image, which is drawn only once instead of once
		// per star.
		if (ColorUtil.capAtSix(item.getStar()) < 6)
			star = loadImage("star.png", 5);
		else
			star = loadImage("icon_imperialcrown.png", 6);

		titleShadow = loadImage("title_shadow.png", 5);

		// The lock layer exists only if the item was locked at construction.
		if (item.isLocked())
			lock = new ImageLayer(loadImage("lock.png", 5));

		tickCounter = new ColorCycler();
		setRect(posX, posY, 64, 64, alignment);
	}

	@Override
	public void open()
	{
	}

	@Override
	public void draw(Graphics g)
	{
		icon.place(getPosX(), getPosY(), 3);
		icon.draw(g);

		// The counter is shown only when getMaxExp is above 1; the text is rebuilt on every draw.
		if (item.getMaxExp() > 1)
		{
			// With a badge at the bottom, the counter moves to the top-right so the two do not
			// overlap.
			if (overlay != null)
			{
				GameCanvas.inputState.drawTransformed(g, titleShadow, getRight()
						- titleShadow.getWidth(), getTop() + 4, 1);

				label.layout(new StringBuilder().append("x")
						.append(item.getMaxExp()).toString(), getRight() - 4,
						getTop() + 6, 24);
			}
			else
			{
				GameCanvas.inputState.drawTransformed(g, titleShadow, getRight()
						- titleShadow.getWidth(), getBottom() - titleShadow.getHeight() - 2, 1);

				label.layout(new StringBuilder().append("x")
						.append(item.getMaxExp()).toString(), getRight() - 4,
						getBottom() - 6, 40);
			}

			label.draw(g);
		}

		int tsStar = ColorUtil.capAtSix(item.getStar());

		if (showStars && tsStar > 0)
		{
			g.drawImageAligned(titleShadow, getLeft() + 1, getTop() + 4, 20);

			if (tsStar < 6)
			{
				// Stars are drawn left to right, each one star width after the previous; with 3
				// stars they start at left+3, left+3+w and left+3+2w.
				for (int t_index = 0; t_index < tsStar; t_index++)
					g.drawImageAligned(star, getLeft() + 3 + star.getWidth()
							* t_index, getTop() + 6, 20);

			}
			else
				g.drawImageAligned(star, getLeft() + 3, getTop() + 6, 20);
		}

		if (lock != null)
		{
			// When the item has stars, the lock drops 20 pixels to clear the star row.
			if (tsStar > 0)
				lock.place(getLeft() + 4, getTop() + 24, 20);
			else
				lock.place(getLeft() + 4, getTop() + 4, 20);

			lock.draw(g);
		}

		if (overlay != null)
		{
			if (ColorUtil.isArtifactEquipped(item))
				overlay.setBaseColor(tickCounter.nextColor());

			// The badge is centred horizontally and hangs from the card's bottom edge.
			overlay.place(getPosX(), getBottom(), 33);
			overlay.draw(g);
		}
	}

	@Override
	public void setEnabled(boolean b)
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	@Override
	public BaseStats getSelectedItem()
	{
		return item;
	}

	public void setShowStars(boolean toggle)
	{
		showStars = toggle;
	}

	public void setBadgeVisible(boolean b)
	{
		if (item != null)
		{
			if (b)
			{
				// Names under 10 bytes use the size 20 font; longer ones use size 18.
				if (Interpolator.byteLength(item.getText()) < 10)
					overlay = new TextLabel(Fonts.fontSize20, item.getText());
				else
					overlay = new TextLabel(Fonts.fontSize18, item.getText());

				// The base colour comes from the item's sex and star values; the cycler can
				// override it during draw.
				overlay.setBaseColor(ColorUtil.getColorValue(item.getSex(), item.getStar()));
			}
			else
				overlay = null;
		}
	}
}
