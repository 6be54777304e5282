/*
 * Main-menu button with a GM icon and label; activating plays sound 4 and constructs a
 * ContactGmDialog, detaching disposes the icon, and the overlay hook draws nothing.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.quest.ContactGmDialog;
import game.menu2.IconButton;

public class GmButton extends MenuButton {
    public GmButton(int x, int y, int alignment) {
        super(x, y, alignment);

        badge = new IconButton("icon_gm.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_gm.png", 20);
    }

    @Override
    protected void drawOverlay(javax.graphics.Graphics g) {
    }

    @Override
    public void onDetach() {
        badge.dispose();
    }

    @Override
    public void activate() {
        SoundEffects.playSound((byte) 4, 1);
        ContactGmDialog dialog = new ContactGmDialog();
    }
}
