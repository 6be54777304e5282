/*
 * Shows a paged window of item cards under a header row for one stats object, plus a close button;
 * subclasses decide what selecting an item and closing do. ItemGrid keeps the current page index
 * and rebuilds its ItemCard list from the item array whenever the page changes. A press only marks
 * a card. The matching release on that card plays a sound, starts a star effect on it and passes
 * its item to onSelect. The shared cellImage must exist before any card is built.
 */
package app.ui;

import app.proto.RoleShadowSprite;
import app.audio.SoundEffects;
import game.effect.ColorCycler;
import game.effect.ReincarnationLight;
import app.effects2.StarField;
import app.engine.GameCanvas;
import app.ui3.ListItem;
import app.data2.ColorUtil;
import app.model.BaseConfig;
import game.stats.BaseStats;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import game.lottery.ProgressBar;
import ui.panel.AnimationList;
import app.ui.menu2.Stepper;
import app.ui.frame.NinePatch;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

/**
 * 物品选择窗口。<br>
 */
public abstract class ItemListWindow extends ItemPanel {

	/**
	 * Number of items per page, not on-screen columns: the grid draws cards two across, so a full
	 * page is three rows.
	 */
	private final byte gridColumns = 6;

	/** 物品格子 */
	private Image cellImage;

	public ItemListWindow(BaseStats stats,
			BaseConfig[] items) {
		super(800, GameCanvas.screenHeight - 32);

		// Built before the panels below, because ItemGrid's constructor creates ItemCards that
		// take their height from this image.
		this.cellImage = new NinePatch(
				ImageLoader.acquireImage("r.png", 5), 89, 112)
				.getImage();

		super.setTopPanel(new ItemInfoRow(stats));
		super.setBackground(loadImage("rect13.png", 5));
		super.setRightPanel(new ItemGrid(items));
		super.addItem(new CloseButton());
	}

	/**
	 * 选择物品时，执行的操作。<br>
	 * 
	 * @param item
	 */
	public abstract void onSelect(BaseConfig item);

	/**
	 * 关闭窗口执行的操作。<br>
	 * 
	 */
	public abstract void onClose();

