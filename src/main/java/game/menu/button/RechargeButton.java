/*
 * Main-menu button with a recharge icon and label. Activating plays sound 4 and closes the owning
 * menu through handleLogout, which sends any changed setting flags first, then pushes a
 * RechargeScreen2. Detaching disposes the icon, and the overlay hook draws nothing.
 */
package game.menu.button;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.recharge.RechargeScreen2;
import game.menu2.IconButton;
import game.menu2.MainMenuScreen;

public class RechargeButton extends MenuButton {
    private MainMenuScreen owner;

    public RechargeButton(MainMenuScreen panel, int x, int y, int anchor) {
        super(x, y, anchor);

        owner = panel;
        badge = new IconButton("icon_chongzhi.png", "", getPosX(), getTop() + 55, 3);

        label = loadImage("word_chongzhi.png", 20);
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

        GameMain.pushScreen(new RechargeScreen2());
    }
}
