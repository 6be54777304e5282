/*
 * A five-slot tab bar for the arena screen. Slot 0 calls onChallenge, slot 1 calls onShop and slot
 * 4 calls onExit on the ArenaListener. Slots 2 and 3 get no image and no action.
 */
package game.ui.arena;

import app.ui.listener3.Callback;
import app.ui.dialog.footer.TabBar;
import javax.graphics.Image;

public class ArenaMenu extends TabBar {

    private ArenaListener listener;

    public ArenaMenu() {
        // These indexes must match the array positions filled in createItems.
        items[0].setClickListener(new ChallengeAction());
        items[1].setClickListener(new ShopAction());
        items[4].setClickListener(new ExitAction());
    }

    /**
     * Must be set before any tab is clicked, because each action calls the listener without a null
     * check.
     */
    public void setListener(ArenaListener listener) {
        this.listener = listener;
    }

    @Override
    protected Image[] createItems() {
        // The array length sets the tab count, and the null entries leave slots 2 and 3 without an
        // icon.
        Image[] images = new Image[5];
        images[0] = loadImage("function_icon_challenge.png", 5);
        images[1] = loadImage("function_icon_shop.png", 5);
        images[2] = null;
        images[3] = null;
        images[4] = loadImage("function_icon_exit.png", 5);
        return images;
    }

    private class ExitAction implements Callback {

        @Override
        public void onAction() {
            listener.onExit();
        }
    }

    private class ChallengeAction implements Callback {

        @Override
        public void onAction() {
            listener.onChallenge();
        }
    }

    private class ShopAction implements Callback {

        @Override
        public void onAction() {
            listener.onShop();
        }
    }
}
