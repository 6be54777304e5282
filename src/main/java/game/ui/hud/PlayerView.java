/*
 * View contract shared by player panels: placement, corner position and the RoleData shown.
 */
package game.ui.hud;

import app.data.RoleData;
import app.ui.listener2.PointerListener;

public interface PlayerView extends PointerListener {
    RoleData getPlayer();

    void place(int posx, int posy, int align);

    int getLeft();

    int getTop();
}
