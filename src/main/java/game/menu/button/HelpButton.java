/*
 * Main-menu button with a help icon and label that leads to a MapScreen. Activating plays sound 4
 * and closes the owning menu through handleLogout, which sends any changed setting flags first.
 * Only then does it push the MapScreen. Detaching disposes the icon.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.game4.GameMain;
import game.menu2.IconButton;
import game.menu2.MainMenuScreen;
import game.ui.panel2.MapScreen;

public class HelpButton extends MenuButton {
    private MainMenuScreen owner;

    public HelpButton(MainMenuScreen panel, int x, int y, int alignment) {
        super(x, y, alignment);

        badge = new IconButton("icon_help.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_help.png", 20);

        owner = panel;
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

        owner.handleLogout();

        GameMain.pushScreen(new MapScreen());
    }
}
