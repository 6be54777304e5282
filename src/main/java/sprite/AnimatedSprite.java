package sprite;

import javax.graphics.Graphics;

public class AnimatedSprite {
	public static EffectCache cache;
	private int[] sequences;
	private int kind;
	private int ticks;
	private int[] totalFrames;
	private byte[][] meta;
	private byte frameIndex;
	private byte ticksElapsed;
	private byte subTicks;
	private SpriteFrame[] list;
	private int x;
	private int y;
	
	public AnimatedSprite(int[] sequence, int kind){
		if(kind < 9) sequence[3] = 0;
		this.sequences = sequence;
		this.kind = kind;
		if(cache == null) cache = new EffectCache();
		totalFrames = cache.getOffsets(kind);
		meta = cache.getPalettes(kind);
		list = new SpriteFrame[totalFrames.length];
		for(int i = 0; i < list.length; i++){
			list[i] = buildFrame((totalFrames[i] >> 8) & 0xf, (totalFrames[i] >> 4) & 0xf, (totalFrames[i] >> 12) & 0xf, (totalFrames[i] >> 16) & 0xf);
		}
	}
	
	private SpriteFrame buildFrame(int startFrame, int renderStyle, int layout, int border){
		int partCount = 0;
		if(getSlot0()!= 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getSlot1() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getSlot2() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getSlot3() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getSlot4() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getSlot5() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		
		int[][] spec = new int[partCount][7];
		
		byte i = 0;
		/* 0: slot number
		 * 1: slot value
		 * 2: start frame
		 * 3: frame id passed to the cache
		 * 4: transformation value
		 * 5,6: image offset */
		if(getSlot0() != 0){
			spec[i][0] = 1;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(1, getSlot0()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getSlot0();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getSlot0()&0xffffff00) | meta[0];
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getSlot1() != 0){
			spec[i][0] = 2;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(2, getSlot1()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getSlot1();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getSlot1()&0xffffff00) | meta[0]; 
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getSlot2() != 0){
			spec[i][0] = 3;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(3, getSlot2()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getSlot2();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getSlot2()&0xffffff00) | meta[0];
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getSlot3() != 0){
			spec[i][0] = 4;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(4, getSlot3()&0xff, startFrame, renderStyle);
			spec[i][1] = (getSlot3()&0xffffff00) | meta[0];
			spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			i++;
		}
		if(getSlot4() != 0){
			spec[i][0] = 5;
			spec[i][2] = startFrame;	
			byte[] meta = cache.getPixels(5, getSlot4()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getSlot4();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getSlot4()&0xffffff00) | meta[0]; 
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getSlot5() != 0){
			spec[i][0] = 6;
			spec[i][2] = startFrame;	
			byte[] meta = cache.getPixels(6, getSlot5()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getSlot5();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getSlot5()&0xffffff00) | meta[0]; 
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		
		String key = "";
		for(int j = 0; j < spec.length; j++){
			key += spec[j][0]; key += spec[j][1]; key += spec[j][2]; key += renderStyle;
		}
		SpriteFrame frame;
		if(!cache.cache.containsKey(key)){
			frame = new SpriteFrame(spec, (byte) layout);
			cache.cache.put(key, frame);			
		} else {
			frame = (SpriteFrame)cache.cache.get(key);
		}
		return frame;
	}
	
	public void advance(){
		subTicks++;
		if(subTicks > 5){
			subTicks = 0;
			ticksElapsed++;
			if(ticksElapsed > 100) ticksElapsed = 0;
		}
		frameIndex++;
		if(frameIndex >= list.length){
			frameIndex = 0;
			if(ticks < Integer.MAX_VALUE) ticks++;
		}
	}
	
	public void setOffsetX(int x){
		this.x = x;
	}
		
	public void draw(Graphics g){
		list[frameIndex].draw(g, x+meta[frameIndex][0], y+meta[frameIndex][1], totalFrames[frameIndex] & 0xf, ticksElapsed);
	}
	
	public int getCycles(){
		return ticks;
	}
	public void setOffsetY(int y){
		this.y = y;
	}
	public int getSlot0(){
		return sequences[0];
	}
	
	public int getSlot1(){
		return sequences[1];
	}
	
	public int getSlot2(){
		return sequences[2];
	}
	
	public int getSlot3(){
		return sequences[3];
	}
	
	public int getSlot4(){
		return sequences[4];
	}
	
	public int getSlot5(){
		return sequences[5];
	}
	
	public int getKind(){
		return kind;
	}
	
	public void reset(){
		frameIndex = subTicks = ticksElapsed = 0;
		ticks = 0;
	}
	
	public byte getOffsetX(){
		return meta[frameIndex][0];
	}
	
	public byte getOffsetY(){
		return meta[frameIndex][1];
	}
	
	public int getWidth(){
		return list[frameIndex].getWidth();
	}
	
	public int getHeight(){
		return list[frameIndex].getHeight();
	}

	public boolean isReady() {
		return (list != null && list[0] != null && list[0].getPart() != null);
	}
}
