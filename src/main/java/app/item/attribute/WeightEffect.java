/*
 * Reads a short weight and shows it as "重量：<weight>" in a label of the given width. If the read
 * fails, the stack trace is printed and weight stays 0, so the label shows "重量：0".
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

/**
 * 重量属性
 *
 *
 */
public class WeightEffect implements Effect {
	private short weight;

	public int getType() { return 21; }
	
	public Sprite createView(int width) {
		String s = "重量："+weight;
		TextLabel label = new TextLabel(CardPanel.font, s, width, 2);
		label.setBaseColor(0xffffff); 
		return label;
	}

	public void read(ExtendedDataInput in) {
		try {
			weight = in.readShort();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(WeightEffect.class+" 读取错误");
		}
	}
	
}
