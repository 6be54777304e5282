/*
 * Renders an item's binding line from two bytes read off the stream: a bind status and a bind
 * kind. createView chooses the wording by kind. Kind 0 produces no label at all.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class BindingAttribute implements Effect {

	private byte bindKind;
	private byte bindStatus;
	
	/**
	 * Only statuses 0 and 1 have text. Any other status yields an empty string, leaving just the
	 * "绑定：" prefix.
	 */
	private String describeBindStatus(int bindStatus){
		String status = "";
		switch(bindStatus){
		case 0:
			status = "未绑定";
			break;
			
		case 1:
			status = "已绑定";
			break;
		}
		return status;
	}
	
	/**
	 * Kinds outside 0 to 3 yield an empty string, so no parenthetical is appended.
	 */
	private String describeBindKind(int bindKind){
		String kind = "";
		switch(bindKind){
        case 0 : 
        	kind = "（未绑定）";
        	break;
        
        case 1 : 
        	kind = "（装备绑定）";
            break;
            
        case 2 : 
        	kind = "（拾取绑定）";
            break;
            
        case 3 : 
        	kind = "（已绑定）";
            break;
		}
		return kind;
	}
	
	@Override
	public int getType() {
		return 20;
	}

	@Override
	public Sprite createView(int maxWidth) {
		TextLabel textLabel = null;
		// Returning null here means the caller must be prepared to skip an absent label.
		if (bindKind == (byte)0) {//(未绑定)
			textLabel = null;
		} else if(bindKind == (byte)3){
			textLabel = new TextLabel(app.ui2.CardPanel.font, "绑定：" + describeBindStatus(bindStatus),maxWidth, 2);
			textLabel.setBaseColor(0xffffff);
		}else {
			textLabel = new TextLabel(app.ui2.CardPanel.font, "绑定：" + describeBindStatus(bindStatus) + describeBindKind(bindKind),maxWidth, 2);
			textLabel.setBaseColor(0xffffff);
		}
		
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			// Status comes before kind in the stream, which is the reverse of the field order.
			bindStatus = din.readByte();
			bindKind = din.readByte();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(BindingAttribute.class + " 读取错误");
		}
	}

}
