/*
 * Tutorial step that highlights the first map object of group 14 as the teleport point. start
 * converts its tile position to pixels, halts input, pathing and the battle controller, then
 * builds the overlay; if no such object exists it clears the active screen and stays inactive. A
 * press inside the overlay plays sound 4, removes the step and saves state plus screen 3 with
 * TransferState.depth.
 */
package app.portal.teleport;

import app.audio.SoundEffects;
import app.engine.Component;
import app.game4.GameMain;
import app.portal.TransferState;
import app.tutorial.TutorialStep;
import game.tutorial.HighlightOverlay;
import game.tutorial.FeatureGate;
import game.sprite.Renderable;

import java.util.Enumeration;

import javax.graphics.Graphics;

/**
 * 传送点点击指引
 *
 *   高亮传送点，指引用户点击离开神殿
 *   点击传送点后播放音效、保存并推进状态
 */
public class TeleportGuide implements TutorialStep {

    private TeleportScene owner;

    private HighlightOverlay teleportText;

    public TeleportGuide(TeleportScene owner) {
        this.owner = owner;
    }

    // 瓦片坐标转换为屏幕像素坐标（每格 48 像素）
    private int toPixelX(int tileX){ return (tileX - owner.world.map.getStartCol() - 3) * 48; }
    /**
     * Example: with start row 2, tile row 10 maps to (10 - 2 - 3) * 48 = 240 pixels; columns work
     * the same way.
     */
    private int toPixelY(int tileY){ return (tileY - owner.world.map.getStartRow() - 3) * 48; }

    private boolean ready;

    @Override
    public void start(){
        // sy stays 0 unless a group-14 object is found, which is what the check below tests; the
        // object's getSlot and getTimer give its tile column and row.
        int tx=0, ty=0, sx=48, sy=0;
        Enumeration enums = owner.world.map.getObjects().elements();
        while (enums.hasMoreElements()) {
            Renderable r = (Renderable) enums.nextElement();
            if (r.getGroup() == 14) {
                tx = toPixelX(r.getSlot());
                ty = toPixelY(r.getTimer());
                sy = 48;
                break;
            }
        }

        if (sx == 0 || sy == 0) {
            GameMain.pushScreen((Component) null);
            return;
        }

        owner.world.world.resetInputHandler();
        owner.world.world.cancelPathing();
        if (owner.world.world.getBattleController() != null) {
            owner.world.world.getBattleController().stop();
        }

        teleportText = new HighlightOverlay("点击“传送点”离开神殿吧。",
                tx, ty, sy, sx, FeatureGate.width, FeatureGate.height);

        ready = true;
    }

    @Override
    public void onTouchDown(int x, int y){
        if (teleportText != null && teleportText.isInside(x, y)) {
            SoundEffects.playSound((byte) 4, 1);

            owner.removeStep(this);

            // 机制推进
            FeatureGate.saveState();
            FeatureGate.saveScreen((byte)3,TransferState.depth);
        }

        // Every press reaches the overlay, whether or not it hit the target.
        if (teleportText != null) {
            teleportText.press(x, y);
        }
    }

    @Override
    public void render(Graphics g){
        if (teleportText != null) {
            teleportText.draw(g);
        }
    }

    @Override
    public void onTouchUp(int x, int y){
        if (teleportText != null) {
            teleportText.release(x, y);
        }
    }

    @Override
    public boolean isActive(){
        return ready;
    }

    @Override
    public void stop(){
        if (teleportText != null) {
            teleportText.dispose();
        }
    }

    @Override
    public void onTouchMove(int x, int y) {

    }
}
