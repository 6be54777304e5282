/*
 * Base type for the items ScreenStack keeps, with empty hooks for lifecycle, input and drawing
 * that subclasses override. While parent is non-null, ScreenStack draws and prepares the parent in
 * its place and withholds input.
 */
package app.engine;

import javax.graphics.Graphics;

public abstract class Component {

    Component parent;

    public Component() {
        this.parent = null;
    }

    public Component(Component parent) {
        this.parent = parent;
    }

    public void onRemoved() {
    }

    public void prepare() {
    }

    public void onIndexChanged(int index) {
    }

    public void press(int x, int y) {
    }

    public void playSound(String str, int i) {
    }

    public void draw(Graphics g) {
    }

    public void onKeyReleased(int i) {
    }

    public void release(int x, int y) {
    }

    public void init() {
    }

    public void onReleased(int x, int y) {
    }
}
