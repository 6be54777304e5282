/*
 * Builds and steps a layered character animation. The constructor reads per-kind frame descriptors
 * and offsets from the shared static EffectCache and turns each descriptor into a SpriteFrame
 * through buildFrame. buildFrame collects one spec row per non-zero slot and reuses frames through
 * a string key in the cache's map, so sprites with equal slots share SpriteFrame objects. advance
 * must be called once per tick to move frameIndex through the list and to drive the slower
 * ticksElapsed counter that looping frame parts read, and draw paints the current frame.
 */
package sprite;

import javax.graphics.Graphics;

public class AnimatedSprite {
	/**
	 * Shared by every instance and read directly by SpriteFrame; the first constructor creates it,
	 * and this happens before any SpriteFrame is built.
	 */
	public static EffectCache cache;
	private int[] sequences;
	private int kind;
	private int ticks;
	/**
	 * One packed descriptor per animation frame: bits 16-19 border, 12-15 layout, 8-11 start
	 * frame, 4-7 render style, and 0-3 the flags passed to draw.
	 */
	private int[] totalFrames;
	/**
	 * Per-frame x and y pixel offsets indexed by frameIndex, added in draw and returned by
	 * getOffsetX and getOffsetY.
	 */
	private byte[][] meta;
	private byte frameIndex;
	/**
	 * Slow counter that rises once per six advance calls and wraps from 100 back to 0; it selects
	 * steps in looping frame parts.
	 */
	private byte ticksElapsed;
	private byte subTicks;
	private SpriteFrame[] list;
	private int x;
	private int y;
	
	public AnimatedSprite(int[] sequence, int kind){
		// Kinds below 9 never show slot 3, the weapon slot. This writes into the caller's array,
		// and the instance keeps that same array as its slot source.
		if(kind < 9) sequence[3] = 0;
		this.sequences = sequence;
		this.kind = kind;
		if(cache == null) cache = new EffectCache();
		totalFrames = cache.getOffsets(kind);
		meta = cache.getPalettes(kind);
		list = new SpriteFrame[totalFrames.length];
		for(int i = 0; i < list.length; i++){
			// Example: descriptor 0x10235 gives border 1, layout 0, start frame 2 and render style
			// 3, and draw later uses 5 from the low bits as flags.
			list[i] = buildFrame((totalFrames[i] >> 8) & 0xf, (totalFrames[i] >> 4) & 0xf, (totalFrames[i] >> 12) & 0xf, (totalFrames[i] >> 16) & 0xf);
		}
	}
	
	private SpriteFrame buildFrame(int startFrame, int renderStyle, int layout, int border){
		// The slots are checked in the same order twice, once to size spec and once to fill it, so
		// the running index i stays within partCount rows.
		int partCount = 0;
		if(getBodyId()!= 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getClothId() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getHairId() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getWeaponId() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getWingId() != 0){ 
			partCount++; partCount = (byte) partCount;
		}
		if(getHeadwearId() != 0){ 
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
		if(getBodyId() != 0){
			spec[i][0] = 1;
			spec[i][2] = startFrame;
			// Only the low byte of the id selects the cached metadata. With border 0 its first
			// four values fill columns 3-6. With border 1 the first byte is combined with the id
			// after its low 8 bits are cleared, and the next four values fill columns 3-6. Any
			// other border leaves those columns at 0.
			byte[] meta = cache.getPixels(1, getBodyId()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getBodyId();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getBodyId()&0xffffff00) | meta[0];
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getClothId() != 0){
			spec[i][0] = 2;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(2, getClothId()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getClothId();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getClothId()&0xffffff00) | meta[0]; 
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getHairId() != 0){
			spec[i][0] = 3;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(3, getHairId()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getHairId();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getHairId()&0xffffff00) | meta[0];
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getWeaponId() != 0){
			spec[i][0] = 4;
			spec[i][2] = startFrame;
			byte[] meta = cache.getPixels(4, getWeaponId()&0xff, startFrame, renderStyle);
			// The weapon row always takes the five-value border-1 layout, whatever border is.
			spec[i][1] = (getWeaponId()&0xffffff00) | meta[0];
			spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			i++;
		}
		if(getWingId() != 0){
			spec[i][0] = 5;
			spec[i][2] = startFrame;	
			byte[] meta = cache.getPixels(5, getWingId()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getWingId();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getWingId()&0xffffff00) | meta[0]; 
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		if(getHeadwearId() != 0){
			spec[i][0] = 6;
			spec[i][2] = startFrame;	
			byte[] meta = cache.getPixels(6, getHeadwearId()&0xff, startFrame, renderStyle);
			if(border == 0){
				spec[i][1] = getHeadwearId();
				spec[i][3] = meta[0]; spec[i][4] = meta[1]; spec[i][5] = meta[2]; spec[i][6] = meta[3]; 
			}
			else if(border == 1){
				spec[i][1] = (getHeadwearId()&0xffffff00) | meta[0]; 
				spec[i][3] = meta[1]; spec[i][4] = meta[2]; spec[i][5] = meta[3]; spec[i][6] = meta[4]; 
			}
			i++;
		}
		
		// Example: layout 2 with only a body id of 261, start frame 3 and render style 1 gives
		// "2;1,261,3,1". Columns 3-6 are not part of the key, so specs differing only there get
		// the frame stored first.
		String key = "" + layout;
		for(int j = 0; j < spec.length; j++){
			key += ";" + spec[j][0] + "," + spec[j][1] + "," + spec[j][2] + "," + renderStyle;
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
	
	/**
	 * frameIndex wraps to 0 after the last frame. Each wrap counts one completed cycle in ticks,
	 * which stops at Integer.MAX_VALUE instead of overflowing.
	 */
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
		// The current frame is drawn at the sprite position plus that frame's own offset. The low
		// four descriptor bits serve as flip flags, and ticksElapsed chooses steps in looping
		// parts.
		list[frameIndex].draw(g, x+meta[frameIndex][0], y+meta[frameIndex][1], totalFrames[frameIndex] & 0xf, ticksElapsed);
	}
	
	public int getCycles(){
		return ticks;
	}
	public void setOffsetY(int y){
		this.y = y;
	}
	public int getBodyId(){
		return sequences[0];
	}
	
	public int getClothId(){
		return sequences[1];
	}
	
	public int getHairId(){
		return sequences[2];
	}
	
	public int getWeaponId(){
		return sequences[3];
	}
	
	public int getWingId(){
		return sequences[4];
	}
	
	public int getHeadwearId(){
		return sequences[5];
	}
	
	public int getKind(){
		return kind;
	}
	
	public void reset(){
		// Restarts at frame 0 and clears the cycle count that getCycles reports.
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
		// Ready means the first frame has a slot-2 part, since getPart returns that part.
		return (list != null && list[0] != null && list[0].getPart() != null);
	}
}
