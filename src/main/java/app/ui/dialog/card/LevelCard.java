/*
 * Renders one list entry for a BaseStats item: a content block plus badges, labels and effects
 * picked from the item's data, and an optional count badge whose checked state the card reports.
 * The constructor only sizes the card from the content block; bind must run before the title,
 * level, stars, rarity frame or lock badge appear, since draw skips each null part. open and close
 * create and drop the count badge, which setEnabled and isReady read, and setPressed mirrors the
 * pressed state onto the rarity frame.
 */
package app.ui.dialog.card;

import app.digits.NumberLabelC;
import app.ui.listener3.Clickable;
import app.level.Level5Badge;
import app.ui3.ListItem;
import app.sprite.ImageLayer;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.ui.widget.BlockSprite;
import app.ui.widget.CheckBox2;
import app.data2.ColorUtil;
import game.effect.ReincarnationLight;
import game.stats.BaseStats;
import game.stats.CharacterStats;
import javax.graphics.Graphics;
import ui.panel.RarityFrame;
import ui.panel.ShadowedPanel;

public class LevelCard extends ListItem implements Clickable
{
	private BlockSprite content;

	private ImageLayer background;
	private ImageLayer lockBadge;
	private ShadowedPanel titleLabel;
	private Level5Badge levelLabel;

	private NumberLabelC stars;
	private TextLabel bonusLabel;

	private CheckBox2 countBadge;

	private RarityFrame lockIcon;

	private BaseStats game;

	private ReincarnationLight progress;
	
	public LevelCard()
	{
		this.content = new BlockSprite();
		setRect(posX, posY, content.getWidth(), content.getHeight(), alignment);
	}

	@Override
	public void open()
	{
		this.countBadge = new CheckBox2();
	}

	/**
	 * game must be non-null, since its getters are called directly; getSelectedItem returns it
	 * afterwards.
	 */
	public void bind(BaseStats game)
	{
		this.game = game;

		this.background = new ImageLayer(loadImage("rect10.png", 5));

		this.titleLabel = new ShadowedPanel(game.getFont());

		// The number label needs getSex() other than 7 and getMaxExp() above 1, while the
		// bracketed bonus below needs getSex() equal to 7, so a card never gets both.
		if (game.getSex() != 7 && game.getMaxExp() > 1)
			this.stars = new NumberLabelC(String.valueOf(game.getMaxExp()));

		this.levelLabel = new Level5Badge();

		if (game.getSex() == 7 && game instanceof CharacterStats)
		{
			CharacterStats s1 = (CharacterStats) game;
			if (s1.getStars() > 0)
			{
				// The (int) cast drops any fraction, so a value of 4 shows as 【4】.
				this.bonusLabel = new TextLabel(Fonts.fontSize18, "【" + (int) s1.getStars() + "】");
				this.bonusLabel.setBaseColor(0xcccccc);
			}
		}

		this.levelLabel.setText(String.valueOf(game.getBaseDef()));

		this.lockIcon = new RarityFrame(game);

		if (game.isLocked())
			this.lockBadge = new ImageLayer(loadImage("lock.png", 5));

		if (ColorUtil.isArtifactEquipped(game))
			progress = new ReincarnationLight(4);
	}

	@Override
	public void draw(Graphics g)
	{
		// A selected card is drawn shifted by one pixel.
		if (getNormalImage())
			content.place(getPosX() + 1, getPosY() + 1, 3);
		else
			content.place(getPosX(), getPosY(), 3);

		content.draw(g);

		// The progress effect, the stars label and the level badge are drawn only after bind has
		// set titleLabel.
		if (titleLabel != null)
		{
			titleLabel.place(content.getPosX(), content.getPosY() + 8, 3);
			titleLabel.draw(g);
			
			if (progress != null) {
				progress.place(content.getPosX(), content.getBottom(),33);
				progress.draw(g);
			}

			if (stars != null && background != null)
			{
				// background is anchored at the title's bottom-right corner, and the stars number
				// is placed at background's position.
				background.place(titleLabel.getRight(), titleLabel.getBottom(), 40);
				background.draw(g);

				stars.place(background.getPosX(), background.getPosY(), 3);
				stars.draw(g);
			}

			if (levelLabel != null)
			{
				levelLabel.place(content.getLeft() + 8, content.getTop() + 6, 20);
				levelLabel.draw(g);
			}
		}


		if (lockIcon != null)
		{
			lockIcon.place(content.getPosX(), content.getBottom() - 4, 33);
			lockIcon.draw(g);
		}

		if (countBadge != null)
		{
			// With a count badge the bonus label goes below it; close moves the label up
			// to the corner.
			countBadge.place(content.getRight() - 2, content.getTop() + 2, 24);
			countBadge.draw(g);

			if (bonusLabel != null)
			{
				bonusLabel.place(countBadge.getRight(), countBadge.getBottom() + 2, 24);
				bonusLabel.draw(g);
			}
		}
		else if (bonusLabel != null)
		{
			bonusLabel.place(content.getRight() - 2, content.getTop() + 6, 24);
			bonusLabel.draw(g);
		}

		if (lockBadge != null)
		{
			lockBadge.place(content.getLeft() + 8, content.getTop() + 24, 20);
			lockBadge.draw(g);
		}
	}


	@Override
	public void setEnabled(boolean checked)
	{
		if (this.countBadge != null)
			countBadge.setChecked(checked);
	}

	@Override
	public void close()
	{
		this.countBadge = null;
	}

	@Override
	public void setPressed(boolean selected)
	{
		super.setPressed(selected);
		// lockIcon is null before bind, so pressing an unbound card changes no highlight.
		if (lockIcon != null)
			lockIcon.setHighlighted(selected);
	}

	@Override
	public boolean isReady()
	{
		// A card with no count badge always reports unchecked, and setEnabled is ignored.
		return countBadge != null ? countBadge.isChecked() : false;
	}

	@Override
	public BaseStats getSelectedItem()
	{
		return game;
	}

	@Override
	protected void onDetach()
	{
		if (titleLabel != null)
			titleLabel.dispose();

		if (levelLabel != null)
			levelLabel.dispose();

		if (content != null)
			content.dispose();
	}
}
