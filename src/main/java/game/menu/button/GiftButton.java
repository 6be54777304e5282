/*
 * Main-menu button with a gift icon and label. Activating plays sound 4 and constructs a
 * RedeemCodeScreen. Detaching disposes the icon built in the constructor, and the overlay hook
 * draws nothing.
 */
package game.menu.button;

import app.audio.SoundEffects;
import game.menu2.IconButton;
import game.menu2.MainMenuScreen;
import game.ui.panel2.RedeemCodeScreen;

public class GiftButton extends MenuButton {
    private MainMenuScreen owner;

    public GiftButton(MainMenuScreen panel, int x, int y, int anchor) {
        super(x, y, anchor);

        owner = panel;

        badge = new IconButton("icon_liwu.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_liwu.png", 20);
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

        new RedeemCodeScreen();
    }
}
