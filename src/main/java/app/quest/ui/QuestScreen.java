/*
 * Builds a quest dialog from a Guide: a title on the left, a content column on the right, a reward
 * row on top, and a close button that plays a sound and calls the close listener. setData hands
 * the same Guide to each panel, and each panel builds its labels and choice cards from it. The
 * content column stacks a consign line, a progress text with optional item links, and one or two
 * lists of reward cards. Tapping a card opens an item info screen through GameMain. setAnswerable
 * must come before setData for a default bonus choice to be picked, and getSelectedIndex reports
 * that choice's position or -1.
 */
package app.quest.ui;

import app.model.Guide;
import app.model.Session;

import game.stats.BaseStats;

import app.data2.PropTable;

import app.ui.ItemPanel;
import app.ui.FrameButton;
import app.ui.dialog.card.LevelCard;
import app.ui.widget.button.ButtonBase;

import app.digits.NumberLabelC;

import app.ui3.ListItem;

import app.ui.listener3.Callback;

import app.battle6.Fonts;
import app.battle6.TextLabel;

import protocol.command.BytePairCommand27;
import protocol.command.IntByteIntCommand7;

import game.ui.panel.ItemInfoScreen;

import game.effect.RectFlashEffect;

import app.sprite.ContainerSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;

import app.audio.SoundEffects;

import app.game4.GameMain;

import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

import java.util.Vector;

public class QuestScreen extends ItemPanel {

	/**
	 * Field initializers run after super(480) returns, so these panels size themselves from
	 * whatever width the superclass constructor set.
	 */
	private TitlePanel messagePanel = new TitlePanel();

	private ContentPanel contentPanel = new ContentPanel();

	private RewardList rewardPanel = new RewardList();

	private Callback closeListener;

	public QuestScreen() {
		super(480);
		setLeftPanel(messagePanel);
		setRightPanel(contentPanel);
		setTopPanel(rewardPanel);
		addItem(new CloseButton());
	}

	public void setData(Guide data) {
		// Each panel replaces its labels on every call, but RewardList appends new entries each
		// time.
		messagePanel.setData(data);
		contentPanel.setData(data);
		rewardPanel.setReward(data);
	}

	/**
	 * Turns the bonus list into a single pick with a flashing marker. This must come before
	 * setData, because setChoices preselects the first bonus card only when multi-select is
	 * already on.
	 */
	public void setAnswerable(boolean multi) {
		contentPanel.setChoicesEnabled(multi);
	}

	public void setCloseListener(Callback close) {
		this.closeListener = close;
	}

	private void notifyClose() {
		if (closeListener != null) {
			closeListener.onAction();
		}
	}

	public void setBackground(ButtonBase btn) {
		addItem(btn);
	}

	/**
	 * Gives the position of the picked card within the bonus list, or -1 when no card is picked.
	 */
	public int getSelectedIndex() {
		return contentPanel.getSelectedIndex();
	}

	private class TitlePanel extends Sprite {

		private TextLabel titleText;
		private ImageLayer titleStrip;

		public TitlePanel() {
			titleStrip = new ImageLayer(loadImage("title_quest.png", 5));
			setRect(posX, posY, titleStrip.getWidth(), titleStrip.getHeight(), alignment);
		}

		public void setData(Guide data) {
			// Created on each setData call; until then draw skips it and shows only the title
			// image.
			titleText = new TextLabel(Font.createFont(0, 3, 28), data.getSubtitle());
			titleText.setBaseColor(16777215);
		}

		@Override
		public void draw(Graphics g) {
			titleStrip.place(getLeft(), getPosY(), 6);
			titleStrip.draw(g);
			if (titleText != null) {
				// The subtitle sits 16 pixels to the right of the title image, at the same y.
				titleText.place(titleStrip.getRight() + 16, getPosY(), 6);
				titleText.draw(g);
			}
		}
	}

	private class ContentPanel extends Sprite {

		private ConsignPanel consignPanel;
		private ContextPanel contextPanel;
		private ChoiceList choicePanel;

