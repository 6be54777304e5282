/*
 * Reads a titled list of attribute kind/value pairs from the stream and renders them as one
 * wrapped label, with each pair starting a "$" segment after the "属性：" heading. read must run
 * before createView, which walks the arrays that read allocates.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.data2.ColorUtil;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

/**
 * 属性描述列表
 *
 *
 */
public class AttrListEffect implements Effect {
	private String title;
	/**
	 * kinds[i] and values[i] form one pair, and both arrays take the length read from the stream.
	 */
	private byte[] kinds;
	private short[] values;

	public int getType() { return 19; }
	
	public Sprite createView(int width) {
		StringBuffer buf = new StringBuffer();
		buf.append("属性：");
		for (int i = 0; i < kinds.length; i++) {
			buf.append("$");
			buf.append("    \u00a4ffffff"+ColorUtil.getAttributeName(kinds[i])+":");
			// Only positive values get a sign prefix, so -5 shows "-5" and 0 shows "0".
			if (values[i] > 0) {
				buf.append("\u00a466ff66");
				// Kind 36 is written with a minus instead of a plus, so a value of 12 renders as
				// "-12".
				if (kinds[i] == 36) {
					buf.append("-"+values[i]);
				}
				else {
					buf.append("+"+values[i]);
				}
			}
			else {
				buf.append("\u00a4ff0000"+values[i]);
			}
			switch (kinds[i]) {
			case 9:
			case 10:
				buf.append("%");
				break;
			}
		}
		TextLabel label = new TextLabel(CardPanel.font, buf.toString(), width, 2);
		label.setBaseColor(0xccccff);
		return label;
	}

	public void read(ExtendedDataInput in) {
		try {
			title = in.readUTF();
			byte size = in.readByte();
			kinds = new byte[size];
			values = new short[size];
			for (int i = 0; i < size; i++) {
				kinds[i] = in.readByte();
				values[i] = in.readShort();
			}
			// A second count of short/boolean entries follows; they are read only to move the
			// stream past them.
			size = in.readByte();
			for (int i = 0; i < size; i++) {
				in.readShort();
				in.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(AttrListEffect.class+" 读取错误");
		}
	}
	
}
