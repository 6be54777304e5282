/*
 * Effects are placed and started, then drawn each frame until isFinished reports true.
 */
package app.effects2;

import javax.graphics.Graphics;

public interface Playable {
	void dispose();

	void place(int x, int y, int alignment);

	void draw(Graphics g);

	void start();

	public boolean isFinished();
}
