/*
 * Draws a framed panel with a poster image and a scrollable area holding one word-wrapped white
 * text label. Touch, release and move events are passed on to the scroll area, with press limited
 * to points inside it.
 */
package app.ui.login.widget;

import app.battle6.Fonts;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.sprite.ScrollPanel;
import app.sprite.Sprite;

public class ServerListPanel extends Sprite {
    public final byte STATE_NORMAL = 0;
    public final byte STATE_ACTIVE = 1;
    private final byte STATE_DISABLED = 2;
    private boolean visible;
    private int originX;
    private int originY;
    private Image frameImage;
    private Image posterImage;
    private ScrollPanel optionList;
    private TextLabel textLabel;

    public ServerListPanel(int x, int y) {
        super();
        visible = true;
        originX = x;
        originY = y;
        frameImage = loadImage("frame1.png", 36);
        posterImage = loadImage("affiche.png", 36);
        // A 415 by 449 frame, the same height the screen uses when centring.
        setRect(x, y, 415, 449, 20);
        // The scroll area sits 38 right of and 105 below the frame origin; setPosition keeps this
        // inset.
        optionList = new ScrollPanel(originX + 38, originY + 105, 345, 329, 20);
        textLabel = new TextLabel(Fonts.fontSize24, "", optionList.getWidth(), 6);
        textLabel.setBaseColor(0xFFFFFF);
    }

    @Override
    public void press(int touchX, int touchY) {
        if (optionList.isInside(touchX, touchY)) {
            optionList.press(touchX, touchY);
        }
    }

    public void setText(String text) {
        // Only a changed text rebuilds the list: it is emptied, then the same label is wrapped
        // again and added.
        if (!textLabel.getText().equals(text)) {
            optionList.dispose();
            textLabel.setTextWrapped(text, optionList.getWidth());
            optionList.addItem(textLabel);
        }
    }

    @Override
    public void draw(Graphics canvas) {
        if (visible) {
            canvas.drawImageAligned(frameImage, getLeft(), getTop(), 20);
            canvas.drawImageAligned(posterImage, getLeft() + 38, getTop() + 20, 20);
            optionList.draw(canvas);
        }
    }

    @Override
    public void release(int touchX, int touchY) {
        optionList.release(touchX, touchY);
    }

    @Override
    public void onReleased(int touchX, int touchY) {
        optionList.onReleased(touchX, touchY);
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        // The frame follows posX/posY, and the scroll area is moved by the same inset.
        optionList.place(x + 38, y + 105, 20);
    }
}
