/*
 * Reads an effect id and a byte amount and shows "特殊：<name> +<amount>", where the name comes from
 * EffectTable for that id. The one-argument createView uses CardPanel.font; the two-argument form
 * lets a caller choose the font.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.battle6.EffectTable;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;
import javax.graphics.Font;

/**
 * 特殊属性
 *
 *
 */
public class SpecialEffect implements Effect {
	private byte kind;
	private byte amount;

	public int getType() { return 7; }
	
	public Sprite createView(int width) {
		return createView(width, CardPanel.font);
	}
	
	public Sprite createView(int width, Font font) {
		String name = EffectTable.getName(kind);
		String s = "特殊："+name+" +"+amount;
		TextLabel label = new TextLabel(font, s, width, 2);
		label.setBaseColor(0xffff66);
		return label;		
	}
	
	public void read(ExtendedDataInput in) {
		try {
			kind = in.readByte();
			amount = in.readByte();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(SpecialEffect.class+" 读取错误");
		}
	}
	
}
