/*
 * Reads a recovery kind and an int amount and shows them as "恢复：<name> +<amount>". Only kinds 1
 * and 2 map to names; any other kind leaves the name empty, so kind 3 with amount 50 shows "恢复：
 * +50".
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.ui2.CardPanel;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

/**
 * 恢复属性
 *
 *
 */
public class RecoverEffect implements Effect {
	private byte kind;
	private int amount;

	public int getType() { return 13; }
	
	public Sprite createView(int width) {
		String s = "恢复："+kindName()+" +"+amount;
		TextLabel label = new TextLabel(CardPanel.font, s, width, 2);
		label.setBaseColor(0xccccff); 
		return label;
	}

	public void read(ExtendedDataInput in) {
		try {
			kind = in.readByte();
			amount = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(RecoverEffect.class+" 读取错误");
		}
	}

	private String kindName() {
		String name = "";
		switch (kind) {
		case 1:
			name = "生命";
			break;
		case 2:
			name = "魔力";
			break;
		}
		return name;
	}
	
}
