/*
 * Reads three bytes describing where an item is equipped and renders them as a two-part StatLabel.
 * The left side shows the slot name and the right side shows the attack range.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.StatLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class EquipSlot implements Effect {

	private byte slot;
	private byte range;
	private byte reserved;
	
	/**
	 * Slots outside 0 to 5 leave position as null, which string concatenation in createView turns
	 * into the text "null".
	 */
	private String describeSlot(int slot){
		String position = null;
		switch(slot){
        case 0 :
        	position =  "主手";
            break;

        case 1 :
        	position =  "头部";
            break;

	        case 2 :
	        	position =  "身体";
	            break;

	        case 3 :
	        	position =  "副手";
	            break;

	        case 4 :
	        	position =  "脚部";
	            break;

	        case 5 :
	        	position =  "饰品";
	            break;
		}
		return position;
	}
	
	/**
	 * Only ranges 1 and 2 are named, and any other value gives an empty right-hand text.
	 */
	private String describeRange(int range){
		String rg = "";
		switch (range) {
		case 1:
			rg = "近战";
			break;
			
		case 2:
			rg = "远程";
			break;
		}
		return rg;
	}
	
	/**
	 * Ignores its argument and always returns an empty string, so the reserved byte adds nothing
	 * to the label.
	 */
	private String describeReserved(int reserved){
		return "";
	}
	
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public Sprite createView(int maxWidth) {
		String leftText = "装备：" + describeSlot(slot) + describeReserved(reserved);
		String rightText = "¤ffffff" + describeRange(range);
		StatLabel textLabel = new StatLabel(app.ui2.CardPanel.font, leftText, rightText, maxWidth);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			slot = din.readByte();
			reserved = din.readByte();
			// The stream order is slot, reserved, range. The reserved byte sits in the middle and
			// must still be consumed to keep range aligned.
			range = din.readByte();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(EquipSlot.class + " 读取错误");
		}
	}

}
