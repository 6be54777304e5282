/*
 * Pairs an AnimatedSprite with a drawing position and passes ticking, drawing, finish checks,
 * reset, type and disposal on to it. setPosition decides where draw and drawByType place the
 * sprite.
 */
package sprite2;

import javax.graphics.Graphics;

public class Gesture {
	// 记录 AnimatedSprite 的绘图位置
	public int posX;
	public int posY;

	private AnimatedSprite sprite;
	
	public Gesture(AnimatedSprite s) {
		sprite = s;// 动画精灵
	}

	public void update() {
		sprite.tick();
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void draw(Graphics g) {
		sprite.drawAt(g, posX, posY);
	}

	public AnimatedSprite getSprite() {
		return sprite;
	}

	public void drawByType(Graphics g) {
		sprite.drawByType(g, posX, posY);
	}

	public boolean isFinished() {
		return sprite.isFinished();
	}

	public void reset() {
		sprite.reset();
	}

	public byte getType() {
		return sprite.getType();
	}

	public void release() {
		sprite.dispose();
	}
}
