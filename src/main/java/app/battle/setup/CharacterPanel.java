/*
 * Draws a unit panel as three layers anchored at the same point: a frame image, a level number,
 * and an inner card that shows a portrait, a name, a rank badge and, for boss units, an extra
 * badge. The card is an inner class, so it reads and writes the panel's unit and frame fields, and
 * both draw from the unit stored through the card's setPortrait. A card shows its portrait, name
 * and rank only after setFace has given it a face. Detaching the card disposes the panel's frame
 * as well as the card's own images.
 */
package app.battle.setup;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import app.data.RoleData;
import app.digits.SignedDigits;
import app.level.Level6Badge;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.widget.AnimatedFace;
import javax.graphics.Graphics;

public class CharacterPanel extends Sprite {
	private RoleData unit;
	private ImageLayer frame;
	private SignedDigits level;
	private CardView card;
	
	/**
	 * The panel takes its size from the frame, so the frame must already be loaded. The level is
	 * shown as a digit string built from the int, so 7 becomes "7".
	 */
	public CharacterPanel(ImageLayer frame, int x, int y, int alignment, int level) {
		setRect(x, y, frame.getWidth(), frame.getHeight(), alignment);
		this.frame = frame;
		this.level = new SignedDigits("" + level);
		this.card = new CardView();
	}
	
	/**
	 * Passing null hides the card, because draw skips a null card.
	 */
	public void setCard(CardView c) {
		card = c;
	}

	@Override
	public void draw(Graphics g) {
		// Frame, level and card share one anchor and are drawn in this order, so later layers
		// paint over earlier ones.
		frame.place(getPosX(), getPosY(), 3);
		frame.draw(g);
		level.place(getPosX(), getPosY(), 3);
		level.draw(g);
		if(card != null) {
			card.place(getPosX(), getPosY(), 3);
			card.draw(g);
		}
	}

	public CardView getCard() {
		return card;
	}

	// Card showing a unit's portrait, name and count
	public class CardView extends Sprite {
		
		private AnimatedFace portrait;
		private ImageLayer mercenaryBadge;
		private ImageLayer headFrame;
		private ImageLayer nameBar;
		private TextLabel nameText;
		private Level6Badge countText;
		
		public CardView() {
			headFrame = new ImageLayer(loadImage("headframe.png", 12));
			nameBar = new ImageLayer(loadImage("name_bar.png", 5));
			nameText = new TextLabel(Fonts.fontSize14, " ");
			nameText.setStyle(1);
			nameText.setColors(0xFFFFFF, 0x000000);
			countText = new Level6Badge();
			// The card copies the outer frame's size, which works because the panel constructor
			// assigns frame before it builds the default card.
			setRect(posX, posY, CharacterPanel.this.frame.getWidth(), CharacterPanel.this.frame.getHeight(), alignment);
		}
		
		public void setPortrait(RoleData unit) {
			// Stores the unit on the enclosing panel, not on the card, so every card of one panel
			// shares it.
			CharacterPanel.this.unit = unit;
		}
	
		public void setFace(AnimatedFace face) {
			this.portrait = face;
		}

		public void draw(Graphics g) {
			if(portrait != null) {
				headFrame.place(getPosX(), getPosY(), 3);
				headFrame.draw(g);
				// The portrait sits 14 pixels above the head frame's anchor and the name bar 18
				// pixels above its bottom edge, so both follow the head frame when the card moves.
				portrait.place(headFrame.getPosX(), headFrame.getPosY() - 14, 3);
				portrait.draw(g);
				nameBar.place(headFrame.getPosX(), headFrame.getBottom() - 18, 33);
				nameBar.draw(g);
				nameText.setText(unit.getCharacterName());
				nameText.place(nameBar.getPosX(), nameBar.getPosY(), 3);
				nameText.draw(g);
				// The rank badge is drawn only for a rank above zero, so a rank of 0 leaves it
				// hidden.
				if(unit != null && unit.getRank() > 0) {
					countText.setText(String.valueOf(unit.getRank()));
					countText.place(portrait.getLeft() + 6, portrait.getTop(), 17);
					countText.draw(g);
				}
			}
			
			if(unit != null && unit.isBoss()) {
				// The boss badge image is loaded once, on the first draw of a boss unit, and
				// reused after that. It is placed 3 pixels below the rank badge's bottom edge.
				if(mercenaryBadge == null) {
					mercenaryBadge = new ImageLayer(loadImage("word_mercenary.png", 7));
				}
				mercenaryBadge.place(frame.getRight() - 3, countText.getBottom() + 3, 36);
				mercenaryBadge.draw(g);
			}
		}
		
		public RoleData getUnit() {
			return unit;
		}
		
		/**
		 * Frees the enclosing panel's frame together with the card's images, so the panel's frame
		 * is gone after this call as well.
		 */
		public void onDetach() {
			if(CharacterPanel.this.frame != null)
				CharacterPanel.this.frame.dispose();
			if(portrait != null)
				portrait.dispose();
			if(nameBar != null)
				nameBar.dispose();
			if(mercenaryBadge != null)
				mercenaryBadge.dispose();
		}
	}
}
