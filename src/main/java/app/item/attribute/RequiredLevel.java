/*
 * Reads the minimum level needed to use an item and shows it as "需求：等级.n" with white as the base
 * color.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class RequiredLevel implements Effect {

	private int requiredLevel;
	
	@Override
	public int getType() {
		return 5;
	}

	@Override
	public Sprite createView(int maxWidth) {		
		StringBuffer buffer = new StringBuffer();
		buffer.append("需求：").append('¤').append("ffffff").append("等级.").append(requiredLevel);
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, buffer.toString(), maxWidth, 2);
		textLabel.setBaseColor(0xffffff);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// Masking treats the byte as unsigned, so a byte of -1 becomes 255.
			requiredLevel = din.readByte()&0x000000ff;
			// The result is clamped to at least 1, so a stored 0 is displayed as level 1.
			requiredLevel = Math.max(1, requiredLevel);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(RequiredLevel.class + " 读取错误");
		}
	}

}
