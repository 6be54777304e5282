/*
 * Contract shared by these battle effects: a tick-driven advance, an isFinished poll, drawing at a
 * w/h offset, and position, depth and state setters that many implementers here leave empty.
 */
package game.effect2;

import javax.graphics.Graphics;

public interface Effect {

	boolean isFinished();

	void advance();

	byte getGroup();

	int getLayer();

	int getLife();

	int getX();

	int getY();

	void reset();

	void setAlpha(int alpha);

	void draw(Graphics g, int w, int h);

	void setX(int x);

	void setY(int y);

	void setDepth(int depth);

	void setLevel(byte level);

	void setState(byte phase);

	void setScale(int scale);

	void setPhase(byte phase);

	void setMode(byte flip);

	void setTimer(int timer);

	byte getStatus();
}
