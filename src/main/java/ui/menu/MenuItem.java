/*
 * What Menu needs of each entry: edges and size, a stored slide speed, selection, two hit tests,
 * drawing and disposal.
 */
package ui.menu;

import javax.graphics.Graphics;

public interface MenuItem {
    void dispose();
    void setStep(int i);
    void place(int i, int i2, int i3);
    void draw(Graphics graphics);
    void setSelected(boolean z);
    int getWidth();
    int getHeight();
    int getStep();
    int getRight();
    boolean isPressedAt(int i, int i2);
    int getLeft();
    boolean isOver(int i, int i2);
}
