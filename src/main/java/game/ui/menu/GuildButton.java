/*
 * Menu tile whose claim plays sound 4 and pushes a new GuildScreen3. MenuButton draws the normal
 * and pressed images supplied here, both loaded with flag 24.
 */
package game.ui.menu;

import app.audio.SoundEffects;
import app.game4.GameMain;
import app.guild.GuildScreen3;
import javax.graphics.Image;

public class GuildButton extends MenuButton {
    @Override
    public void onClaim() {
        SoundEffects.playSound((byte) 4, 1);
        GameMain.pushScreen(new GuildScreen3());
    }

    @Override
    protected Image getNormalImage() {
        return this.loadImage("menu_icon_guild_big.png", 24);
    }

    @Override
    protected Image getPressedImage() {
        return this.loadImage("map_word_menubar_8.png", 24);
    }
}
