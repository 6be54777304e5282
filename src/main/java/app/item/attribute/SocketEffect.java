/*
 * Reads a socket block: a name, then, only when the name is non-empty, kind/amount pairs followed
 * by a skipped list of short/boolean entries. An empty name means nothing is socketed, and
 * createView then shows the fixed "（未镶嵌）" line. Otherwise it shows the name followed by the joined
 * slot descriptions.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.data2.ColorUtil;
import app.battle6.StatLabel;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

/**
 * 插槽属性(装备强化)
 *
 *
 */
public class SocketEffect implements Effect {
	/** 名字 */
	private String name;
	/** 宝石属性 */
	public int[][] slots;

	public int getType() { return 6; }
	 
	public Sprite createView(int width) {
		if (isEmpty()) {
			return new StatLabel(CardPanel.font, "\u00a4cc99ff插槽：", "\u00a4cc99ff（未镶嵌）", width);
		}
		else {
			StringBuffer buf = new StringBuffer();
			buf.append(name+"：");
			for (int i = 0; i < slots.length; i++) {
				buf.append(formatSlot(slots[i][0], slots[i][1]));
				if (i < slots.length - 1) buf.append("、");
			}
			TextLabel label = new TextLabel(CardPanel.font, buf.toString(), width, 2);
			label.setStyle(3);
			label.setColors(0xcc99ff, 0);
			return label;
		}
	}
	
	/**
	 * Kinds 9 and 10 add "%", and kind 36 prints a minus without a unit. For example, (9, 15)
	 * gives the name plus "+15%", and (36, 3) gives the name plus "-3".
	 */
	public String formatSlot(int desc, int amount) {
		String unit = "";
		switch (desc) {
			case 9:
			case 10:
				unit = "%"; break;
		}
		if (desc == 36) return ColorUtil.getAttributeName(desc)+"-"+amount;
		else return ColorUtil.getAttributeName(desc)+"+"+amount+unit;
	}

	public void read(ExtendedDataInput in) {
		try {
			name = in.readUTF();
			// The pair list and the trailing entries follow only a non-empty name.
			if ( ! name.equals("")) {
				byte size = in.readByte();
				slots = new int[size][2];
				for (int i = 0; i < size; i++) {
					byte desc = in.readByte();
					short amount = in.readShort();
					slots[i][0] = desc;
					slots[i][1] = amount;
				}
				// 未知
				size = in.readByte();
				for (int i = 0; i < size; i++) {
					in.readShort();
					in.readBoolean();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(SocketEffect.class+" 读取错误");
		}
	}
	
	/**
	 * Relies on read having set name first.
	 */
	public boolean isEmpty() { return name.equals(""); }
	
}
