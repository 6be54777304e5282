/*
 * Reads one attribute modifier from the item stream and renders it as a single text line of the
 * form "name：value". The value is colored by sign and may carry a percent suffix. read must run
 * before createView, because createView only formats the fields that read filled in.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.data2.ColorUtil;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class AttributeBonus implements Effect {

	private short attrValue;
	private byte 	attrType;
	private byte 	percentFlag;
	
	public AttributeBonus(){

	}
	
	@Override
	public int getType() {
		return 18;
	}

	@Override
	public Sprite createView(int maxWidth) {
		String value = "";
		String extra = "";
		// A value of zero matches neither branch, so value stays empty and only the attribute name
		// and any suffix are shown.
		if(attrValue < 0){
			value = "¤ff0000" + (int)attrValue;
		}else if (attrValue > 0) {
			value = "¤66ff66+" + (int)attrValue;
		}
		switch(attrType){
			// Attribute types 9 and 10 always get a percent suffix, whatever the flag byte says.
			case 0x09:
			case 0x0A:
				extra = "%";
				break;
			default:
				break;
		}
		
		if(percentFlag == 1){
			extra = "%";
		}
		
		TextLabel textLabel = new TextLabel(app.ui2.CardPanel.font, ColorUtil.getAttributeName(attrType) + "：" + value + extra, maxWidth, 2);
		textLabel.setBaseColor(0xFFFFFF);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// The stream order is type byte, signed short value, then flag byte. This differs from
			// the field declaration order, so keep it in sync with the writer.
			attrType = din.readByte();
			attrValue = din.readShort();
			percentFlag = din.readByte();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(AttributeBonus.class + " 读取错误");
		}
	}

}