	/** 关闭按钮 */
	private class CloseButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage("word_close.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			onClose();
		}

	}

	/** 物品面板 */
	private class ItemCard extends ListItem {

		/** 物品 */
		public BaseConfig item;

		private ImageLayer icon;

		private RoleShadowSprite stats;

		private TextLabel description;

		private ProgressBar[] statBars;

		/** 特效 */
		private Vector effects;

		/**
		 * The card is as tall as the cell image. ItemGrid passes a width of 360 against a column
		 * step of 384, which leaves 24 pixels between neighbouring cards.
		 */
		public ItemCard(BaseConfig item, int width) {
			super.setRect(
					posX,
					posY,
					width,
					cellImage.getHeight(),
					alignment);

			this.item = item;

			icon = new ImageLayer(cellImage);

			stats = new RoleShadowSprite(
					this.item.getClothId(),
					this.item.getHairId(),
					this.item.getWeaponId());

			description = new TextLabel(
					Fonts.fontSize18, this.item.getName());

			description.setBaseColor(0xffffff);

			statBars = new ProgressBar[3];
			statBars[0] = new ProgressBar(
					loadImage(
							"status_lv.png",
							5),
					loadImage(
							"status_level_strip.png",
							5));

			statBars[1] = new ProgressBar(
					loadImage(
							"status_hp.png",
							5),
					loadImage(
							"status_hp_strip.png",
							5));

			statBars[2] = new ProgressBar(
					loadImage(
							"status_mp.png",
							5),
					loadImage(
							"status_mp_strip.png",
							5));

			effects = new Vector();

		}

		@Override
		public void draw(Graphics g) {
			// When getNormalImage is true, the icon moves 2 pixels right and down. Everything else
			// in the card is placed relative to the icon, so it moves with it.
			if (getNormalImage()) {
				icon.place(
						getLeft() + 2,
						getTop() + 2,
						20);
			} else {
				icon.place(
						getLeft(),
						getTop(),
						20);
			}

			icon.draw(g);

			stats.place(
					icon.getPosX(),
					icon.getPosY(),
					3);

			stats
					.draw(g);

			description.place(
					icon.getPosX(),
					icon.getBottom() - 8,
					33);

			description.draw(g);

			// Bars are stacked 32 pixels apart to the right of the icon, starting 32 pixels above
			// it: with the icon at y=100 they land at 68, 100 and 132.
			for (int i = 0; i < statBars.length; i++) {
				statBars[i].place(
						icon.getRight() + 24,
						icon.getPosY() - 32 + i * 32,
						6);

				statBars[i].draw(g);
			}

			Enumeration ens = effects.elements();
			while (ens.hasMoreElements()) {
				StarField sprite = (StarField) ens
						.nextElement();
				sprite.place(
						icon.getPosX(),
						icon.getPosY(),
						3);
				sprite.draw(g);

				if (sprite.isFinished()) {
					effects.remove(sprite);
				}
			}

			// Values are read after drawing, so each frame shows the numbers read during the
			// previous one, and the first draw shows the bars as constructed.
			this.refreshBars();

		}

		/**
		 * Fills the level bar from getLineCount and the other two bars from current and maximum
		 * pairs; a null item leaves all three unchanged.
		 */
		public void refreshBars() {
			if (item != null) {
				statBars[0].setFull(item
						.getLineCount());

				statBars[1].setProgress(
						item.getCodecLevel(),
						item.getPortNumber());

				statBars[2].setProgress(
						item.getPollInterval(),
						item.getRetryInterval());
			}
		}

		public void addEffect() {
			StarField effect = new StarField(10, icon.getWidth(), icon
					.getHeight());

			effect.start();
			effects.addElement(effect);
		}
	}

	/** 物品框 */
	private class ItemGrid extends Sprite {

		/** 基础物品 */
		private BaseConfig[] items;

		private Vector cards;

		private Stepper pager;

		/** 页面 */
		private int pageIndex;

		public ItemGrid(BaseConfig[] items) {
			super.setRect(
					posX,
					posY,
					ItemListWindow.this.
							getWidth() - 32,
					ItemListWindow.this.
							getHeight() - 96,
					alignment);

			this.items = items;

			cards = new Vector();
			// The pager changes pages through previousPage and nextPage and reads the index and
			// page count back from this grid, so it keeps no page state of its own.
			pager = new Stepper(320) {

				@Override
				protected void onDecrement() {
					ItemGrid.this.previousPage();
				}

				@Override
				protected void onIncrement() {
					ItemGrid.this.nextPage();
				}

				@Override
				protected int getCurrentIndex() {
					return ItemGrid.this.pageIndex;
				}

				@Override
				protected int getTotal() {
					// Rounds the page count up: 13 items give 13 % 6 = 1, so 13 / 6 + 1 = 3 pages;
					// 12 items give exactly 2; an empty array gives 0.
					return (
							ItemGrid.this.items.length
									% gridColumns == 0 ? ItemGrid.this.items.length
									/ gridColumns
							: ItemGrid.this.items.length
									/ gridColumns + 1);
				}
			};

			rebuildCards();
		}

		@Override
		public void press(int x, int y) {
			// Only the first card under the point is marked, while the pager sees every press.
			pager.press(x, y);
			for (int i = 0; i < cards.size(); i++) {
				ItemCard card = (ItemCard) cards
						.elementAt(i);

				if (card.isInside(
						x,
						y)) {
					card.setPressed(true);
					break;
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			for (int i = 0; i < cards.size(); i++) {
				ItemCard card = (ItemCard) cards
						.elementAt(i);

				// Even indices go in the left column and odd ones 384 pixels to the right, with
				// each pair one cell height lower: card 5 sits in column 1, row 2.
				card
						.place(
								getLeft() + i % 2
										* 384,
								getTop() + i / 2
										* cellImage.getHeight(),
								20);

				card.draw(g);
			}

			pager.place(
					getPosX(),
					getBottom() - 8,
					33);
			pager.draw(g);
		}

		@Override
		public void release(int x, int y) {

			pager.release(x, y);

			for (int i = 0; i < cards.size(); i++) {
				ItemCard card = (ItemCard) cards
						.elementAt(i);

				// A card fires selection only if getNormalImage holds and it contains the release
				// point. All cards are then unmarked, so a press that ends outside its card
				// selects nothing.
				if (card.getNormalImage()
						&& card.isInside(x, y)) {
					SoundEffects.playSound(
							(byte) 10,
							1);

					card.addEffect();

					onSelect(
							card.item);
				}

				card.setPressed(false);
			}
		}

		@Override
		public void onReleased(int x, int y) {
			pager.onReleased(x, y);
		}

		/**
		 * 创建物品的面板。<br>
		 */
		public void rebuildCards() {
			cards.removeAllElements();

			// Slice of the item array for the current page: with 13 items and pageIndex 2, start
			// is 12 and end is 12 + min(6, 1) = 13, giving one card.
			int start = pageIndex
					* gridColumns;
			int end = start + Math.min(
					gridColumns,
					items.length - pageIndex
							* gridColumns);

			for (int i = start; i < end; i++) {

				ItemCard card = new ItemCard(
						items[i],
						360);

				cards.addElement(card);
			}
		}

		public void previousPage() {
			// Paging does nothing when all items fit on one page. Otherwise page 0 wraps to the
			// last page, (13 - 1) / 6 = 2 for 13 items.
			if (items.length > gridColumns) {
				if (pageIndex > 0) {
					pageIndex--;
				} else {
					pageIndex = (items.length - 1)
							/ gridColumns;
				}
				rebuildCards();
			}
		}

		public void nextPage() {
			if (items.length > gridColumns) {
				// Advances while the next page would start inside the array, and wraps to 0
				// otherwise: with 13 items on page 2, 3 * 6 = 18 is not below 13, so it wraps.
				if ((pageIndex + 1)
						* gridColumns < items.length) {
					pageIndex++;
				} else {
					pageIndex = 0;
				}
				rebuildCards();
			}
		}
	}

	/** 标识行 */
	private class ItemInfoRow extends Sprite {

		/** 基础物品 */
		private BaseStats item;

		private AnimationList image;

		private TextLabel text;

		private ColorCycler starImage;

		private ReincarnationLight badge;

		/** 星级标识 */
		private StarRating icon;

		/**
		 * The row is sized once here, while the label holds a single space, so its width does not
		 * follow the text set later in draw.
		 */
		public ItemInfoRow(BaseStats category) {

			this.item = category;

			this.image = new AnimationList(
					category.getFont());

			this.text = new TextLabel(
					Fonts.fontSize20, " ");

			if (category.getStar() > 0) {
				this.icon = new StarRating(
						ColorUtil.capAtSix(category
								.getStar()));
			}

			this.starImage = new ColorCycler();
			if (ColorUtil.isArtifactEquipped(category)) {
				this.badge = new ReincarnationLight(
						4);
			}

			setRect(
					posX,
					posY,
					image.getWidth()
							+ text.getWidth() + 8,
					text.getHeight(),
					alignment);
		}

		@Override
		public void draw(Graphics g) {
			image.place(getLeft(), getPosY(),
					6);
			image.draw(g);

			if (badge != null) {
				badge.place(
						image.getPosX(),
						image.getBottom() + 16,
						33);

				badge.draw(g);
			}

			if (ColorUtil.isArtifactEquipped(item)) {
				text.setBaseColor(starImage.nextColor());
			}

			StringBuffer buffer = new StringBuffer();
			if (item.getSex() != 7) {
				buffer.append("\u00A4"
						+ ColorUtil.getColorHex(
								item.getSex(), item.getStar())
						+ item.getText());

				buffer.append("\u00A4ffffff x" + item.getMaxExp());

				text.setBaseColor(0xffffff);
			} else {
				buffer.append(item.getText());
				text.setBaseColor(ColorUtil
						.getColorValue(
								item.getSex(), item.getStar()));

			}

			text.setText(buffer.toString());

			text.place(
					image.getRight() + 8,
					getPosY(),
					6);
			text.draw(g);

			if (this.icon != null) {
				icon.place(
						text.getRight() + 16,
						text.getPosY(),
						6);

				icon.draw(g);
			}

		}
	}

}
