/*
 * Reads a recipe name followed by a count-prefixed list of material name and quantity pairs. It
 * renders them as one label listing the materials.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.TextLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class RecipeInfo implements Effect {

	private String recipeName;
	private String[] 	materialNames;
	/**
	 * This array runs parallel to materialNames: entry i is the quantity of material i, and both
	 * arrays have the same length.
	 */
	private byte[]  	materialCounts;
	
	@Override
	public int getType() {
		return 14;
	}

	@Override
	public Sprite createView(int maxWidth) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("配方：" + recipeName + "制作配方");
		buffer.append("$" + "材料：");
		// Example: for materials A×2 and B×1, this appends "Ax2、Bx1", with the separator only
		// between entries and never after the last one.
		for(int i=0; i<materialNames.length; i++){
			buffer.append(materialNames[i] + "x" +materialCounts[i]);
			if (i < materialNames.length - 1) {
				buffer.append("、");
			}
		}
		
		TextLabel textContent = new TextLabel(app.ui2.CardPanel.font, buffer.toString(), maxWidth, 2);
		textContent.setBaseColor(0xccffcc);
		return textContent;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			recipeName = din.readUTF();
			
			// The count is a signed byte, and it sizes both arrays before the pairs are read.
			byte recipeCount = din.readByte();
			materialNames = new String[recipeCount];
			materialCounts = new byte[recipeCount];
			
			for(int i=0; i<recipeCount; i++){
				materialNames[i] = din.readUTF();
				materialCounts[i] = din.readByte();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(RecipeInfo.class + " 读取错误");
		}
	}

}
