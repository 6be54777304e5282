/*
 * A list entry for one equipment slot. After setCharacter it draws a portrait, the name with its
 * star count, a label formatted from two stats, and a StarRating. Otherwise it draws emptyText
 * centred in the frame. When getNormalImage returns true, a flash rectangle is drawn around the
 * frame. clear returns the card to the empty look by dropping the portrait, which draw uses as the
 * filled/empty switch.
 */
package game.lottery;

import app.engine.GameCanvas;
import app.data2.ColorUtil;
import app.ui3.ListItem;
import app.battle6.Fonts;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import app.sprite.StripSprite;
import app.ui.StarRating;
import game.effect.ColorCycler;
import game.effect.RectFlashEffect;
import game.stats.CharacterStats;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class CharacterCard extends ListItem {
	private StripSprite frame;
	private RectFlashEffect highlight;
	private Image portrait;
	private TextLabel nameLabel;
	private TextLabel levelLabel;
	private StarRating hpBar;
	private String emptyText;
	/**
	 * Fixed at construction; EquipSlotPanel finds cards by this value, not by array index.
	 */
	private byte slotType;

	public CharacterCard(String emptyText, byte slotType) {
		this.emptyText = emptyText;
		this.slotType = slotType;
		frame = new StripSprite(loadImage("rect3.png", 5), 256);
		highlight = new RectFlashEffect(frame.getWidth() - 2,
				frame.getHeight() + 6);
		effect = new ColorCycler();
		// The bounds come from the frame image, so hit tests match what draw paints.
		setRect(posX, posY, frame.getWidth(), frame.getHeight(), alignment);
	}

	public void setCharacter(CharacterStats target) {
		character = target;
		portrait = target.getFont();
		StringBuffer sb = new StringBuffer();
		sb.append(target.getText());
		// Zero or fewer stars gives the name alone. With 3 stars the marker string and then "[3]"
		// are appended.
		if (target.getStars() > 0) {
			sb.append("\u00a4c0c0c0");
			sb.append("[" + target.getStars() + "]");
		}
		nameLabel = new TextLabel(Fonts.fontSize18, sb.toString());
		nameLabel
				.setBaseColor(ColorUtil.getColorValue(target.getSex(), target.getStar()));
		levelLabel = new TextLabel(Fonts.fontSize18,
				Interpolator.formatProgress(target.getMagicAttack(),target.getMagicDefense()));
		// 16777215 is 0xFFFFFF, white.
		levelLabel.setBaseColor(16777215);
		hpBar = new StarRating(ColorUtil.capAtSix(target.getStar()));
	}

	@Override
	public void draw(Graphics g) {
		frame.place(getLeft(), getTop(), 20);
		frame.draw(g);
		if (getNormalImage()) {
			highlight.place(frame.getPosX() - 2, frame.getPosY() - 2, 3);
			highlight.draw(g);
		}
		// portrait is non-null only between setCharacter and clear.
		if (portrait != null) {
			g.drawImageAligned(portrait, frame.getLeft() + 32, frame.getPosY() - 4, 3);
			// While this check holds, the name colour advances through ColorCycler every frame and
			// overrides the colour set in setCharacter.
			if (ColorUtil.isArtifactEquipped(character)) {
				nameLabel.setBaseColor(effect.nextColor());
			}
			nameLabel.place(frame.getLeft() + 60, frame.getTop() + 4, 20);
			nameLabel.draw(g);
			levelLabel
					.place(frame.getLeft() + 60, frame.getBottom() - 4, 36);
			levelLabel.draw(g);
			hpBar.place(frame.getRight() - 12, frame.getPosY() - 1, 10);
			hpBar.draw(g);
		} else {
			g.setRgb(0x929493);
			g.setFont(Fonts.fontSize20);
			// The text is raised by half a line height so it sits centred near the frame's middle.
			// The default font is restored afterwards so later drawing is not affected.
			g.drawText(emptyText, frame.getPosX() - 1, frame.getPosY() - 5
					- (Fonts.fontSize20.getLineHeight() >> 1), 17);
			g.setFont(GameCanvas.defaultFont);
		}
	}

	/**
	 * effect is created in the constructor. character is set by setCharacter, nulled by clear and
	 * read by getCharacter.
	 */
	private ColorCycler effect;
	private CharacterStats character;

	public CharacterStats getCharacter() {
		return character;
	}

	public int getSlotType() {
		return slotType;
	}

	@Override
	public void onDetach() {
		if (frame != null)
			frame.dispose();
		if (highlight != null)
			highlight.dispose();
		if (hpBar != null)
			hpBar.dispose();
	}

	/**
	 * slotType, frame and emptyText are kept, so the card can be filled again with setCharacter.
	 */
	public void clear() {
		character = null;
		portrait = null;
		nameLabel = null;
		hpBar = null;

	}
}
