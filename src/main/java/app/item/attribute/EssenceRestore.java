/*
 * Reads an essence amount as a signed short and shows it as "恢复：精力 +n" in light blue-violet.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class EssenceRestore implements Effect {

	private short essence;
	
	@Override
	public int getType() {
		return 16;
	}

	@Override
	public Sprite createView(int maxWidth) {
		// The "+" is literal, so the sign shown does not depend on the value.
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, "恢复：精力 +" + essence, maxWidth, 2);
		textLabel.setBaseColor(0xccccff);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			essence = din.readShort();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(EssenceRestore.class + " 读取错误");
		}
	}

}
