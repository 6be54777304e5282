/*
 * Draws an on-screen movement stick, made of a frame, a draggable knob and four edge arrows, and
 * turns touch drags or key presses into move requests for the scene controller. A press records
 * the drag origin and activates the stick. Drag events then move the knob inside the ring and
 * classify its angle into one of eight direction codes kept in the shared direction field. Each
 * draw frame re-sends that code as a 48-pixel step from the player's position while no battle is
 * active. Release sends a final step, clears the direction and lets the knob ease back to centre,
 * and startHold can delay all sending through canSend.
 */
package app.joystick;

import android.graphics.Bitmap;
import app.battle6.Fonts;
import app.ui.listener2.PointerListener;
import app.ui.widget.icon.AlignedIcon;
import game.battle.SceneController;
import app.engine.GameCanvas;
import app.Transformer;
import javax.graphics.Graphics;
import javax.graphics.Image;
import app.math.AngleMath;
import app.map.BattleScene;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.battle6.Interpolator;

public class Joystick extends Sprite implements PointerListener {
    /**
     * Touch position where the current drag began; drag offsets are measured from here, not from
     * the knob.
     */
    private int startX;
    private int startY;
    /**
     * Centre of the frame, fixed at construction; the knob is placed at this point plus the drag
     * offset.
     */
    private int centerX;
    private int centerY;
    /**
     * Extra margin above the top edge used by isInside; set only through setRange, which turns
     * negative ranges into zero.
     */
    private short radiusMin;
    private short radiusMax;
    private int ringRadius;
    /**
     * Limits of the wide press area; the constructor puts them at the screen's left edge and full
     * screen height.
     */
    private int leftBound;
    private int bottomBound;
    private AlignedIcon[] arrows;
    private AlignedIcon[] pressedArrows;
    private boolean active;
    private boolean locked;
    /**
     * Current direction code: 0 for none, otherwise 1 to 8 from updateDirection, where each pair
     * shares one step: 1-2 add to y, 3-4 subtract from x, 5-6 subtract from y, 7-8 add to x.
     */
    private byte direction;
    /**
     * Time startHold was called, or 0 when no hold is pending; canSend refuses to send until
     * holdDelay milliseconds have passed since it.
     */
    private long holdStart;
    private int holdDelay;
    private ImageLayer base;
    private Image upArrowImage;
    private Image downArrowImage;
    private JoystickKnob knob;
    private SceneController game;

