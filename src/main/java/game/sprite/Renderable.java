/*
 * Contract for entries in SpriteList: draw(g) paints the object, getDepth orders it, and getGroup
 * decides whether equal depths are tie-broken on pixelY.
 */
package game.sprite;

import javax.graphics.Graphics;

public abstract interface Renderable {

	public abstract void advance();

	public abstract int getDepth();

	public abstract int getTimer();

	public abstract byte getKind();

	public abstract void draw(Graphics g);

	public abstract int getSlot();

	public abstract void setSlot(int n);

	public abstract void setScreenY(int n);

	public abstract byte getFlags();

	public abstract String getName();

	public abstract short getEndCol();

	public abstract short getEndRow();

	public abstract byte getGroup();
}
