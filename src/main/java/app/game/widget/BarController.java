/*
 * Owns one top bar: a DragonBar on low-resolution devices and a PlainBar otherwise. reset moves
 * the bar 115 px above the screen and starts the slide, and each update lowers it until it rests
 * at 0. Nothing is drawn until reset has been called, because state starts at 0.
 */
package app.game.widget;

import app.game.GameManager;

import javax.graphics.Graphics;

public class BarController {
    private BarControl control;
    private byte state;

    public BarController() {
        if (GameManager.lowResolution) {
            control = new DragonBar(0, -115);
        } else {
            control = new PlainBar(0, -115);
        }
    }

    // state 1: bar slides down from above; state 2: bar in place
    public void update() {
        if (state == 1) {
            // Starting from -115, eleven updates bring the bar to -5; then -5 + 10 is not below 0,
            // so the twelfth update snaps it to 0.
            if (control.getRawPosY() + 10 < 0) {
                control.setY(control.getRawPosY() + 10);
            } else {
                control.setY(0);
                state = 2;
            }
        }
        control.tick();
    }

    public void pressAt(int x, int y) {
        if (control.isInside(x, y))
            control.press(x, y);
    }

    public void paint(Graphics g) {
        if (state > 0)
            control.draw(g);
    }

    public void reset() {
        control.setY(-115);
        state = 1;
    }

    public void releaseAt(int x, int y) {
        if (control.isInside(x, y)) {
            System.out.println("upBarControl pointerReleased");
            control.release(x, y);
        }
    }

    public void dragAt(int x, int y) {
        control.onReleased(x, y);
    }
}