		public ContentPanel() {
			// The size is set before the child panels are made, because each of them sizes itself
			// from ContentPanel.this.getWidth().
			setRect(posX, posY, QuestScreen.this.getWidth() - 64, 312, alignment);
			consignPanel = new ConsignPanel();
			contextPanel = new ContextPanel();
			choicePanel = new ChoiceList();
		}

		public int getSelectedIndex() {
			return choicePanel.indexOfSelected();
		}

		public void setData(Guide data) {
			consignPanel.setData(data);
			contextPanel.setData(data);
			choicePanel.setChoices(data);
		}

		public void setChoicesEnabled(boolean multi) {
			choicePanel.setMultiSelect(multi);
		}

		@Override
		public void draw(Graphics g) {
			consignPanel.place(getLeft(), getTop(), 20);
			consignPanel.draw(g);
			// Each part goes below the previous part's bottom with an 8-pixel gap, so their
			// heights alone decide the layout of the column.
			contextPanel.place(consignPanel.getLeft(), consignPanel.getBottom() + 8, 20);
			contextPanel.draw(g);
			choicePanel.place(contextPanel.getLeft(), contextPanel.getBottom() + 8, 20);
			choicePanel.draw(g);
		}

		@Override
		public void press(int x, int y) {
			// The card lists get a press only inside their bounds, while the progress text always
			// gets it so its links can react.
			if (choicePanel.isInside(x, y)) {
				choicePanel.press(x, y);
			}
			contextPanel.press(x, y);
		}

		@Override
		public void release(int x, int y) {
			choicePanel.release(x, y);
			contextPanel.release(x, y);
		}

		@Override
		public void onReleased(int x, int y) {
			choicePanel.onReleased(x, y);
			contextPanel.onReleased(x, y);
		}

		private class ChoiceList extends Sprite {

			private ImageLayer stripLeft;
			private ImageLayer stripMiddle;
			private ImageLayer stripRight;
			private ImageLayer rewardIcon;
			private ContainerSprite choices;
			private ContainerSprite bonusChoices;
			private ChoiceItem selectedItem;
			private ChoiceItem lastChosen;
			private RectFlashEffect selectionIcon;
			/**
			 * Sent as the byte in the info request: 2 for a card from the first list and 1 for a
			 * card from the bonus list.
			 */
			private byte selectionState;
			private boolean multiSelect;
			private Guide data;
			/**
			 * Fixed width of every card slot; list widths start as multiples of it before they are
			 * capped.
			 */
			private int itemWidth = 96;

			public ChoiceList() {
				setRect(posX, posY, ContentPanel.this.getWidth(), 144, alignment);
				stripLeft = new ImageLayer(loadImage("name_strip.png", 5));
				stripRight = new ImageLayer(loadImage("name_strip.png", 5));
				stripMiddle = new ImageLayer(loadImage("word_propreward.png", 7));
			}

			@Override
			public void press(int x, int y) {
				if (choices != null && choices.isInside(x, y)) {
					choices.press(x, y);
					ChoiceItem item = (ChoiceItem) choices.childAt(x, y);
					if (item != null) {
						item.setPressed(true);
						selectedItem = item;
						selectionState = 2;
					}
				}
				if (bonusChoices != null && bonusChoices.isInside(x, y)) {
					bonusChoices.press(x, y);
					ChoiceItem item = (ChoiceItem) bonusChoices.childAt(x, y);
					if (item != null) {
						item.setPressed(true);
						selectedItem = item;
						// In multi-select only one bonus card stays checked: pressing a different
						// card unchecks the previous one and makes the pressed card the current
						// pick.
						if (multiSelect) {
							if (lastChosen != null) {
								if (selectedItem != lastChosen) {
									lastChosen.setChecked(false);
								}
							}
							lastChosen = item;
						}
						selectionState = 1;
					}
				}
			}

