/*
 * Tutorial step that highlights the bag card whose selected item reads “1级生命精华” and lets only that
 * card be tapped. start searches the grid and builds the overlay over the card's bounds, or clears
 * the active screen when no card matches, leaving ready false. Touches inside both the card and
 * the overlay are forwarded to the bag screen, and on release this step is also removed first.
 */
package app.item.essence;

import app.engine.Component;
import app.game4.GameMain;
import app.sprite.Sprite;
import app.tutorial.TutorialStep;
import app.ui.dialog.card.LevelCard;
import game.tutorial.HighlightOverlay;
import game.tutorial.FeatureGate;
import game.stats.BaseStats;

import java.util.Vector;

import javax.graphics.Graphics;

/**
 * 生命精华指引
 *
 * 功能描述
 *   高亮背包中的“1级生命精华”，点击后交给背包界面处理
 */
public class EssenceGuide implements TutorialStep {

    private Sprite essenceItem;

    private HighlightOverlay essenceText;

    private boolean ready;

    private EssenceScene owner;

    public EssenceGuide(EssenceScene owner ) {
        this.owner = owner;
    }

    @Override
    public void start(){
        Vector v = owner.essenceView.grid.getItems();
        // Cards without a selected item are skipped, and the first match wins.
        for (int i = 0; i < v.size(); i++){
            LevelCard c = (LevelCard)v.elementAt(i);
            BaseStats b = c.getSelectedItem();
            if (b != null) {
                if (b.getText().equals("1级生命精华")) {
                    essenceItem = c;
                    break;
                }
            }
        }

        if (essenceItem != null) {
            int tx = essenceItem.getLeft();
            int ty = essenceItem.getTop();
            int sx = essenceItem.getWidth();
            int sy = essenceItem.getHeight();

            essenceText = new HighlightOverlay("点击“1级生命精华”物品，进行操作。",
                    tx, ty, sx, sy, FeatureGate.width, FeatureGate.height);

            ready = true;
        } else {
            GameMain.pushScreen((Component) null);
        }
    }

    @Override
    public void onTouchDown(int x, int y){
        // The bag screen only sees a press that falls inside both the card and the overlay; every
        // press still reaches the overlay below.
        if (essenceItem != null && essenceItem.isInside(x,y)) {
            if (essenceText != null && essenceText.isInside(x,y)) {
                owner.essenceView.press(x, y);
            }
        }

        if (essenceText != null) {
            essenceText.press(x, y);
        }
    }

    @Override
    public void render(Graphics g){
        if (essenceText != null) {
            essenceText.draw(g);
        }
    }

    @Override
    public void onTouchUp(int x, int y){
        if (essenceItem != null && essenceItem.isInside(x,y)) {
            if (essenceText != null && essenceText.isInside(x,y)) {
                // The step is removed before the bag screen handles the release.
                owner.removeStep(this);
                owner.essenceView.release(x, y);
            }
        }

        if (essenceText != null) {
            essenceText.release(x, y);
        }
    }

    @Override
    public boolean isActive(){
        // Stays false when start found no card, as well as before start runs.
        return ready;
    }

    @Override
    public void stop(){
        if (essenceText != null) {
            essenceText.dispose();
        }
    }

    @Override
    public void onTouchMove(int x, int y) {

    }
}
