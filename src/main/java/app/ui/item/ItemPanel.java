/*
 * Tutorial step that highlights the bag window's use button with a HighlightOverlay and lets
 * touches through only when they land on that button. start looks up the button on the owning
 * ItemScene's canvas. If the button is absent, start pushes a null screen and leaves ready false,
 * so the step never reports active. A touch-up inside the button removes this step from the scene
 * and then forwards the release to the canvas.
 */
package app.ui.item;

import app.game4.GameMain;
import app.engine.Component;
import game.tutorial.FeatureGate;
import game.tutorial.HighlightOverlay;
import app.tutorial.TutorialStep;
import app.ui.widget.button.ButtonBase;
import javax.graphics.Graphics;

public class ItemPanel implements TutorialStep {
    private ItemScene screen;
    private ButtonBase world;
    private HighlightOverlay textPanel;
    private boolean ready;

    public ItemPanel(ItemScene screen) {
        this.screen = screen;
    }

    @Override
    public void start() {
        this.world = this.screen.canvas.detail.actions.useButton;
        if (this.world != null) {
            // The button's bounds and the FeatureGate width and height go to the overlay together
            // with the prompt text.
            int left = this.world.getLeft();
            int top = this.world.getTop();
            int width = this.world.getWidth();
            int height = this.world.getHeight();
            String text = "点击“使用”按钮，使用物品物品。";
            this.textPanel = new HighlightOverlay(text, left, top, width, height, FeatureGate.width, FeatureGate.height);
            this.ready = true;
        } else {
            GameMain.pushScreen((Component) null);
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        // Only touches inside both the button and the highlighted area reach the bag window.
        if (this.world != null && this.world.isInside(x, y) && this.textPanel != null && this.textPanel.isInside(x, y)) {
            this.screen.canvas.press(x, y);
        }
        // The overlay receives every press, whether or not it was forwarded to the canvas.
        if (this.textPanel != null) this.textPanel.press(x, y);
    }

    @Override
    public void render(Graphics g) {
        if (this.textPanel != null) this.textPanel.draw(g);
    }

    @Override
    public void onTouchMove(int x, int y) {
    }

    @Override
    public void onTouchUp(int x, int y) {
        if (this.world != null && this.world.isInside(x, y) && this.textPanel != null && this.textPanel.isInside(x, y)) {
            // The step is removed before the canvas sees the release, so the canvas handles that
            // release with this step already gone.
            this.screen.removeStep(this);
            this.screen.canvas.release(x, y);
        }
        if (this.textPanel != null) this.textPanel.release(x, y);
    }

    @Override
    public boolean isActive() {
        return this.ready;
    }

    @Override
    public void stop() {
        if (this.textPanel != null) this.textPanel.dispose();
    }
}
