/*
 * Reads a base stat: kind, base value, modifier and, for kinds 1 to 6 only, an int percent.
 * createView puts the name, base and signed modifier on the left of a StatLabel and the percent on
 * the right. Kinds outside 1 to 6 get an empty right side.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.data2.ColorUtil;
import app.battle6.StatLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

/**
 * 基本属性
 *
 *
 */
public class StatEffect implements Effect {
	private byte kind;
	private short base;
	private short modifier;
	private int percent;

	public int getType() { return 3; }
	
	public Sprite createView(int width) {
		String mod = " ";
		// A zero modifier adds only a space. A positive one gets a "+", while a negative one
		// already carries its own minus.
		if (modifier < 0) mod = " \u00a4ff0000"+modifier;
		else if (modifier > 0) mod = " \u00a466ff66+"+modifier;		
		String unit = "";
		switch (kind) {
			case 9:
			case 10:
				unit = "%"; break;
		}
		String attr = ColorUtil.getAttributeName(kind)+"："+base+unit+mod;

		StringBuffer buf = new StringBuffer();
		switch (kind) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// For example, percent 15 shows "+15%", -8 shows "-8%", and 0 shows "0%" with no
				// prefix.
				if (percent < 0) {
					buf.append("\u00a4FF0000");
					buf.append(percent+"%");
				}
				else if (percent > 0) {
					buf.append("\u00a400FF00");
					buf.append("+"+percent+"%");
				}
				else {
					buf.append(percent+"%");
				}
				break;
		}
		return new StatLabel(CardPanel.font, attr, buf.toString(), width);
	}

	public void read(ExtendedDataInput in) {
		try {
			kind = in.readByte();
			base = in.readShort();
			modifier = in.readShort();
			// The percent int is in the stream only for kinds 1 to 6; other kinds leave percent at
			// 0.
			switch (kind) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					percent = in.readInt();
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(StatEffect.class+" 读取错误");
		}
	}
	
}
