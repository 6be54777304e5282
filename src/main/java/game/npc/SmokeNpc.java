/*
 * Smoke-source map object with a progress wheel and two completion flows chosen by smokeState,
 * which toBytes sets. State 0 is handled in draw and uses the callback badge and the "caijin"
 * flag; state 1 is handled in drawSmokeEffect and uses smokeActive and the "caijinchan" flag.
 * Every draw paints the base sprite with a particle burst near its bottom, the hover hint, the
 * wheel and any attached dialog, and ticks a Countdown that only group 7 objects get. getTime
 * reports the countdown's remaining time when there is one, otherwise the stored time.
 */
package game.npc;

import app.effects2.ParticleSystem;
import app.clock.Countdown;
import app.clock.TimerPanel;
import app.dialog.Dialog;
import app.map.BattleScene;
import app.map.GameMap;
import app.game2.GameManager;
import game.sprite.PositionedSprite;
import game.sprite.Renderable;
import game.sprite.SmokeEffect;
import app.splash.FlagBadge;

import javax.graphics.Graphics;

public class SmokeNpc extends Actor {
    public short width;
    public short height;
    private byte kind3;
    private ActorSprite smokeWheel;
    private Hint effectSprite;
    private GameMap mapData;
    private FlagBadge callback;
    private byte stage;
    private String tag;
    private String itemName;
    private String desc;
    private long time;
    private byte level;
    private Dialog smokeEffect;
    private byte smokeState;
    private boolean smokeActive;
    private byte smokeStep;
    private SmokeEffect smokeImage;
    private ParticleSystem smokeBurst;
    private Countdown timer;

    /**
     * This constructor leaves time at 0 and creates no countdown; setTime creates one later for
     * group 7.
     */
    public SmokeNpc(PositionedSprite map, int n, int n2, String s, int width, int height, int extra, byte kind, GameMap mapData) {
        super(map, n, n2, s, extra);
        this.tag = "";
        this.itemName = "";
        this.desc = "";
        this.level = 1;
        this.width = (short) width;
        this.height = (short) height;
        this.kind3 = kind;
        this.mapData = mapData;
        // The particle burst starts at construction and is drawn on every frame.
        this.smokeBurst = new ParticleSystem(3, 40, 40);
        this.smokeBurst.start();
    }

    public SmokeNpc(PositionedSprite map, int n, int n2, String s, int width, int height, int extra, byte kind, GameMap mapData, String itemName, String desc, long time, byte level) {
        super(map, n, n2, s, extra);
        this.tag = "";
        this.itemName = "";
        this.desc = "";
        this.level = 1;
        this.width = (short) width;
        this.height = (short) height;
        this.kind3 = kind;
        this.mapData = mapData;
        this.smokeBurst = new ParticleSystem(3, 40, 40);
        this.smokeBurst.start();
        this.itemName = itemName;
        this.desc = desc;
        this.time = time;
        this.level = level;
        // Negative times are clamped to 0 before the countdown is built, so -5 becomes 0.
        if (this.time < 0L) {
            this.time = 0L;
        }

        // Only group 7 objects get a countdown.
        if (this.getGroup() == 7 && timer == null) {
            this.timer = new Countdown(this.time);
        }
    }

    public String getDesc() {
        return this.desc;
    }

    /**
     * Only stores result as smokeState, which picks the completion flow: 0 for draw's own branch,
     * 1 for drawSmokeEffect; with any other value neither branch handles a finished wheel.
     */
    public void toBytes(int result) {
        this.smokeState = (byte) result;
    }

    public void setTime(long time) {
        this.time = time;
        if (this.time < 0L) {
            this.time = 0L;
        }
        // An existing countdown is replaced by one starting from the new time.
        if (this.getGroup() == 7) {
            this.timer = new Countdown(this.time);
        }
    }

    public void setDialog(Dialog dialog) {
        // The previous dialog is closed before the new one replaces it, so at most one is
        // attached.
        if (this.smokeEffect != null) {
            this.smokeEffect.close();
        }
        this.smokeEffect = dialog;
    }

    public void setSmokeImage(SmokeEffect smokeImage) {
        this.smokeImage = smokeImage;
    }

