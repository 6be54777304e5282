/*
 * Pointer, drawing and closing contract that DialogManager uses to route presses to dialogs.
 */
package app.dialog;

import javax.graphics.Graphics;

public interface Dialog {
    void press(int x, int y);

    void render(Graphics g, int x, int y);

    void release(int x, int y);

    boolean contains(int x, int y);

    boolean isClosed();

    void close();
}