			public void setChoices(Guide data) {
				this.data = data;
				// With both lists present, each list is capped at half the panel width minus 8;
				// with one list, the cap is the panel width minus 8. For example, on a 400-pixel
				// panel three cards need 288, which is cut to 192 when both lists exist and kept
				// when only one does.
				int choiceWidth = -1;
				if (data.primaryItems != null && data.primaryItems.length > 0) {
					int pad = getWidth() - 8;
					if (data.secondaryItems != null && data.secondaryItems.length > 0) {
						rewardIcon = new ImageLayer(loadImage("word_choosereward.png", 7));
						if ((choiceWidth = itemWidth * data.primaryItems.length) > (getWidth() >> 1) - 8) {
							choiceWidth = (getWidth() >> 1) - 8;
						}
					} else if (pad <= (choiceWidth = itemWidth * data.primaryItems.length)) {
						choiceWidth = pad;
					}
					// Built only when the Guide has primary items, so choices stays null otherwise
					// and every use of it checks for that.
					choices = new ContainerSprite(choiceWidth, 112);
					for (int i = 0; i < data.primaryItems.length; i++) {
						LevelCard card = new LevelCard();
						ChoiceItem item = new ChoiceItem(card);
						card.bind(data.primaryItems[i]);
						choices.addChild(item);
					}
				}
				if (data.secondaryItems != null && data.secondaryItems.length > 0) {
					rewardIcon = new ImageLayer(loadImage("word_choosereward.png", 7));
					int pad = getWidth() - 8;
					if (data.primaryItems != null && data.primaryItems.length > 0) {
						if ((choiceWidth = itemWidth * data.secondaryItems.length) > (getWidth() >> 1) - 8) {
							choiceWidth = (getWidth() >> 1) - 8;
						}
					} else if (pad <= (choiceWidth = itemWidth * data.secondaryItems.length)) {
						choiceWidth = pad;
					}
					bonusChoices = new ContainerSprite(choiceWidth, 112);
					for (int i = 0; i < data.secondaryItems.length; i++) {
						LevelCard card = new LevelCard();
						ChoiceItem item = new ChoiceItem(card);
						card.bind(data.secondaryItems[i]);
						bonusChoices.addChild(item);
					}
					if (multiSelect) {
						// The default pick is the first bonus card, left unchecked, so the first
						// release on an enabled card checks the pick instead of opening info.
						lastChosen = (ChoiceItem) bonusChoices.getFirst();
						selectedItem = lastChosen;
					}
				}
			}

			@Override
			public void draw(Graphics g) {
				// When a bonus list exists, it takes the left edge and the primary list starts at
				// getPosX(). Without one, the primary header and list take the left edge.
				if (bonusChoices != null) {
					stripRight.place(getLeft(), getTop(), 20);
					stripRight.draw(g);
					rewardIcon.place(stripRight.getLeft() + 16, stripRight.getPosY(), 6);
					rewardIcon.draw(g);
					bonusChoices.place(stripRight.getLeft(), stripRight.getBottom() + 8, 20);
					bonusChoices.draw(g);
					if (choices != null) {
						stripLeft.place(getPosX(), getTop(), 20);
						stripLeft.draw(g);
						stripMiddle.place(stripLeft.getLeft() + 16, stripLeft.getPosY(), 6);
						stripMiddle.draw(g);
						choices.place(stripLeft.getLeft(), stripLeft.getBottom() + 8, 20);
						choices.draw(g);
					}
				} else {
					stripLeft.place(getLeft(), getTop(), 20);
					stripLeft.draw(g);
					stripMiddle.place(stripLeft.getLeft() + 16, stripLeft.getPosY(), 6);
					stripMiddle.draw(g);
					if (choices != null) {
						choices.place(stripLeft.getLeft(), stripLeft.getBottom() + 8, 20);
						choices.draw(g);
					}
				}
				if (selectionIcon != null && lastChosen != null) {
					// The marker's offset from the card's position depends on whether the card is
					// enabled: 2,1 pixels when enabled and 1,0 otherwise.
					if (lastChosen.isEnabled()) {
						selectionIcon.place(lastChosen.getPosX() + 2, lastChosen.getPosY() + 1, 3);
					} else {
						selectionIcon.place(lastChosen.getPosX() + 1, lastChosen.getPosY(), 3);
					}
					selectionIcon.draw(g);
				}
			}

