/*
 * Declares the touch, draw and closed-state calls that ChannelRechargeView forwards to its
 * implementation.
 */
package app.recharge;

import javax.graphics.Graphics;

public interface Touchable {

	public abstract void press(int x, int y);

	public abstract void draw(Graphics g);

	public abstract void release(int x, int y);

	public abstract void onReleased(int x, int y);

	public abstract boolean isClosed();

}
