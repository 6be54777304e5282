/*
 * Shows a fixed "料理：提升能力" label in a light blue-violet base color and carries no data of its own.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;

public class CookingBoost implements Effect {

	@Override
	public int getType() {
		return 15;
	}

	@Override
	public Sprite createView(int maxWidth) {
		TextLabel textContent = new TextLabel(app.ui2.CardPanel.font, "料理：提升能力", maxWidth, 2);
		textContent.setBaseColor(0xccccff);
		return textContent;
	}

	/**
	 * Consumes no bytes, so the next effect's data starts right where this one's type was read.
	 */
	@Override
	public void read(ExtendedDataInput din) {
	}

}
