/*
 * Reads a single level byte and shows it as "等级：n" in light blue-violet.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class LevelInfo implements Effect {

	private byte level;
	
	@Override
	public int getType() {
		return 12;
	}

	@Override
	public Sprite createView(int maxWidth) {
		TextLabel textContent = new TextLabel(app.ui2.CardPanel.font, "等级：" + level, maxWidth, 2);
		textContent.setBaseColor(0xccccff);
		return textContent;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// The byte is kept signed, so stream values above 127 display as negative.
			// RequiredLevel, by contrast, masks to the range 0 to 255.
			level = din.readByte();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(LevelInfo.class + " 读取错误");
		}
	}

}
