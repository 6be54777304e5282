/*
 * Full player status panel combining a framed background, a PlayerHeadPanel, a DetailsPanel with
 * health and mana bars, and an EffectList of timed effects. draw positions each child relative to
 * the frame or the head panel on every frame. DetailsPanel pulls fresh values from the RoleData on
 * each draw. onDetach disposes all four children.
 */
package game.ui.hud;

import android.util.Log;
import app.data.RoleData;
import app.ui.listener2.PointerListener;
import game.ui.timer.EffectList;
import javax.graphics.Graphics;
import app.map.BattleScene;
import app.sprite.FrameSprite;
import app.sprite.Sprite;

public class PlayerPanel extends Sprite implements PlayerView, PointerListener {

    private RoleData player;
    private FrameSprite frame;
    private DetailsPanel details;

    private PlayerHeadPanel headPanel;
    private EffectList effects;

    public PlayerPanel(RoleData player) {
        this(player, 0, 0, 20);
    }

    public PlayerPanel(RoleData player, int x, int y, int align) {
        this.player = player;
        frame = new FrameSprite(loadImage("r.png", 5), 203, 63);
        details = new DetailsPanel();
        headPanel = new PlayerHeadPanel(player);
        // These coordinates are only initial; draw re-places the list beneath the head panel on
        // every frame.
        effects = new EffectList(player, frame.getLeft() + 64, frame.getBottom() - 8, frame.getWidth() - 72, 40, 20);
        // The panel keeps the frame's width but uses a fixed height of 72.
        this.setRect(x, y, frame.getWidth(), 72, align);
        // Logs the player's name and hp each time a panel is constructed.
        Log.i("moveber", player.getCharacterName() + "   " + player.getHp());
    }

    @Override
    public void draw(Graphics canvas) {
        frame.place(getPosX(), getPosY(), 3);
        frame.draw(canvas);
        headPanel.place(frame.getLeft() + 44, frame.getTop() + 38, 3);
        headPanel.draw(canvas);
        details.place(getRight() - 10, getPosY() + 2, 10);
        details.draw(canvas);
        effects.place(headPanel.getRight(), frame.getBottom() + 1, 20);
        effects.draw(canvas);
    }

    @Override
    public RoleData getPlayer() {
        return player;
    }

    /**
     * Only the head panel's VIP icon region counts as a hit.
     */
    public boolean hitsHeadPanel(int x, int y) {
        return headPanel.hitsVipIcon(x, y);
    }

    @Override
    public void onDetach() {
        frame.dispose();
        details.dispose();
        headPanel.dispose();
        effects.dispose();
    }

    private class DetailsPanel extends Sprite {
        private HpBar hpBar;
        private MpBar mpBar;

        public DetailsPanel() {
            setRect(posX, posY, 96, 40, alignment);
            hpBar = new HpBar();
            mpBar = new MpBar();
        }

        @Override
        public void draw(Graphics canvas) {
            hpBar.place(getRight(), getPosY() - 2, 0x28);
            // Feeds getMinLevel as the value and getAttack as the maximum, refreshed on every
            // frame.
            hpBar.setHealth(player.getMinLevel(), player.getAttack());
            // Bag flags change only for the panel whose player's getMp equals the local userId;
            // any other panel keeps its last value, which starts as false.
            if (player.getMp() == BattleScene.player.userId) {//判断脚色
                if (BattleScene.player.hpBonus > 0) {
                    hpBar.setShowBag(true);
                } else {
                    hpBar.setShowBag(false);
                }
            }
            hpBar.draw(canvas);

            mpBar.place(getRight() - 3, getPosY() + 2, 24);
            // Mana uses getDefense as the value and getSpeed as the maximum.
            mpBar.setMana(player.getDefense(), player.getSpeed());
            if (player.getMp() == BattleScene.player.userId) {//判断脚色
                if (BattleScene.player.mpBonus > 0) {
                    mpBar.setShowBag(true);
                } else {
                    mpBar.setShowBag(false);
                }
            }
            mpBar.draw(canvas);
        }

        @Override
        public void onDetach() {
            hpBar.dispose();
            mpBar.dispose();
        }
    }
}
