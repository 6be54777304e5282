/*
 * Shows a scrollable list of cards under a title strip with three column headings, and routes
 * touch input to that list. The panel draws its own frame images and headings. When
 * cardRow.getScrollOffset() is false, it places the inner CardRow below the title and draws it
 * with a scroll bar fitted to the row's offset and content height. Press, release and onReleased
 * go to CardRow, which tracks the pressed card and opens a PlayerInfoDialog for it on release.
 * reset disposes the row and resets the scroll bar, and onDetach disposes the layers, the row and
 * the bar.
 */
package game.lottery;

import app.audio.SoundEffects;
import app.game2.TimedBar;
import app.game4.GameMain;
import app.model.Channel;
import app.sprite.ImageLayer;
import app.sprite.ListSprite;
import app.sprite.Sprite;
import game.ui.panel2.PlayerInfoDialog;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BattlePanel extends Sprite {

	private Image frame;
	private ImageLayer titleFrame;
	private ImageLayer skillWord;
	private ImageLayer levelWord;
	private ImageLayer expendWord;
	private CardRow cardRow;
	private TimedBar scrollBar;
	
	public BattlePanel() {
		// The panel has a fixed size of 344 by 312, and the row below takes the full width and the
		// height left under the title frame, so titleFrame must be built before cardRow.
		setRect(posX, posY, 344, 312, alignment);
		frame = loadImage("j_frame3.png", 5);
		titleFrame = new ImageLayer(loadImage("title_frame1.png", 5));
		skillWord = new ImageLayer(loadImage("j_word_specialskill.png", 7));
		levelWord = new ImageLayer(loadImage("j_word_level.png", 7));
		expendWord = new ImageLayer(loadImage("j_word_expend.png", 7));		
		cardRow = new CardRow(getWidth(), getHeight() - titleFrame.getHeight());
		// The scroll bar's track is 48 pixels shorter than the row it tracks.
		scrollBar = new TimedBar(cardRow.getHeight() - 48);
	}

	@Override
	public void press(int x, int y) {
		// Presses outside the card list are dropped here, while release and onReleased are
		// forwarded without a bounds check.
		if (cardRow.isInside(x, y)) {
			cardRow.press(x, y);
		}
	}
	
	public void addCard(Channel channel) {
		// Each channel becomes one CardView, which is handed to the row.
		cardRow.draw(new CardView(channel));
	}

	@Override
	public void draw(Graphics g) {
		// Three copies of the frame are stacked below the title, the first one frame height down
		// and each two frame heights apart; with a 40-pixel frame and title height T they start at
		// top+T+40, top+T+120 and top+T+200.
		for (int i = 0; i < 3; i++) {
			g.drawImageAligned(frame, getPosX(), getTop() + titleFrame.getHeight() + frame.getHeight()
					+ (frame.getHeight() << 1) * i, Graphics.TOP | Graphics.HCENTER);
		}
		titleFrame.place(getPosX(), getTop(), Graphics.TOP | Graphics.HCENTER);
		titleFrame.draw(g);
		// The headings sit at 96, 192 and 280 pixels from the left edge, the same offsets CardView
		// uses for its name, type and cost, so the headings line up with the card columns.
		skillWord.place(getLeft() + 96, titleFrame.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		skillWord.draw(g);
		levelWord.place(getLeft() + 192, titleFrame.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		levelWord.draw(g);
		expendWord.place(getLeft() + 280, titleFrame.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
		expendWord.draw(g);
		if (!cardRow.getScrollOffset()) {
			cardRow.place(getPosX(), getTop() + titleFrame.getHeight(), Graphics.TOP | Graphics.HCENTER);
			cardRow.draw(g);
			// The bar sits 16 pixels inside the row's right edge and is fitted from the row's top,
			// its first item's top, its offset, its visible height and its total content height.
			scrollBar.place(cardRow.getRight() - 16, cardRow.getPosY(), Graphics.VCENTER | Graphics.RIGHT);
			scrollBar.adjust(cardRow.getTop(), cardRow.getHeadItem().getTop(),
					cardRow.getOffset(), cardRow.getHeight(), cardRow.getContentHeight());
			scrollBar.draw(g);
		}
	}

	@Override
	public void release(int x, int y) {
		cardRow.release(x, y);
	}

	@Override
	public void onReleased(int x, int y) {
		cardRow.onReleased(x, y);
		// The bar's timer is started only while the row reports that it is scrolling.
		if (cardRow.isScrolling()) {
			scrollBar.start();
		}
	}

	public void reset() {
		cardRow.dispose();
		scrollBar.reset();
	}

	@Override
	public void onDetach() {
		if (titleFrame != null) {
			titleFrame.dispose();
		}
		if (titleFrame != null) {
			skillWord.dispose();
		}
		if (levelWord != null) {
			levelWord.dispose();
		}
		if (expendWord != null) {
			expendWord.dispose();
		}
		if (cardRow != null) {
			cardRow.dispose();
		}
		if (scrollBar != null) {
			scrollBar.dispose();
		}
	}
	
	/**
	 * A list of CardView items that marks the pressed card, opens that card's player dialog on a
	 * tap release, and draws its own TimedBar 4 pixels past its right edge.
	 */
	private class CardRow extends ListSprite {

		private CardView selected;
		private TimedBar layout;
		
		public CardRow(int width, int height) {
			super(width, height);
			layout = new TimedBar(getHeight());
		}
		@Override
		public void press(int x, int y) {
			super.press(x, y);
			// A card is picked only when isScrolling() is true; the hit item is marked pressed and
			// kept in selected until it is released.
			if (isScrolling()) {
				CardView card = (CardView) setCount(x, y);
				if (card != null) {
					card.setPressed(true);
					selected = card;
				}
			}
		}
		
		@Override
		public void draw(Graphics g) {
			super.draw(g);
			if (!getScrollOffset()) {
				layout.place(getRight() + 4, getPosY(), Graphics.VCENTER | Graphics.LEFT);
				layout.adjust(getTop(), getHeadItem().getTop(), getOffset(), getHeight(), getContentHeight());
				layout.draw(g);
			}
		}
		
		@Override
		public void release(int x, int y) {
			super.release(x, y);
			// When setHGap(y) is false and a card was pressed, a release inside an enabled card
			// plays sound 4 and, if the card has data, pushes a PlayerInfoDialog; the card's
			// pressed look is cleared either way.
			if ((!setHGap(y))&& (selected != null)) {
				if (selected.isEnabled() && selected.isInside(x, y)) {
					SoundEffects.playSound((byte) 4, 1);
					if (selected.getData() != null) {
						GameMain.pushScreen(new PlayerInfoDialog(selected.getData()));
					}
				}
				selected.setPressed(false);
			}			
		}
		
		@Override
		public void onReleased(int x, int y) {
			super.onReleased(x, y);
			// When setHGap(y) is true, release skips the selected card, so its pressed look is
			// cleared here instead.
			if (setHGap(y)) {
				if (selected != null) {
					selected.setPressed(false);
				}
			}
			if (isScrolling()) {
				layout.start();
			}
		}
		
	}
	
}