    public Joystick(SceneController game, int x, int y, int anchor) {
        this.holdDelay = 0;
        this.leftBound = 0;
        this.bottomBound = GameCanvas.screenHeight;
        this.game = game;
        Bitmap upBitmap = Image.rotate(loadImage("income_arrow.png", 5).getBitmap(), 270.0F);
        this.upArrowImage = new Image(upBitmap);
        Bitmap downBitmap = Image.rotate(loadImage("income_arrow.png", 5).getBitmap(), 90.0F);
        this.downArrowImage = new Image(downBitmap);
        Image frameImage = loadImage("rocker_frame.png", 24);
        this.setRect(x, y, frameImage.getWidth(), frameImage.getHeight(), anchor);
        int left = this.getLeft();
        int top = this.getTop();
        this.base = new ImageLayer(frameImage, left, top, 20);
        this.centerX = this.getPosX();
        this.centerY = this.getPosY();
        // Half the frame width; clampToRing keeps the knob's outer edge within this radius.
        this.ringRadius = this.base.getWidth() / 2;
        int knobX = this.getPosX();
        int knobY = this.getPosY();
        // The knob's own sprite position stays at the frame centre and is the point it recenters
        // or eases back to.
        this.knob = new JoystickKnob(knobX, knobY, 3);
        this.arrows = new AlignedIcon[4];
        Image upArrow = loadImage("arrow5.png", 24);
        Transformer upGraphics = GameCanvas.inputState;
        // Each arrow sits 6 pixels inside its edge of the frame: up at the top, down at the
        // bottom, left and right at the sides.
        int upX = this.base.getPosX();
        int upY = this.base.getTop() + 6;
        this.arrows[0] = new AlignedIcon(upArrow, 8, upX, upY, 17);
        Image downArrow = loadImage("arrow5.png", 24);
        Transformer downGraphics = GameCanvas.inputState;
        int downX = this.base.getPosX();
        int downY = this.base.getBottom() - 6;
        this.arrows[1] = new AlignedIcon(downArrow, 2, downX, downY, 33);
        Image leftArrow = loadImage("arrow5.png", 24);
        Transformer leftGraphics = GameCanvas.inputState;
        int leftX = this.base.getLeft() + 6;
        int leftY = this.base.getPosY();
        this.arrows[2] = new AlignedIcon(leftArrow, 1, leftX, leftY, 6);
        Image rightArrow = loadImage("arrow5.png", 24);
        Transformer rightGraphics = GameCanvas.inputState;
        int rightX = this.base.getRight() - 6;
        int rightY = this.base.getPosY();
        this.arrows[3] = new AlignedIcon(rightArrow, 0, rightX, rightY, 10);
        this.pressedArrows = new AlignedIcon[4];
        // Pressed arrows reuse the idle arrows' positions so drawArrows can lay one exactly over
        // the other.
        Image upPressed = loadImage("arrow6.png", 24);
        Transformer upPressedGraphics = GameCanvas.inputState;
        int upPressedX = this.arrows[0].getPosX();
        int upPressedY = this.arrows[0].getPosY();
        this.pressedArrows[0] = new AlignedIcon(upPressed, 8, upPressedX, upPressedY, 3);
        Image downPressed = loadImage("arrow6.png", 24);
        Transformer downPressedGraphics = GameCanvas.inputState;
        int downPressedX = this.arrows[1].getPosX();
        int downPressedY = this.arrows[1].getPosY();
        this.pressedArrows[1] = new AlignedIcon(downPressed, 2, downPressedX, downPressedY, 3);
        Image leftPressed = loadImage("arrow6.png", 24);
        Transformer leftPressedGraphics = GameCanvas.inputState;
        int leftPressedX = this.arrows[2].getPosX();
        int leftPressedY = this.arrows[2].getPosY();
        this.pressedArrows[2] = new AlignedIcon(leftPressed, 1, leftPressedX, leftPressedY, 3);
        Image rightPressed = loadImage("arrow6.png", 24);
        Transformer rightPressedGraphics = GameCanvas.inputState;
        int rightPressedX = this.arrows[3].getPosX();
        int rightPressedY = this.arrows[3].getPosY();
        this.pressedArrows[3] = new AlignedIcon(rightPressed, 0, rightPressedX, rightPressedY, 3);
    }

