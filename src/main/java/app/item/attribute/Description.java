/*
 * Reads one UTF string from the stream and shows it after a "说明：" prefix, with white as the base
 * color.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class Description implements Effect {

	private String description;
	
	@Override
	public int getType() {
		return 10;
	}

	@Override
	public Sprite createView(int maxWidth) {
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, "说明：" + description, maxWidth, 2);
		textLabel.setBaseColor(0xffffff);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// The whole payload is this single string, so nothing else is consumed after it.
			description = din.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(Description.class + " 读取错误");
		}
	}

}
