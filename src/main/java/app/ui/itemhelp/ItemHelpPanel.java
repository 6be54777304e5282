/*
 * Tutorial step that shows a full-screen overlay from FeatureGate.createOverlay with a framed help
 * text centred on screen, and ends on any touch-up. start builds the label, the frame and the
 * overlay pixels. render repositions the frame and label on every frame. onTouchUp removes the
 * step and records it through FeatureGate.saveScreen with UseItemState.depth. stop disposes the
 * frame and drops the pixels.
 */
package app.ui.itemhelp;

import app.engine.GameCanvas;
import game.tutorial.FeatureGate;
import app.tutorial.TutorialStep;
import app.item.UseItemState;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;
import javax.graphics.Graphics;
import app.sprite.FrameSprite;

public class ItemHelpPanel implements TutorialStep {
    private ItemHelpScene screen;
    private FrameSprite sprite;
    private TextLabel description;
    private int[] iconIds;
    private boolean loaded;

    public ItemHelpPanel(ItemHelpScene screen) {
        this.screen = screen;
    }

    @Override
    public void start() {
        this.description = new TextLabel(
                Fonts.fontSize20,
                "    物品包括很多种类，能使用的物品基本包括“药水”、“料理”、以及一些特殊的物品。“药水”能够恢复人物的各种状态，比如“体力”、“魔力”。“料理”可以暂时提升人物的某些属性，在挑战高级敌人或者PK时是非常必要的东西。“药水”还能对队员及佣兵使用，效果都是一样的哦。",
                480, 8);
        this.description.setBaseColor(0xFFFFFF);
        // The frame is 48 pixels larger than the text in each dimension.
        this.sprite = new FrameSprite(ImageLoader.acquireImage("rect5.png", 5), this.description.getWidth() + 48, this.description.getHeight() + 48);
        this.iconIds = FeatureGate.createOverlay();
        this.loaded = true;
    }

    @Override
    public void render(Graphics g) {
        if (this.iconIds != null) {
            // Skipped once iconIds is null, which stop() sets.
            g.drawPixels(this.iconIds, 0, FeatureGate.width, 0, 0, FeatureGate.width, FeatureGate.height, true);
        }
        // The frame is placed at half the screen size with anchor 3, and the label is then placed
        // at the frame's reported position with the same anchor value.
        this.sprite.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        this.sprite.draw(g);
        this.description.place(this.sprite.getPosX(), this.sprite.getPosY(), 3);
        this.description.draw(g);
    }

    @Override
    public void onTouchDown(int x, int y) {
    }

    @Override
    public void onTouchMove(int x, int y) {
    }

    @Override
    public void onTouchUp(int x, int y) {
        // Any release ends the step; there is no hit test.
        this.screen.removeStep(this);
        // Called after removal with 1 and the current UseItemState.depth.
        FeatureGate.saveScreen((byte) 1, UseItemState.depth);
    }

    @Override
    public boolean isActive() {
        return this.loaded;
    }

    @Override
    public void stop() {
        this.sprite.dispose();
        // Clearing the pixels makes render skip the overlay from now on.
        this.iconIds = null;
    }
}
