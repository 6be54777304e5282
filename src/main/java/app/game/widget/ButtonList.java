/*
 * Holds a vector of buttons, each placed by its own offset, and slides them down into place as one
 * group. show sets the shared vertical shift to -115, and update adds 10 per call until the shift
 * reaches 0, then goes idle. Press and release reach only the buttons under the point, while
 * deselectOthers unpresses every button that is not under it.
 */
package app.game.widget;

import app.widget.Button;

import java.util.Vector;

import javax.graphics.Graphics;

public class ButtonList {
    private int y;
    private int x;
    private byte state;
    private final byte STATE_IDLE = 0;
    private final byte STATE_ACTIVE = 1;
    /**
     * Pixels added to the vertical shift on each update call.
     */
    private int speed = 10;
    private Vector buttons;

    public ButtonList() {
        buttons = new Vector();
    }

    // slides the buttons down step by step until the offset reaches 0
    public void update() {
        switch (state) {
            case STATE_ACTIVE:
                if (state == STATE_ACTIVE) {
                    // Starting from -115, eleven calls bring the shift to -5; the twelfth sets it
                    // to 0 and returns to idle.
                    if (y + speed < 0) {
                        y += speed;
                        for (int i = 0; i < buttons.size(); i++)
                            ((Button) buttons.elementAt(i)).moveBy(x, y);
                    } else {
                        y = 0;
                        for (int i = 0; i < buttons.size(); i++)
                            ((Button) buttons.elementAt(i)).moveBy(x, y);
                        state = STATE_IDLE;
                    }
                }
                break;
        }
    }

    public void pressAt(int x, int y) {
        for (int i = 0; i < buttons.size(); i++) {
            Button button = (Button) buttons.elementAt(i);
            if (button.isInside(x, y))
                button.press(x, y);
        }
    }

    /**
     * Moves the button by the list's current shift, as show and update do, so a button added at
     * any time stays in line with the others.
     */
    public void addItem(Button button, int x, int y) {
        button.setOffset(x, y);
        button.moveBy(this.x, this.y);
        buttons.addElement(button);
    }

    public void paint(Graphics g) {
        for (int i = 0; i < buttons.size(); i++)
            ((Button) buttons.elementAt(i)).draw(g);
    }

    public void clear() {
        buttons.removeAllElements();
    }

    public void releaseAt(int x, int y) {
        for (int i = 0; i < buttons.size(); i++) {
            Button button = (Button) buttons.elementAt(i);
            if (button.isInside(x, y))
                button.release(x, y);
        }
    }

    public void show() {
        y = -115;
        for (int i = 0; i < buttons.size(); i++)
            ((Button) buttons.elementAt(i)).moveBy(x, y);
        state = STATE_ACTIVE;
    }

    public void deselectOthers(int x, int y) {
        for (int i = 0; i < buttons.size(); i++) {
            Button button = (Button) buttons.elementAt(i);
            if (!button.isInside(x, y))
                button.setPressed(false);
        }
    }
}