			public void setMultiSelect(boolean multi) {
				multiSelect = multi;
				if (multi) {
					// Disposes any earlier marker, so repeated calls keep a single effect.
					if (selectionIcon != null) {
						selectionIcon.dispose();
						selectionIcon = null;
					}
					selectionIcon = new RectFlashEffect(90, 120);
				}
			}

			@Override
			public void release(int x, int y) {
				if (choices != null) {
					choices.release(x, y);
				}
				if (bonusChoices != null) {
					bonusChoices.release(x, y);
				}
				// Info opens only when the release lands on the same enabled card that got the
				// press. Without a pick it opens at once. With a pick, the first release marks the
				// pick checked and later releases open info, so in multi-select one tap chooses a
				// card and a second tap inspects it.
				if (selectedItem != null) {
					if (selectedItem.isEnabled() && selectedItem.isInside(x, y)) {
						SoundEffects.playSound((byte) 4, 1);
						if (data != null) {
							if (lastChosen != null) {
								if (lastChosen.isChecked()) {
									ItemInfoScreen infoPanel = new ItemInfoScreen(
											new IntByteIntCommand7(data.getTotal(), selectionState, selectedItem.data.getSelectedItem().getMp()));
									infoPanel.setLayout(selectedItem.data.getRight() - 48, selectedItem.data.getTop() + 48, 36);
									GameMain.pushScreen(infoPanel);
								}
								lastChosen.setChecked(true);
							} else {
								ItemInfoScreen infoPanel = new ItemInfoScreen(
										new IntByteIntCommand7(data.getTotal(), selectionState, selectedItem.data.getSelectedItem().getMp()));
								infoPanel.setLayout(selectedItem.data.getRight() - 48, selectedItem.data.getTop() + 48, 36);
								GameMain.pushScreen(infoPanel);
							}
						}
					}
					// The pressed look is cleared even when the release falls outside the card.
					selectedItem.setPressed(false);
				}
			}

			@Override
			public void onReleased(int x, int y) {
				if (choices != null) {
					choices.onReleased(x, y);
				}
				if (bonusChoices != null) {
					bonusChoices.onReleased(x, y);
				}
			}

			/**
			 * A list cell around a LevelCard: pressing, enabling and drawing go to the card, and
			 * the checked flag for the multi-select pick is kept here.
			 */
			private class ChoiceItem extends ListItem {

				private boolean checked;
				public LevelCard data;

				public ChoiceItem(LevelCard data) {
					this.data = data;
					setRect(posX, posY, itemWidth, data.getHeight(), alignment);
				}

				@Override
				public void draw(Graphics g) {
					data.place(getPosX(), getPosY(), 3);
					data.draw(g);
				}

				@Override
				public void setPressed(boolean selected) {
					data.setPressed(selected);
				}

				public void setChecked(boolean checked) {
					this.checked = checked;
				}

				@Override
				protected void onDetach() {
					// Disposes the wrapped card when the cell leaves its container.
					if (data != null) {
						data.dispose();
					}
				}

				public boolean isChecked() {
					return checked;
				}

				@Override
				public boolean isEnabled() {
					return data.isEnabled();
				}
			}

			public int indexOfSelected() {
				if (lastChosen != null) {
					// lastChosen only ever comes from bonusChoices, so the list is non-null here;
					// while isSettled() returns true, the pick is reported as -1.
					if (!bonusChoices.isSettled()) {
						int c = bonusChoices.getCount();
						for (int i = 0; i < c; i++) {
							ChoiceItem p = (ChoiceItem) bonusChoices.getChild(i);
							if (p == lastChosen) {
								return i;
							}
						}
					}
				}
				return -1;
			}
		}

		private class ContextPanel extends Sprite {

