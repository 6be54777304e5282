/*
 * Reads packed per-strengthening quality grades, a second int and a strengthen count. At read time
 * it turns the grades into an average percentage that createView then maps to a colored quality
 * tier.
 */
package app.item.attribute;

import app.sprite.Sprite;
import app.battle6.StatLabel;
import io.data.ExtendedDataInput;
import java.io.IOException;

public class QualityInfo implements Effect {

	private int qualityBits;
	private int bonusBits;
	private byte strengthenCount;
	private int qualityPercent;

	// Averages the 3-bit grades (0-6) of the first 'index' strengthenings, scaled to a percentage
	private int calcAverageQuality(int bits, int index){
		// Example: for two strengthenings with grades 6 (low bits) then 3, the loop adds
		// 6*100/6=100 and then 3*100/6=50, giving a sum of 150 and an average of 75. Integer
		// division happens per grade, before summing.
		int sum = 0;
		for(int i=0; i<index; i++){
			sum += ((bits & 0x7) * 100 / 6);
			bits = (bits >> 3);
		}
		// The zero check prevents a division by zero. A negative count skips the loop, so the
		// result is 0/index, which is 0.
		int avg = index == 0?0:sum / index;
		return avg;
	}
	
	/**
	 * Bands run 0, 1 to 20, 21 to 40, 41 to 60, 61 to 80 and 81 to 100. A value above 100 matches
	 * no band and shows only the bracketed percentage.
	 */
	private String describeQuality(int quality){
		String qua = "";
		
		if(quality == 0){
			qua = "¤C0C0C0粗糙";
		}else if(quality > 0 && quality <= 20){
			qua = "¤FAFFF0普通";
		}else if(quality > 20 && quality <= 40){
			qua = "¤66FF66优秀";
		}else if(quality > 40 && quality <= 60){
			qua = "¤1E90FF精良";
		}else if(quality > 60 && quality <= 80){
			qua = "¤A020F0史诗";
		}else if(quality > 80 && quality <= 100){
			qua = "¤FF6103传说";
		}
		
		qua += "¤ffffff [" + quality + "%]" ;
		return qua;
	}
	
	@Override
	public int getType() {
		return 8;
	}

	@Override
	public Sprite createView(int maxWidth) {
		StringBuffer leftBuffer = new StringBuffer();
		leftBuffer.append("品质：");
		// With zero (or negative) strengthenings, "无" is shown instead of a tier.
		if(strengthenCount > 0){
			leftBuffer.append(describeQuality(qualityPercent));
		}else{
			leftBuffer.append("无");
		}
		StringBuffer rightBuffer = new StringBuffer();
		rightBuffer.append("强化").append('¤').append("ffff00").append(strengthenCount).append('¤').append("ffffff").append("次");
		StatLabel textLabel = new StatLabel(app.ui2.CardPanel.font, leftBuffer.toString(), rightBuffer.toString(), maxWidth);
		return textLabel;
	}

	@Override
	public void read(ExtendedDataInput din) {
		try {
			qualityBits = din.readInt();
			bonusBits = din.readInt();
			strengthenCount = din.readByte();
			// The percentage is computed once here, so createView relies on read having run first.
			qualityPercent = calcAverageQuality(qualityBits, strengthenCount);
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(QualityInfo.class + " 读取错误");
		}
	}

}
