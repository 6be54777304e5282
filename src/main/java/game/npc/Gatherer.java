/*
 * Extends the map actor with a target sprite drawn above it and a short sequence that runs once
 * the target reports finished. While inactive, a finished target is kept until setLocked makes it
 * ready, and then it is removed. While active, draw plays the smoke effect, hands the target's
 * owner to the target's map objects, and then disposes the target, advancing one step per frame.
 */
package game.npc;

import javax.graphics.Graphics;
import game.sprite.PositionedSprite;
import game.sprite.Renderable;
import game.sprite.SmokeEffect;

public class Gatherer extends Actor {
    private SmokeEffect effect;
    private ActorSprite target;
    /**
     * Sequence position inside draw: 0 plays the effect, 1 moves the owner, 2 cleans up and resets
     * to 0.
     */
    private byte step;
    private boolean active;

    public Gatherer(PositionedSprite map, int x, int y, String name, int type) {
        super(map, x, y, name, type);
    }

    public void setEffect(SmokeEffect effect) {
        this.effect = effect;
    }

    public void setTarget(ActorSprite target) {
        this.target = target;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLocked(boolean locked) {
        if (this.target != null) {
            this.target.setReady(locked);
        }
    }

    // 调用父类draw()，处理动画播放和清理逻辑
    @Override
    public void draw(Graphics g) {
        super.draw(g);
        if (this.target != null) {
            this.target.place(this.screenX + 24, this.screenY - 75, 33);
            this.target.drawSelf(g);
        }
        if (this.target != null && this.target.isFinished()) {
            // Inactive: the target is disposed only after setLocked(true) makes it ready, and draw
            // returns here either way, so no step runs.
            if (!this.active) {
                if (this.target.isReady()) {
                    this.target.removeFlag("caijinzhi");
                    this.target.dispose();
                    this.target = null;
                }
                return;
            }
            this.target.setVisible(false);
            // 分步处理：播放特效 -> 转移拥有者 -> 清理目标
            switch (this.step) {
                case 0:
                    // Step 1 is reached only when an effect finishes, so without an effect set the
                    // sequence holds at step 0.
                    if (this.effect != null) {
                        this.effect.draw(g, this.screenX, this.screenY + 15);
                        if (this.effect.isFinished()) {
                            this.effect.dispose();
                            this.effect = null;
                            this.step = 1;
                        }
                        break;
                    }
                    break;
                case 1:
                    this.step = 2;
                    // The owner is registered in the target's map objects under its own name
                    // before it is detached from the target.
                    if (this.target.getOwner() != null) {
                        this.target.getMapObjects().put(this.target.getOwner().getName(), this.target.getOwner());
                        this.target.setOwner((Renderable) null);
                    }
                    break;
                case 2:
                    if (this.target.isConfirmed()) {
                        this.target.removeFlag(String.valueOf(this.target.getExtra()));
                    }
                    this.target.removeFlag("caijinzhi");
                    this.target.dispose();
                    this.target = null;
                    // Clearing active and step lets a later target run the same sequence from the
                    // start.
                    this.active = false;
                    this.step = 0;
                    break;
            }
        }
    }
}