			private ImageLayer headerStrip;
			private ImageLayer bodyStripTop;
			private ImageLayer bodyStripMiddle;
			private ImageLayer bodyStripBottom;
			private TextLabel headerText;
			private TextLabel bodyText;

			public ContextPanel() {
				setRect(posX, posY, ContentPanel.this.getWidth(), 120, alignment);
				headerStrip = new ImageLayer(loadImage("word_context.png", 7));
				bodyStripTop = new ImageLayer(loadImage("line9.png", 5));
				bodyStripMiddle = new ImageLayer(loadImage("line9.png", 5));
				bodyStripBottom = new ImageLayer(loadImage("line9.png", 5));
			}

			public void setData(Guide data) {
				// The header and body wrap to the width of the line strip minus 32 pixels.
				headerText = new TextLabel(Fonts.fontSize18, data.getAuthor(), bodyStripTop.getWidth() - 32, 19);
				headerText.setBaseColor(16777215);
				StringBuffer buf = new StringBuffer();
				// Progress entries are joined with 、, so records A at 1/3 and B at 0/2 give "A
				// 1/3、B 0/2". Kind 4 leaves the body empty, and flag 4 writes each entry as
				// √token# elapsed/total.
				if (data.getKind() != 4) {
					for (int i = 0; i < data.records.size(); i++) {
						Session rec = (Session) data.records.elementAt(i);
						if (data.getFlags() == 4) {
							buf.append("√" + rec.getToken() + "# " + rec.getElapsed() + "/" + rec.getTotal());
						} else {
							buf.append(rec.getToken() + " " + rec.getElapsed() + "/" + rec.getTotal());
						}
						if (i < data.records.size() - 1) {
							buf.append("、");
						}
					}
				}
				bodyText = new TextLabel(Fonts.fontSize18, buf.toString(), bodyStripTop.getWidth() - 32, 19);
				bodyText.setBaseColor(16776960);
				// With flag 4, each token that PropTable knows becomes a link that opens an item
				// info screen built from that item's stats.
				if (data.getFlags() == 4) {
					for (int i = 0; i < data.records.size(); i++) {
						Session rec = (Session) data.records.elementAt(i);
						final BaseStats stats = PropTable.getInstance().getByName(rec.getToken());
						if (stats != null) {
							// stats is final so each anonymous callback keeps the stats of its own
							// record.
							bodyText.setLinkHandler(rec.getToken(), new Callback() {
								@Override
								public void onAction() {
									GameMain.pushScreen(new ItemInfoScreen(new BytePairCommand27(stats.getSex(), stats.getHp())));
								}
							});
						}
					}
				}
			}

			@Override
			public void draw(Graphics g) {
				headerStrip.place(getLeft() + 24, getTop() + 8, 17);
				headerStrip.draw(g);
				// The three line images are stacked a third of the panel height apart; with the
				// 120-pixel height, each step is 40 pixels.
				int stripHeight = getHeight() / 3;
				bodyStripTop.place(headerStrip.getRight() + 16, headerStrip.getBottom() + 4, 36);
				bodyStripTop.draw(g);
				bodyStripMiddle.place(bodyStripTop.getLeft(), bodyStripTop.getTop() + stripHeight, 36);
				bodyStripMiddle.draw(g);
				bodyStripBottom.place(bodyStripMiddle.getLeft(), bodyStripMiddle.getTop() + stripHeight, 36);
				bodyStripBottom.draw(g);
				if (headerText != null) {
					headerText.place(bodyStripTop.getLeft() + 16, headerStrip.getPosY() - 10, 20);
					headerText.draw(g);
					bodyText.place(headerText.getLeft(), headerText.getBottom(), 20);
					bodyText.draw(g);
				}
			}

			@Override
			public void press(int x, int y) {
				bodyText.press(x, y);
			}

			@Override
			public void release(int x, int y) {
				bodyText.release(x, y);
			}

			@Override
			public void onReleased(int x, int y) {
				bodyText.onReleased(x, y);
			}
		}

		private class ConsignPanel extends Sprite {

			private ImageLayer titleStrip;
			private ImageLayer lineStrip;
			private TextLabel consignText;

