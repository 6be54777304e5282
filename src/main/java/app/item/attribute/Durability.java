/*
 * Reads the current and maximum durability as signed shorts. It then shows them as a "耐久度：" line,
 * leaving the pairing format entirely to Interpolator.formatProgress.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.Interpolator;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class Durability implements Effect {

	private short currentDurability;
	private short maxDurability;
	
	@Override
	public int getType() {
		return 4;
	}

	@Override
	public Sprite createView(int maxWidth) {
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, "耐久度：" + Interpolator.formatProgress(currentDurability, maxDurability), maxWidth, 2);
		textLabel.setBaseColor(0xffffff);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// Current must be read before max, because that is the order the two shorts appear in
			// the stream.
			currentDurability = din.readShort();
			maxDurability = din.readShort();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(Durability.class + " 读取错误");
		}
	}

}
