/*
 * Tutorial step that dims the screen with FeatureGate's overlay pixels and shows a centered framed
 * text about tasks; the first release anywhere removes it. That release also advances the feature
 * gate when it reports done with gate 0 blocked: item-use tracking is started, the task blocker
 * cleared, flags set and state plus screen 0 saved.
 */
package app.task2;

import app.engine.GameCanvas;
import app.item.UseItemState;
import app.sprite.FrameSprite;
import app.task.TaskBlocker;
import app.tutorial.TutorialStep;
import game.tutorial.FeatureGate;
import app.battle6.Fonts;
import app.battle6.ImageLoader;
import app.battle6.TextLabel;

import javax.graphics.Graphics;

/**
 * 任务说明面板
 *
 *   说明文字 面板居中显示
 *   任何点击面板都会移除这个面板，一次性
 */
public class TaskPanel implements TutorialStep {

    private TaskScene owner;

    public TaskPanel(TaskScene owner) {
        this.owner = owner;
    }

    private FrameSprite sprite;
    private TextLabel textBox;
    private int[] pixels;

    private boolean ready;

    @Override
    public void start() {
        textBox = new TextLabel(Fonts.fontSize20,
                "    “任务”是获得物品的一个有效的途径，在游戏中任务占据了不可取代的地位，一个困难的任务，它的奖励也很丰富，所以有任务就接吧，它是提升你自身能力的重要途径。",
                480, 8);
        textBox.setBaseColor(0xffffff);

        // The frame is 48 pixels wider and taller than the text, leaving 24 pixels on each side.
        sprite = new FrameSprite(
                ImageLoader.acquireImage("rect5.png", 5),
                textBox.getWidth() + 48,
                textBox.getHeight() + 48
        );

        pixels = FeatureGate.createOverlay();
        ready = true;
    }

    @Override
    public void onTouchDown(int x, int y) {
    }

    @Override
    public void render(Graphics g) {
        if (pixels != null) {
            g.drawPixels(pixels, 0, FeatureGate.width, 0, 0,
                    FeatureGate.width, FeatureGate.height, true);
        }

        sprite.place(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,Graphics.VCENTER | Graphics.HCENTER);
        sprite.draw(g);

        // The text is anchored at the frame's position with the same centering, so both share one
        // center.
        textBox.place(sprite.getPosX(), sprite.getPosY(), Graphics.VCENTER | Graphics.HCENTER);
        textBox.draw(g);
    }

    @Override
    public void onTouchUp(int x, int y) {
        // Removal happens first, whatever the gate state.
        owner.removeStep(this);

        if (FeatureGate.isDone() && FeatureGate.isBlocked((byte) 0))
        {
            // 激活和管理使用过道具的信息
            UseItemState.init();
            // 清空任务的标志
            TaskBlocker.clear();
            // The blockFlags changes come before saveState so the saved state includes them.
            FeatureGate.blockFlags[0] = 2;
            FeatureGate.blockFlags[1] = 1;
            FeatureGate.saveState();
            FeatureGate.saveScreen((byte)0, TaskBlocker.depth);
        }
    }

    @Override
    public boolean isActive() {
        return ready;
    }

    @Override
    public void stop() {
        sprite.dispose();
        pixels = null;
    }

    @Override
    public void onTouchMove(int x, int y) {
    }
}