			public ConsignPanel() {
				setRect(posX, posY, ContentPanel.this.getWidth(), 28, alignment);
				titleStrip = new ImageLayer(loadImage("word_consign.png", 7));
				lineStrip = new ImageLayer(loadImage("line5.png", 5));
			}

			public void setData(Guide data) {
				// The consign line shows data.getUrl() next to the line image.
				consignText = new TextLabel(Fonts.fontSize18, data.getUrl());
				consignText.setBaseColor(16777215);
			}

			@Override
			public void draw(Graphics g) {
				titleStrip.place(getLeft() + 24, getPosY(), 3);
				titleStrip.draw(g);
				lineStrip.place(titleStrip.getRight() + 16, getBottom(), 36);
				lineStrip.draw(g);
				if (consignText != null) {
					consignText.place(lineStrip.getLeft() + 16, titleStrip.getPosY(), 6);
					consignText.draw(g);
				}
			}
		}
	}

	private class RewardList extends Sprite {

		private Image rewardIcon;
		private Vector entries;

		public RewardList() {
			setRect(posX, posY, 304, 24, alignment);
			rewardIcon = loadImage("word_taskreward.png", 7);
			entries = new Vector();
		}

		@Override
		public void draw(Graphics g) {
			g.drawImageAligned(rewardIcon, getLeft(), getPosY(), 6);
			// The first entry is anchored at the row's right edge and each later entry 8 pixels
			// left of the one before it, so the row grows leftward in the order entries were
			// added.
			for (int i = 0; i < entries.size(); i++) {
				RewardEntry entry = (RewardEntry) entries.elementAt(i);
				if (i > 0) {
					RewardEntry prev = (RewardEntry) entries.elementAt(i - 1);
					entry.place(prev.getLeft() - 8, prev.getPosY(), 10);
				} else {
					entry.place(getRight(), getPosY(), 10);
				}
				entry.draw(g);
			}
		}

		public void setReward(Guide data) {
			// Adds one entry for each positive amount, in the order of the gem, money, experience
			// and prestige icons; an amount of zero or less adds nothing.
			if (data.getCurrentIndex() > 0) {
				entries.addElement(new RewardEntry(loadImage("icon_gem.png", 6), data.getCurrentIndex()));
			}
			if (data.getEndIndex() > 0) {
				entries.addElement(new RewardEntry(loadImage("icon_money.png", 6), data.getEndIndex()));
			}
			if (data.getStartIndex() > 0) {
				entries.addElement(new RewardEntry(loadImage("icon_exp.png", 6), data.getStartIndex()));
			}
			if (data.getSelectedIndex() > 0) {
				entries.addElement(new RewardEntry(loadImage("prestige.png", 9), data.getSelectedIndex()));
			}
		}

		private class RewardEntry extends Sprite {

			private Image entryIcon;
			private NumberLabelC entryText;

			public RewardEntry(Image icon, int value) {
				entryIcon = icon;
				entryText = new NumberLabelC(String.valueOf(value));
				int width = posX;
				int height = posY;
				int iconWidth = icon.getWidth();
				// The width fits the icon, a 4-pixel gap and the number; draw puts the icon at the
				// left and anchors the number at the right edge.
				setRect(width, height, entryText.getWidth() + (iconWidth + 4), 24, alignment);
			}

			@Override
			public void draw(Graphics g) {
				g.drawImageAligned(entryIcon, getLeft(), getPosY(), 6);
				entryText.place(getRight(), getPosY(), 10);
				entryText.draw(g);
			}

			@Override
			protected void onDetach() {
				// Releases the number label when the entry leaves its parent.
				if (entryText != null) {
					entryText.dispose();
				}
			}
		}
	}

	private class CloseButton extends FrameButton {

		@Override
		public Image loadIcon() {
			return loadImage("word_close.png", 7);
		}

		@Override
		public void onClaim() {
			SoundEffects.playSound((byte) 3, 1);
			notifyClose();
		}
	}
}