    public void setBaseSprite(PositionedSprite map) {
        this.map = map;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void draw(Graphics g) {

        this.map.draw(g, this.screenX, this.screenY);
        // The burst sits at the sprite's horizontal centre, 34 px above its bottom edge.
        this.smokeBurst.place(this.map.getCenterX(), this.map.getBottom() - 34, 3);
        this.smokeBurst.draw(g);

        if (this.hovered && this.smokeWheel == null) {
            if (this.effectSprite == null) {
                this.effectSprite = new Hint(4);
            }
            if (this.map.header != null && !mapData.getObjects().containsKey("caijin")) {
                this.effectSprite.place(this.map.getCenterX(), this.screenY - 55, 33);
                this.effectSprite.draw(g);
            }
        } else if (this.effectSprite != null) {
            this.effectSprite.dispose();
            this.effectSprite = null;
        }

        if (this.smokeWheel != null) {
            // The wheel is centred 3 px left of the sprite centre and 75 px above screenY.
            this.smokeWheel.place(this.map.getCenterX() - 3, this.screenY - 75, 33);
            this.smokeWheel.drawSelf(g);
        }

        // Stage 0 waits for the smoke image to finish, stage 1 moves to 2 on the next frame, and
        // stage 2 removes the flags, detaches the wheel and callback and resets stage to 0 for the
        // next wheel.
        if (this.smokeState == 0 && this.smokeWheel != null && this.smokeWheel.isFinished()) {
            if (this.callback != null) {
                this.smokeWheel.setVisible(false);
                switch (this.stage) {
                    case 0:
                        if (this.smokeImage != null) {
                            this.smokeImage.draw(g, this.screenX, this.screenY);
                            if (this.smokeImage.isFinished()) {
                                this.smokeImage.dispose();
                                this.smokeImage = null;
                                this.stage = 1;
                            }
                        } else {
                            this.stage = 1;
                            // Logs a note that the smoke image is missing.
                            System.out.println("烟雾是空");
                        }
                        break;
                    case 1:
                        this.stage = 2;
                        break;
                    case 2:
                        // The extra-value key is removed only for a confirmed wheel; "caijin" is
                        // removed either way.
                        if (this.smokeWheel.isConfirmed()) {
                            this.smokeWheel.removeFlag(this.smokeWheel.getExtra() + "");
                        }

                        this.smokeWheel.removeFlag("caijin");
                        this.smokeWheel.dispose();
                        this.smokeWheel = null;
                        this.callback = null;
                        if (this.effectSprite != null) {
                            this.effectSprite.dispose();
                            this.effectSprite = null;
                        }

                        this.stage = 0;
                        break;
                }
            } else if (this.smokeWheel.isReady()) {
                if (this.smokeWheel.isConfirmed()) {
                    this.smokeWheel.removeFlag(this.smokeWheel.getExtra() + "");
                }

                this.smokeWheel.removeFlag("caijin");
                this.smokeWheel.dispose();
                this.smokeWheel = null;
                GameManager.showMessage(this.tag, 0, true);
                if (this.getGroup() == 7) {
                    mapData.game.openDetailPanel();
                }
            }
        }

        if (this.timer != null) {
            // tick is called once per draw.
            this.timer.tick();
        }

        this.drawSmokeEffect(g);
        if (this.smokeEffect != null) {
            // convert the tile position into screen coordinates relative to the visible map area
            Renderable smokeUnit = (Renderable) this.smokeEffect;
            int col = smokeUnit.getSlot() - this.mapData.startCol;
            // Example: slot 12 with startCol 5 gives col 7, so x is (7 - 3) * 48 = 192 plus
            // offsetX; the row comes from getTimer, adds 1 and then takes the same shift.
            smokeUnit.setSlot((col - 3) * 48 + this.mapData.offsetX);
            int row = smokeUnit.getTimer() - this.mapData.startRow + 1;
            smokeUnit.setScreenY((row - 3) * 48 + this.mapData.offsetY);
            // The dialog is added to the map view again on every frame.
            this.mapData.view.add(smokeUnit);
            // Once the player is no longer active, the dialog is disposed and detached.
            if (!BattleScene.player.active) {
                ((TimerPanel) smokeUnit).dispose();
                this.smokeEffect = null;
            }
        }
    }

    public void setCallback(FlagBadge callback) {
        this.callback = callback;
    }

    public void setWheelLocked(boolean ready) {
        if (this.smokeWheel != null) {
            this.smokeWheel.setReady(ready);
        }
    }

    public void setEffect(ActorSprite wheel) {
        this.smokeWheel = wheel;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setSmokeActive(boolean toggle) {
        this.smokeActive = toggle;
    }

    public long getTime() {
        return this.timer != null ? this.timer.getRemaining() : this.time;
    }

    public byte getLevel() {
        return this.level;
    }

    public Dialog getEffect() {
        return this.smokeEffect;
    }

    public byte getKind3() {
        return this.kind3;
    }

    public ActorSprite getWheel() {
        return this.smokeWheel;
    }

    @Override
    public short getEndCol() {
        return this.width;
    }

    @Override
    public short getEndRow() {
        return this.height;
    }

    public void drawSmokeEffect(Graphics g) {
        // Same three-step flow as draw's state-0 branch, but gated by smokeActive and clearing
        // "caijinchan"; the smoke image is drawn 15 px lower. At the end smokeActive, smokeState
        // and smokeStep are reset, so later wheels start at step 0 in state 0.
        if (this.smokeState == 1 && this.smokeWheel != null && this.smokeWheel.isFinished()) {
            if (this.smokeActive) {
                this.smokeWheel.setVisible(false);
                switch (this.smokeStep) {
                    case 0:
                        if (this.smokeImage != null) {
                            this.smokeImage.draw(g, this.screenX, this.screenY + 15);
                            if (this.smokeImage.isFinished()) {
                                this.smokeImage.dispose();
                                this.smokeImage = null;
                                this.smokeStep = 1;
                            }
                        } else {
                            this.smokeStep = 1;
                        }
                        break;
                    case 1:
                        this.smokeStep = 2;
                        break;
                    case 2:
                        if (this.smokeWheel.isConfirmed()) {
                            this.smokeWheel.removeFlag(this.smokeWheel.getExtra() + "");
                        }

                        this.smokeWheel.removeFlag("caijinchan");
                        this.smokeWheel.dispose();
                        this.smokeWheel = null;
                        this.smokeActive = false;
                        this.smokeState = 0;
                        this.smokeStep = 0;
                }
            } else if (this.smokeWheel.isReady()) {
                if (this.smokeWheel.isConfirmed()) {
                    this.smokeWheel.removeFlag(this.smokeWheel.getExtra() + "");
                }

                this.smokeWheel.removeFlag("caijinchan");
                this.smokeWheel.dispose();
                this.smokeWheel = null;
                this.smokeState = 0;
                if (this.getGroup() == 7) {
                    this.mapData.game.openDetailPanel();
                }
            }
        }

    }
}
