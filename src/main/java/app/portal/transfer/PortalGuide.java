/*
 * Tutorial step that highlights the first group-14 map object and shows a text on what a portal
 * is. start finds it and builds the overlay, or clears the active screen when none exists, leaving
 * the step inactive. Presses and releases only go to the overlay, never to the world, and the
 * first release anywhere ends the step.
 */
package app.portal.transfer;

import app.engine.Component;
import app.game4.GameMain;
import app.tutorial.TutorialStep;
import game.tutorial.HighlightOverlay;
import game.tutorial.FeatureGate;
import game.sprite.Renderable;

import java.util.Enumeration;

import javax.graphics.Graphics;

/**
 * 传送阵提示
 *
 *   高亮传送阵并提示其功能
 *   抬起触点后结束本步骤
 */
public class PortalGuide implements TutorialStep {

    private PortalScene owner;

    private HighlightOverlay portalText;

    public PortalGuide(PortalScene portalScene) {
        owner = portalScene;
    }

    // 瓦片坐标转换为屏幕像素坐标（每格 48 像素）
    private int toPixelX(int tileX){ return (tileX - owner.world.map.getStartCol() - 3) * 48; }
    private int toPixelY(int tileY){ return (tileY - owner.world.map.getStartRow() - 3) * 48; }

    private boolean ready;

    @Override
    public void start() {
        // The box is 64 pixels square, shifted 8 left and 56 up from the object's tile origin.
        int tx = 0, ty = 0, sx = 64, sy = 0;
        Enumeration enums = owner.world.map.getObjects().elements();
        while (enums.hasMoreElements()) {
            Renderable r = (Renderable) enums.nextElement();
            if (r.getGroup() == 14) {
                // Example: tile column 10, row 8, start column and row 2 give x = (10 - 2 - 3) *
                // 48 - 8 = 232 and y = (8 - 2 - 3) * 48 - 56 = 88.
                tx = toPixelX(r.getSlot()) - 8;
                ty = toPixelY(r.getTimer()) - 56;
                sy = 64;
                break;
            }
        }

        if (sx == 0 || sy == 0) {
            GameMain.pushScreen((Component) null);
            return;
        }

        // Input, walking and the joystick are stopped while the highlight is shown.
        owner.world.world.resetInputHandler();
        owner.world.world.cancelPathing();
        if (owner.world.world.getBattleController() != null) {
            owner.world.world.getBattleController().stop();
        }

        String info = "这个东西叫做“传送阵”，“传送阵”有很多，去往各个不同的地点，是快速到达目的地的便捷途径，也可以是进入一些异常空间的入口。";
        portalText = new HighlightOverlay(info, tx, ty, sy, sx, FeatureGate.width, FeatureGate.height);

        ready = true;
    }

    @Override
    public void onTouchDown(int x, int y) {
        if (portalText != null) {
            portalText.press(x, y);
        }
    }

    @Override
    public void render(Graphics g) {
        if (portalText != null) {
            portalText.draw(g);
        }
    }

    @Override
    public void onTouchUp(int x, int y) {
        if(portalText != null) {
            portalText.release(x, y);
        }

        // Runs on every release, even one outside the overlay.
        owner.removeStep(this);
    }

    @Override
    public boolean isActive() {
        return ready;
    }

    @Override
    public void stop() {
        if (portalText != null) {
            portalText.dispose();
        }
    }

    @Override
    public void onTouchMove(int x, int y) {
    }
}
