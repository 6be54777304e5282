/*
 * Animated sprite whose type chooses how it is drawn. In the int-id constructor, type 12 uses a
 * SpinnerSprite, 18 a GearSprite, 7 and 15 a LetterSprite, and the other types use PNG frames.
 * tick() advances the animation and counts loops down, setting finished when they run out.
 * drawByType renders the helper chosen by type, and onDetach disposes the spinner or gear.
 */
package sprite2;

import app.sprite.Sprite;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class AnimatedSprite extends Sprite {

	private LetterSprite letters;
	private SpinnerSprite spinner;
	private GearSprite gear;
	private Image[] frames;
	private byte frame;
	private byte tick;
	private boolean finished;
	private byte id;
	private byte[] frameCounts;
	private byte[] offsetX;
	private byte[] offsetY;
	private byte loopsLeft;

	private byte type;

	private boolean paused;

	public AnimatedSprite(byte id, byte[] x, byte[] y, int type) {
		super();
		frameCounts = new byte[] {};

		loopsLeft = 5;	//循环几次

		frames = new Image[frameCounts[id]];	//有多少帧
		this.offsetX = x;
		this.offsetY = y;
		this.type = (byte) type;
		if (this.type == 12) {
			spinner = new SpinnerSprite();
		} else {
			// 加载图片
			for (int i = 0; i < frameCounts[id]; i++) {
				// Frame images are named by id and index, so id 9 loads "9-0.png", "9-1.png" and
				// so on.
				frames[i] = loadImage(id + "-" + i + ".png", 32);
			}
		}
		this.id = id;
	}

	public AnimatedSprite(int id, int type) {
		super();
		frameCounts = new byte[] {};

		loopsLeft = 5;
		this.type = (byte) type;

		if (this.type == 12) {
			spinner = new SpinnerSprite();
		} else if (this.type == 18) {
			gear = new GearSprite();
		} else if (this.type == 7) {
			letters = new LetterSprite(0);
		} else if (this.type == 15) {
			letters = new LetterSprite(1);
		} else {
			frames = new Image[frameCounts[id]];
			for (int i = 0; i < frameCounts[id]; i++) {
				frames[i] = loadImage(id + "-" + i + ".png", 32);
			}
		}
		this.id = (byte) id;
	}

	@Override
	public void draw(Graphics g) {
		g.drawImageAligned(frames[frame], getLeft(), getTop(),
				20);
	}

	public void drawAt(Graphics g, int x, int y) {
		drawFrame(g, x, y);
	}

	public void setPaused(boolean b) {
		paused = b;
	}

	/**
	 * Type 100 uses the offsets as pixels while other types double them, so offset 3 at x 10 draws
	 * at 16; an 80x80 rectangle in colour 0 is then filled at the doubled offset.
	 */
	public void drawFrame(Graphics g, int x, int y) {
		if (type == 100) {
			g.drawImageAligned(frames[frame], offsetX[frame] + x, offsetY[frame] + y, 20);
		} else {
			g.drawImageAligned(frames[frame], offsetX[frame] * 2 + x, offsetY[frame] * 2 + y, 20);
		}
		g.setRgb(0);
		g.fillRect(offsetX[frame] * 2 + x, offsetY[frame] * 2 + y, 80, 80);
	}

	// 按类型绘制精灵动画
	public void drawByType(Graphics g, int x, int y) {
		switch (type) {
		case 2:
		case 3:
		case 4:
		case 8:
		case 9:
		case 19:
		case 20:
		case 21:
		case 22:
			if (frames != null) {
				g.drawImageAligned(frames[frame], x, y, 33);
			}
			break;
		case 7:
		case 15:
			letters.place(x, y, 33);
			letters.draw(g);
			break;
		case 12:
			if (spinner != null) {
				spinner.place(x, y, 33);
				spinner.draw(g);
			}
			break;
		case 18:
			if (gear != null) {
				gear.place(x, y, 33);
				gear.draw(g);
			}
			break;
		}// (switch)
	}// (draw by type)

	@Override
	public void onDetach() {
		if (type == 12) {
			if (spinner != null) {
				spinner.dispose();
				spinner = null;
			}
		} else if (this.type == 18) {
			if (gear != null) {
				gear.dispose();
				gear = null;
			}
		}
	}

	// 推进动画
	public void tick() {
		// 旋转类精灵（12、18）不在这里推进
		if (type != 12 && type!=18) {
			// Letter types finish when the LetterSprite's cycle count equals loopsLeft and the
			// sprite is not paused; with 5 loops and kind 0 that is the fifth pass.
			if (type == 7 || type == 15) {//7,15
				if (letters != null)
					letters.advance();

				if (!paused && loopsLeft == letters.getCycles()) {
					finished = true;

				}
			}
			else {//其他精灵的动画
				// tick++ == 3 is true on every fourth call (tick 0,1,2,3), so with 3 frames one
				// pass takes 12 calls.
				if (tick++ == 3) {
					frame++;
					if (frame > frameCounts[id] - 1) {
						frame = 0;
						// A paused pass still wraps the frame but uses up no loop.
						if (!paused) {
							loopsLeft--;
						}
						// 循环次数用完
						if (loopsLeft == 0) {
							finished = true;
						}
					}
					tick = 0;
				}
			}// else
		}// (if type 12||18)
	}// (tick)

	public boolean isFinished() {
		return finished;
	}
	
	public void reset() {

	}

	public byte getType() {
		return type;
	}

	/**
	 * The byte cast wraps large values, so 300 becomes 44.
	 */
	public void setLoops(int i) {
		loopsLeft = (byte) i;
	}
}// (AnimatedSprite)