    /**
     * canSend is evaluated even for code 0, which is what lets a pending hold expire during draw.
     * Each code maps to a 48-pixel step from the player's draw position, passed to moveTo with the
     * code: 1-2 add 48 to y, 3-4 subtract 48 from x, 5-6 subtract 48 from y, 7-8 add 48 to x, and
     * 0 sends nothing. For example code 3 with the player at (100,200) asks to move to (52,200).
     */
    private void sendKeyCode(byte keyCode) {
        if (this.canSend()) {
            try {
                if (keyCode != 5 && keyCode != 6) {
                    if (keyCode == 1 || keyCode == 2) {
                        this.game.moveTo(BattleScene.player.drawX, BattleScene.player.drawY + 48, keyCode);
                    } else if (keyCode == 4 || keyCode == 3) {
                        this.game.moveTo(BattleScene.player.drawX - 48, BattleScene.player.drawY, keyCode);
                    }
                } else {
                    this.game.moveTo(BattleScene.player.drawX, BattleScene.player.drawY - 48, keyCode);
                }

                if (keyCode == 7 || keyCode == 8) {
                    this.game.moveTo(BattleScene.player.drawX + 48, BattleScene.player.drawY, keyCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void press(int x, int y) {
        // In enabled mode the press area is the wide isInPressArea box.
        if (UiState.enabled) {
            if (!Fonts.skipTips && this.isInPressArea(x, y)) {
                // The press point becomes the drag origin; knob.press does nothing, so the knob
                // only moves once a drag passes the 8-pixel threshold.
                this.startX = x;
                this.startY = y;
                this.active = true;
                this.knob.press(x, y);
            }
        } else if (!Fonts.skipTips && super.isInside(x, y)) {
            this.startX = x;
            this.startY = y;
            this.active = true;
            this.knob.press(x, y);
        }

    }

    @Override
    public void draw(Graphics g) {
        if (!Fonts.skipTips) {
            this.base.draw(g);
            this.knob.draw(g);
            // Outside battle the held direction is re-sent every frame, so a steady hold yields
            // one move request per frame whenever canSend allows; during a battle the direction is
            // cleared and nothing is sent.
            if (BattleScene.activeBattle == null) {
                this.sendKeyCode(this.direction);
            } else {
                this.direction = 0;
            }

            this.drawArrows(g);
        }
    }

    @Override
    public void release(int x, int y) {
        // Both branches end the drag, but only the else branch calls knob.release while active is
        // still true, so only there does the knob send its final moveTo; under skipTips active is
        // cleared first and no final step goes out.
        if (Fonts.skipTips) {
            this.active = false;
            this.knob.release(x, y);
            this.holdStart = 0L;
            if (this.game.moveController != null) {
                this.game.moveController.clear();
            }
        } else {
            this.knob.release(x, y);
            this.active = false;
            this.holdStart = 0L;
            if (this.game.moveController != null) {
                this.game.moveController.clear();
            }
        }

    }

    /**
     * Idle arrows are always drawn, and at most one pressed arrow is drawn over them, chosen by
     * the direction pair: 1-2 light the bottom arrow, 3-4 the left, 5-6 the top, 7-8 the right,
     * matching the step sendKeyCode sends; code 0 adds none.
     */
    public void drawArrows(Graphics g) {
        this.arrows[0].draw(g);
        this.arrows[1].draw(g);
        this.arrows[2].draw(g);
        this.arrows[3].draw(g);
        label21:
        {
            if (this.direction == 1 || this.direction == 2) {
                this.pressedArrows[1].draw(g);
                break label21;
            }

            if (this.direction == 3 || this.direction == 4) {
                this.pressedArrows[2].draw(g);
                break label21;
            }

            if (this.direction == 5 || this.direction == 6) {
                this.pressedArrows[0].draw(g);
                break label21;
            }

            if (this.direction == 7 || this.direction == 8) {
                this.pressedArrows[3].draw(g);
            }
        }

    }

    @Override
    public void onReleased(int x, int y) {
        // Forwards to the knob only while a press is active; there, moves beyond 8 pixels from the
        // origin steer the stick.
        if (!Fonts.skipTips) {
            if (this.active) {
                this.knob.onReleased(x, y);
            }

        }
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean isInside(int x, int y) {
        // Enabled mode spans from leftBound to radiusMax past the right edge and from radiusMin
        // above the top down to bottomBound, bounds inclusive; otherwise it is the sprite box
        // widened by 25 pixels left and below, by radiusMax right and radiusMin above, bounds
        // exclusive.
        if (UiState.enabled) {
            return x >= this.leftBound && x <= this.getRight() + this.radiusMax && y >= this.getTop() - this.radiusMin && y <= this.bottomBound;
        } else {
            return x > this.getLeft() - 25 && x < this.getRight() + this.radiusMax && y > this.getTop() - this.radiusMin && y < this.getBottom() + 25;
        }
    }

    public boolean isInPressArea(int x, int y) {
        // Like the enabled isInside but without the radiusMax and radiusMin margins; press uses
        // this area to start a drag in enabled mode.
        return x >= this.leftBound && x <= this.getRight() && y >= this.getTop() && y <= this.bottomBound;
    }

    public boolean isVertical(int x, int y) {
        // Measures the angle from the frame centre to (x,y) and returns true for angles from 45 up
        // to but not including 225, the bands that updateDirection turns into codes 1 to 4.
        int angle = AngleMath.angleBetween(this.centerX, this.centerY, x, y);
        if (angle >= 45 && angle < 135) {
            return true;
        } else {
            return angle >= 135 && angle < 225;
        }
    }

    public boolean canSend() {
        boolean result = false;
        // True only while active, with the player enabled and any hold delay elapsed. The first
        // passing call after a hold clears holdStart and has the knob re-aim and send a start
        // request; for example after startHold(300), a call 200 ms later returns false and one 300
        // ms later returns true.
        if (this.active && (this.holdStart == 0L || System.currentTimeMillis() - this.holdStart >= (long) this.holdDelay) && BattleScene.player.getEnabled()) {
            if (this.holdStart != 0L) {
                this.holdStart = 0L;
                this.knob.snapToKnob();
            }

            result = true;
        }

        return result;
    }

    public void resetKnob() {
        this.knob.recenter();
    }

    public void stop() {
        // Unlike release, this recenters the knob at once instead of letting draw ease it back,
        // and leaves active unchanged.
        this.setDirection(0);
        this.holdStart = 0L;
        this.resetKnob();
    }

    public boolean isKnobMoving() {
        // Returns true when the knob sits exactly on the frame centre.
        return this.knob.isCentered();
    }

    public void setDirection(int direction) {
        this.direction = (byte) direction;
    }

    public void startHold(int delay) {
        // Clearing the direction makes the per-frame send in draw do nothing until canSend, after
        // delay milliseconds, lets snapToKnob pick a new direction.
        this.setDirection(0);
        this.holdStart = System.currentTimeMillis();
        this.holdDelay = delay;
    }

    public void setRange(int range) {
        this.radiusMin = (short) (range <= 0 ? 0 : range);
    }

    public void press(int keyCode) {
        // Key-driven press: active is set first because setPressDirection checks canSend, which
        // requires it.
        this.active = true;
        this.knob.setPressDirection(keyCode);
    }

    public void release(int keyCode) {
        // As in release(x,y), the knob sends its final step before active is cleared.
        this.knob.releaseDirection(keyCode);
        this.active = false;
        this.holdStart = 0L;
        if (this.game.moveController != null) {
            this.game.moveController.clear();
        }

    }

    /**
     * Draggable knob that does the angle work for the stick; it reads and writes the outer stick's
     * origin, centre, active flag and direction directly.
     */
    public class JoystickKnob extends Sprite {
        private ImageLayer knob;
        private int radius;

        public JoystickKnob(int x, int y, int anchor) {
            Image knobImage = loadImage("rocker.png", 24);
            this.setRect(x, y, knobImage.getWidth(), knobImage.getHeight(), anchor);
            this.knob = new ImageLayer(knobImage, this.getLeft(), this.getTop(), 20);
            this.radius = this.knob.getWidth() / 2;
        }

        private int computeAngle(int x, int y) {
            // Moves the drag offset onto the frame centre before measuring: centre (100,200),
            // origin (50,60) and touch (80,60) give the point (130,200).
            int targetX = Joystick.this.centerX + (x - Joystick.this.startX);
            int targetY = Joystick.this.centerY + (y - Joystick.this.startY);
            return AngleMath.angleBetween(Joystick.this.centerX, Joystick.this.centerY, targetX, targetY);
        }

        private int distanceFromCenter(int x, int y) {
            return (int) Math.sqrt((double) ((x - Joystick.this.centerX) * (x - Joystick.this.centerX) + (y - Joystick.this.centerY) * (y - Joystick.this.centerY)));
        }

        private void sendDirection(int angle, int sendType) {
            // Picks a 48-pixel step from the angle band: 45 to 134 adds 48 to y, 225 to 314
            // subtracts 48 from y, 135 to 224 subtracts 48 from x, and anything else (below 45 or
            // from 315 up) adds 48 to x. sendType 1 starts a move request, 2 sends moveTo with
            // code 0, and any other type sends nothing.
            try {
                if (angle >= 45 && angle < 135) {
                    if (sendType == 1) {
                        Joystick.this.game.startMoveRequest(BattleScene.player.drawX, BattleScene.player.drawY + 48);
                    } else if (sendType == 2) {
                        Joystick.this.game.moveTo(BattleScene.player.drawX, BattleScene.player.drawY + 48, (byte) 0);
                    }
                } else if (angle >= 225 && angle < 315) {
                    if (sendType == 1) {
                        Joystick.this.game.startMoveRequest(BattleScene.player.drawX, BattleScene.player.drawY - 48);
                    } else if (sendType == 2) {
                        Joystick.this.game.moveTo(BattleScene.player.drawX, BattleScene.player.drawY - 48, (byte) 0);
                    }
                } else if (angle < 315 && angle >= 45) {
                    if (angle >= 135 && angle < 225) {
                        if (sendType == 1) {
                            Joystick.this.game.startMoveRequest(BattleScene.player.drawX - 48, BattleScene.player.drawY);
                        } else if (sendType == 2) {
                            Joystick.this.game.moveTo(BattleScene.player.drawX - 48, BattleScene.player.drawY, (byte) 0);
                        }
                    }
                } else if (sendType == 1) {
                    Joystick.this.game.startMoveRequest(BattleScene.player.drawX + 48, BattleScene.player.drawY);
                } else if (sendType == 2) {
                    Joystick.this.game.moveTo(BattleScene.player.drawX + 48, BattleScene.player.drawY, (byte) 0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        private void updateDirection(int angle) {
            // Splits the circle into eight 45-degree bands with codes 1 to 7 counted from 45
            // degrees, and angles below 45 get 8; an angle of 360 or more leaves the direction
            // unchanged.
            if (angle >= 45 && angle < 90) {
                Joystick.this.direction = 1;
            } else if (angle >= 90 && angle < 135) {
                Joystick.this.direction = 2;
            } else if (angle >= 135 && angle < 180) {
                Joystick.this.direction = 3;
            } else if (angle >= 180 && angle < 225) {
                Joystick.this.direction = 4;
            } else if (angle >= 225 && angle < 270) {
                Joystick.this.direction = 5;
            } else if (angle >= 270 && angle < 315) {
                Joystick.this.direction = 6;
            } else if (angle >= 315 && angle < 360) {
                Joystick.this.direction = 7;
            } else if (angle < 45) {
                Joystick.this.direction = 8;
            }

        }

        @Override
        public void press(int x, int y) {
        }

        @Override
        public void draw(Graphics g) {
            this.knob.draw(g);
            // After release the knob eases back toward the centre a step per frame through
            // Interpolator.approach.
            if (!Joystick.this.active && (Joystick.this.centerX != this.knob.getPosX() || Joystick.this.centerY != this.knob.getPosY())) {
                this.knob.setPosX(Interpolator.approach(Joystick.this.centerX, this.getPosX()));
                this.knob.setPosY(Interpolator.approach(Joystick.this.centerY, this.getPosY()));
            }

        }

        @Override
        public void release(int x, int y) {
            // Final step of a drag: sends a moveTo for the angle of the release point, then clears
            // the direction so draw stops re-sending.
            if (Joystick.this.active) {
                int angle = this.computeAngle(x, y);
                this.sendDirection(angle, 2);
            }

            Joystick.this.direction = 0;
        }

        @Override
        public void onReleased(int x, int y) {
            // Moves of 8 pixels or less on both axes from the origin are ignored, so a tap does
            // not steer.
            if (Math.abs(Joystick.this.startX - x) > 8 || Math.abs(Joystick.this.startY - y) > 8) {
                int angle = this.clampToRing(x, y);
                // The knob has already followed the drag even while locked; only the sending and
                // direction update are skipped then.
                if (!Joystick.this.locked) {
                    // Only the first move of a drag, while direction is still 0, starts a move
                    // request; later moves just update the direction that draw re-sends.
                    if (Joystick.this.direction == 0 && Joystick.this.canSend()) {
                        this.sendDirection(angle, 1);
                    }

                    this.updateDirection(angle);
                }
            }

        }

        public void recenter() {
            this.knob.setPosX(this.getPosX());
            this.knob.setPosY(this.getPosY());
        }

        public int clampToRing(int x, int y) {
            int targetX = Joystick.this.centerX + (x - Joystick.this.startX);
            int targetY = Joystick.this.centerY + (y - Joystick.this.startY);
            int distance = this.distanceFromCenter(targetX, targetY);
            int angle = AngleMath.angleBetween(Joystick.this.centerX, Joystick.this.centerY, targetX, targetY);
            // The knob is placed at the drag target unless its edge would cross the ring, in which
            // case it goes on the ring along the same angle: for ringRadius 60 and knob radius 20,
            // a target 70 pixels out gives 70 + 20 > 60, so the knob sits 40 pixels from centre.
            if (distance + this.radius > Joystick.this.ringRadius) {
                int clampedX = AngleMath.cosScaled(angle, Joystick.this.ringRadius - this.radius) + Joystick.this.centerX;
                int clampedY = AngleMath.sinScaled(angle, Joystick.this.ringRadius - this.radius) + Joystick.this.centerY;
                this.knob.setPosX(clampedX);
                this.knob.setPosY(clampedY);
            } else {
                this.knob.setPosX(targetX);
                this.knob.setPosY(targetY);
            }

            return angle;
        }

        @Override
        public void onDetach() {
            try {
                // Reports a zero drag to the controller when the knob is detached; failures are
                // printed.
                Joystick.this.game.handleDrag(0, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        public boolean isCentered() {
            return Joystick.this.centerX == this.knob.getPosX() && Joystick.this.centerY == this.knob.getPosY();
        }

        public void snapToKnob() {
            // Called from canSend when a hold expires; sends a start request only if no direction
            // is set yet, then recomputes the direction.
            int angle = this.clampToRing(this.knob.getPosX(), this.knob.getPosY());
            if (Joystick.this.direction == 0) {
                this.sendDirection(angle, 1);
            }

            this.updateDirection(angle);
        }

        public void setPressDirection(int keyCode) {
            int angle = 0;
            if (!Joystick.this.locked) {
                // Three key codes map to angles 180, 90 and 270; any other code keeps 0, which
                // falls in the +x band.
                if (keyCode == 262144) {
                    angle = 180;
                } else if (keyCode == 131072) {
                    angle = 90;
                } else if (keyCode == 65536) {
                    angle = 270;
                }

                if (Joystick.this.direction == 0 && Joystick.this.canSend()) {
                    this.sendDirection(angle, 1);
                }

                this.updateDirection(angle);
            }

        }

        public void releaseDirection(int keyCode) {
            int angle = 0;
            // Same mapping as setPressDirection, with 524288 also giving 0.
            if (keyCode == 262144) {
                angle = 180;
            } else if (keyCode == 131072) {
                angle = 90;
            } else if (keyCode == 65536) {
                angle = 270;
            } else if (keyCode == 524288) {
                angle = 0;
            }

            // The final moveTo goes out only while still active, so callers must release the knob
            // before clearing active.
            if (Joystick.this.active) {
                this.sendDirection(angle, 2);
            }

            Joystick.this.direction = 0;
        }
    }
}
