/*
 * Contract that GameCanvas drives: update each frame, paint on redraw and onRender when shown,
 * plus key callbacks that carry mapKey bit masks and pointer callbacks.
 */
package app.engine;

import javax.graphics.Graphics;

public interface Screen {

    public abstract void onPointerPressed(int i, int j);

    public abstract void onKeyPressed(int keys);

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void onRender();

    public abstract void onKeyReleased(int i);

    public abstract void onPointerReleased(int i, int j);

    public abstract void onPointerDragged(int i, int j);
}
