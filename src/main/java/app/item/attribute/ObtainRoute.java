/*
 * Reads one route string and renders it after a "获取途径：" prefix. Both the inline code and the base
 * color use ffffcd.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class ObtainRoute implements Effect {

	private String routeName;
	@Override
	public int getType() {
		return 17;
	}

	@Override
	public Sprite createView(int maxWidth) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("¤ffffcd获取途径：");
		// If read failed before assignment, routeName is null and only the prefix is shown.
		if (routeName != null) {
			buffer.append(routeName);
		}
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, buffer.toString(), maxWidth, 2);
		textLabel.setBaseColor(0xFFFFCD);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			routeName = din.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(ObtainRoute.class + " 读取错误");
		}
	}

}
