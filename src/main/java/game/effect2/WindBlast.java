/*
 * Releases five fenga SwordSprite waves one after another, in a pattern that depends on flip.
 * advance starts with one active wave and adds another every five advances. It steps each active
 * wave while that wave is alive and marks it dead when it finishes. The blast is finished when the
 * fifth wave finishes. setX and setY place each wave at its row of the chosen offset table, added
 * to the blast position.
 */
package game.effect2;

import app.FrameCache;
import game.Sprite;
import game.Tickable;
import javax.graphics.Graphics;

public class WindBlast implements Effect, Tickable, Sprite {
	
	private byte[][] offsetTable = {{0, 0}, {20, 1}, {32, 20}};
	private byte[] frameIndexA = {0, 1 ,4 ,0 ,5};
	private byte[] frameIndexB = {1, 0, 5 ,1 ,4};
	private byte[][] offsetsLeft = {{-35, 0}, {-10, 0}, {-10, 41}, {-35, 0}, {-35, 41}};
	private byte[][] offsetsRight = {{-10, 0}, {-35, 0}, {-35, 41}, {-10, 0}, {-10, 41}};
	
	private SwordSprite[] waves;
	private SwordSprite template;
	private byte[] frameIndices;
	private byte[][] offsets;
	
	private int x;
	private int y;
	private byte activeCount = 1;
	private boolean[] alive = {true, true, true, true, true};
	private boolean finished;
	private int depth;
	private int tickCounter;
	private int tickInterval = 4;
	
	public WindBlast(FrameCache frameCache, byte flip){
		template = new SwordSprite(frameCache, "fenga", 3, 2, offsetTable);
		// flip must be 0 or 1; any other value leaves frameIndices and offsets null, and the wave
		// loop below then fails.
		if(flip == 0){
			frameIndices = frameIndexA;
			offsets = offsetsLeft;
			template.setY(frameIndexA[0]);
		}
		else if(flip == 1){
			frameIndices = frameIndexB;
			offsets = offsetsRight;
			template.setY(frameIndexB[0]);
		}
		waves = new SwordSprite[5];
		for(int i = 0; i < waves.length; i++){
			waves[i] = new SwordSprite(frameCache, "fenga", 3, 2, offsetTable);
			waves[i].setY(frameIndices[i]);
		}
	}
	
	public void advance() {
		if(!finished){
			// release one more wave every few ticks
			tickCounter += 1;
			// tickCounter passes tickInterval 4 on the fifth advance, so wave i is released on
			// advance 5 * i, and wave 4 on advance 20.
			if(tickCounter > tickInterval){
				tickCounter = 0;
				if(activeCount < waves.length)
					activeCount += 1;
			}
			for(int i = 0; i < activeCount; i++){
				if(alive[i])
					waves[i].advance();
				if(waves[i].isFinished()){
					alive[i] = false;
					// Only the last wave's end marks the blast finished, whether or not the
					// earlier waves have ended.
					if(i == 4)
						finished = true;
				}
			}
		}
	}

	public byte getGroup() { return 0; }

	public int getLayer() { return 0; }

	public int getLife() { return 0; }

	public int getX() { return x; }

	public int getY() { return y; }

	public void reset() { }

	public void setAlpha(int alpha) { }

	public void draw(Graphics g, int w, int h) {
		for(int i = 0; i < activeCount; i++){
			if(alive[i])
				waves[i].draw(g, w, h);
		}
	}

	public void setX(int x) {
		this.x = x;
		for(int i = 0; i < this.waves.length; i++){
			// With flip 0 and x 100, wave 0 sits at x 65 and wave 1 at x 90.
			this.waves[i].setX(this.offsets[i][0] + x);
		}
	}

	public void setY(int y) {
		this.y = y;
		for(int i = 0; i < this.waves.length; i++){
			this.waves[i].setY(this.offsets[i][1] + y);
		}
	}

	public void setDepth(int depth) { this.depth = depth; }

	public void setLevel(byte level) { }

	public void setState(byte phase) { }

	public void setScale(int scale) { }

	public void setPhase(byte phase) { }

	public void setMode(byte flip) { }

	public void setTimer(int timer) { }

	public byte getStatus() { return 0; }

	public boolean isFinished() { return finished; }

	public int getHeight() { return 0; }

	public int getWidth() { return 0; }

	public int getZOrder() { return depth; }
}
