/*
 * Harvestable map object. Each draw paints the object; a hover hint when no progress wheel is
 * attached and the map's objects lack "caijin"; and the attached ActorSprite wheel. Once the wheel
 * finishes, either the onDone badge drives a stage sequence (smoke effect, swap to frame 249,
 * blink countdown, then removal of flags and wheel), or, with no badge, a ready wheel is dropped
 * and, if it was confirmed, the frame is swapped and the countdown started. draw always ends with
 * advance, whose phase 3 blinks the object and whose phase 4 removes "caijin" and this object's
 * name from the map's objects.
 */
package game.npc;

import app.map.GameMap;
import game.sprite.PositionedSprite;
import game.sprite.ResourceLoader;
import game.sprite.SmokeEffect;
import app.splash.FlagBadge;

import javax.graphics.Graphics;

public class HarvestNpc extends Actor {
    public short width;
    public short height;
    public byte kind2;
    private ActorSprite wheel;
    private Hint effectSprite;
    private GameMap state;
    private FlagBadge onDone;
    private byte stage;
    private byte phase;
    private byte tickCount;
    private byte tickLimit;
    private byte remaining;
    private int itemId;
    private String itemName;
    private String tag = "";
    private SmokeEffect image;
    private boolean visible;
    private ResourceLoader store;

    public HarvestNpc(PositionedSprite map, int n, int n2, String s, int width, int height, int extra, int kind, ResourceLoader store, GameMap state) {
        // Passes n2 before n to Actor, the reverse of SmokeNpc's order.
        super(map, n2, n, s, extra);
        this.width = (short) width;
        this.height = (short) height;
        this.kind2 = (byte) kind;
        this.store = store;
        this.state = state;
        this.visible = true;
    }

    @Override
    public void advance() {
        // Phases 0 to 2 and unknown values do nothing; phase 3 falls through to the return after
        // its step.
        switch (this.phase) {
            // Worked count from tickCount 0: ten calls raise it to 10, then each call toggles
            // visibility and lowers both counters. Ten toggles later both reach 0 and the phase
            // becomes 4, leaving visibility as it started.
            case 3:
                // blink until the countdown runs out
                if (this.tickCount < this.tickLimit) {
                    ++this.tickCount;
                } else {
                    this.visible = !this.visible;
                    --this.remaining;
                    --this.tickLimit;
                    if (this.tickLimit <= 0 || this.remaining <= 0) {
                        this.phase = 4;
                    }
                }
            case 0:
            case 1:
            case 2:
            default:
                return;
            case 4:
                if (this.effectSprite != null) {
                    this.effectSprite.dispose();
                    this.effectSprite = null;
                }

                // Only logs whether the map still holds "caijin"; the removal below happens either
                // way.
                if (this.state.getObjects().containsKey("caijin")) {
                    System.out.println("有采集CAIJIN");
                } else {
                    System.out.println("没采集CAIJIN");
                }
                // With a wheel attached, "caijin" is removed through the wheel's flag table;
                // without one it is removed from the map's objects directly.
                if (this.wheel != null) {
                    this.wheel.removeFlag("caijin");
                    this.wheel.dispose();
                    this.wheel = null;
                }  else {
                    state.getObjects().remove("caijin");
                }
                // Removes this object from the map's object table by its name.
                state.getObjects().remove(this.getName());
                return;
        }
    }

    public byte getKind2() {
        return kind2;
    }

    public void setItem(int id, String info) {
        this.itemId = id;
        this.itemName = info;
    }

    public void setEffect(SmokeEffect image) {
        this.image = image;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void draw(Graphics g) {
        if (visible) {
            this.map.draw(g, this.screenX, this.screenY);
        }

        // The hint is created on demand and disposed as soon as hovering stops or a wheel is
        // attached.
        if (this.hovered && this.wheel == null) {
            if (this.effectSprite == null) {
                this.effectSprite = new Hint(10);
            }
            // The hint needs the base sprite's header and stays hidden while the map's objects
            // contain "caijin".
            if (this.map.header != null && !this.state.getObjects().containsKey("caijin")) {
                this.effectSprite.place(this.map.getCenterX(), this.screenY - 55, 33);
                this.effectSprite.draw(g);
            }
        } else if (this.effectSprite != null) {
            this.effectSprite.dispose();
            this.effectSprite = null;
        }

        if (this.wheel != null) {
            this.wheel.place(this.screenX + 24, this.screenY - 75, 33);
            this.wheel.drawSelf(g);

        }

        // Stages move on one per frame, except stage 0, which waits for the smoke effect to
        // finish, and stage 3, which runs the same ten-tick blink as phase 3 before stage 4.
        if (this.wheel != null && this.wheel.isFinished()) {
            if (this.onDone != null) {
                // The wheel is hidden but kept, so isFinished keeps this branch running through
                // the stages.
                this.wheel.setVisible(false);
                switch (this.stage) {
                    case 0:
                        if (this.image != null) {
                            this.image.draw(g, this.screenX, this.screenY + 8);
                            if (this.image.isFinished()) {
                                this.image.dispose();
                                this.image = null;
                                this.stage = 1;
                            }
                        } else {
                            this.stage = 1;
                        }
                        break;
                    case 1:
                        this.reloadDrop();
                        this.stage = 2;
                        break;
                    case 2:
                        this.stage = 3;
                        this.tickLimit = 10;
                        this.remaining = 10;
                        break;
                    case 3:
                        if (this.tickCount < this.tickLimit) {
                            ++this.tickCount;
                        } else {
                            this.visible = !this.visible;
                            --this.remaining;
                            --this.tickLimit;
                            if (this.tickLimit <= 0 || this.remaining <= 0) {
                                this.stage = 4;
                            }
                        }
                    default:
                        break;
                    case 4:
                        // Removes the wheel's extra value as a key, as well as "caijin", then
                        // detaches wheel, badge and hint; stage is left at 4.
                        this.wheel.removeFlag(this.wheel.getExtra() + "");
                        this.wheel.removeFlag("caijin");
                        this.wheel.dispose();
                        this.wheel = null;
                        this.onDone = null;
                        if (this.effectSprite != null) {
                            this.effectSprite.dispose();
                            this.effectSprite = null;
                        }
                }
            } else if (this.wheel.isReady()) {
                if (this.wheel.isConfirmed()) {
                    this.reloadDrop();
                    this.startCountdown();
                }
                this.wheel.removeFlag("caijin");
                this.wheel.dispose();
                this.wheel = null;
            }
        }

        // advance runs once per draw, so the phase 3 and 4 progress is tied to how often draw is
        // called.
        this.advance();
    }

    public void setWheelLocked(boolean ready) {
        if (this.wheel != null) {
            this.wheel.setReady(ready);
        }
    }

    public void setImage(ActorSprite wheel) {
        this.wheel = wheel;
    }

    public void setBadge(FlagBadge onDone) {
        this.onDone = onDone;
    }

    public void reloadDrop() {
        // Loads frame 249 from the store and makes it the object's base sprite.
        this.store.loadFrame(249);
        this.map = null;
        this.map = (PositionedSprite) this.store.getFrame(249 + "");
    }

    public void startCountdown() {
        this.phase = 3;
        this.tickLimit = 10;
        this.remaining = 10;
    }

    @Override
    public short getEndCol() {
        return this.width;
    }

    @Override
    public short getEndRow() {
        return this.height;
    }
}
