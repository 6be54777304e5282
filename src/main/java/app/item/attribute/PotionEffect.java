/*
 * Reads one potion kind byte and shows "药品：" followed by the effect it names.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class PotionEffect implements Effect {

	private byte potionKind;
	
	/**
	 * Kind 1 gives restore HP and kind 2 gives restore mana text. Any other kind gives an empty
	 * string, so the label reads just "药品：".
	 */
	private String describeEffect(){
		String effect = "";
		switch (potionKind) {
		case 1:
			effect = "恢复体力";
			break;
			
		case 2:
			effect = "恢复魔力";
			break;
		}
		return effect;
	}
	
	@Override
	public int getType() {
		return 11;
	}

	@Override
	public Sprite createView(int maxWidth) {
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, "药品：" + describeEffect(), maxWidth, 2);
		textLabel.setBaseColor(0xccccff);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// The whole payload is this one byte.
			potionKind = din.readByte();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(PotionEffect.class + " 读取错误");
		}
	}

}
