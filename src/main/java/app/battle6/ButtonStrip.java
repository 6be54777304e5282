/*
 * A composite list item built from CharButton instances. The constructor keeps them in order and
 * joins their characters into one text. Highlighting is passed down to every button, a hit on any
 * button counts as a hit on the strip, and onClick then fires the single registered Callback.
 */
package app.battle6;

import java.util.Vector;

import app.ui.listener3.Callback;
import app.ui3.ListItem;
import javax.graphics.Graphics;

public class ButtonStrip extends ListItem {

    private Vector<CharButton> items = new Vector<CharButton>();

    private String text;

    private Callback listener;

    public ButtonStrip(Vector<CharButton> pButtons) {
        text = "";
        // Buttons keep the order of pButtons, so buttons for 'O' then 'K' give the text "OK".
        for (int i = 0; i < pButtons.size(); i++) {

            CharButton vButton = pButtons.elementAt(i);

            items.add(vButton);

            text = text + vButton.getChar();

        }
    }

    public void setListener(Callback pListener) {
        listener = pListener;
    }

    @Override
    public void draw(Graphics pGraphics) {

    }

    @Override
    public void setHighlighted(boolean pHighlighted) {
        super.setHighlighted(pHighlighted);

        for (int i = 0; i < items.size(); i++) {
            items.elementAt(i).setHighlighted(pHighlighted);
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isInside(int pX, int pY) {

        boolean vContains = false;

        for (int i = 0; i < items.size(); i++) {

            CharButton vChar = items.elementAt(i);
            if (vChar.isInside(pX, pY)) {
                vContains = true;
                break;
            }

        }

        return vContains;
    }

    public void onClick() {

        // With no listener set, a click does nothing.
        if (listener != null) {
            listener.onAction();
        }
    }

}
