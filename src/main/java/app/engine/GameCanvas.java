/*
 * Central game scene: it receives raw key and touch events, turns key codes into single-bit masks,
 * hands them to the current Screen, and runs the per-frame logic that FrameTimer calls. Almost all
 * state is static, so the canvas, current screen, optional overlay and listener list are shared
 * process-wide and replaced by each constructor call or setter. Input is ignored while notReady is
 * set; reset sets it and paint clears it, so events reach the screen only after a frame has been
 * drawn.
 */
package app.engine;

import app.RotatedTransformer;
import app.Transformer;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Scene;
import javax.graphics.SceneSwitcher;
import net.prinono.ServerConnection;

public final class GameCanvas extends Scene implements Runnable {

    private static boolean gameOver = false;

    private static FrameTimer timer;

    private static Vector listeners;

    public static Font defaultFont;

    public static byte fontCharCode;

    public static byte fontHeight;

    /**
     * Divisors for touch scaling: a coordinate x is passed on as x * 1000 / logicalWidth, so the
     * default 1000 leaves it unchanged and 500 would double it.
     */
    public static short logicalWidth;

    public static short logicalHeight;

    public static boolean debugOutput;

    public static short screenWidth;

    public static short screenHeight;

    public static short idleTimeout; // idle timeout

    public static short frameTime; // frame duration in ms
    public static Transformer inputState;
    static byte keyLeftSoft;
    static byte keyRightSoft;
    public static boolean multiSelect;

    private static int[] pendingPosition;
    /**
     * OR of mapKey bits for keys currently down, set in onKeyDown and toggled off in onKeyUp.
     */
    private static int heldKeys;
    private static Vector mappedKeys;
    /**
     * Key mask that run passes to the screen again after idleTimeout ms without input; reset and
     * onKeyUp clear it.
     */
    private static int pressedKeys;
    public static boolean notReady;
    private static Screen screen;
    private static Screen overlay;
    private static SceneSwitcher display;
    private static GameLauncher launcher;
    public static boolean autoRepaint;
    /**
     * Raised by run for every RenderTask started and lowered when that task finishes refresh, so
     * it counts redraws still in flight.
     */
    public static int runCount;
    static {
        defaultFont = Font.createFont(0, 0, 8);
        fontCharCode = (byte) defaultFont.charWidth('\u4e00');
        fontHeight = (byte) defaultFont.getLineHeight();
        logicalWidth = 1000;
        logicalHeight = 1000;
        debugOutput = true;
        notReady = true;
        autoRepaint = true;
        runCount = 0;
    }

    private long lastActivity;

    /**
     * Stores the screen and launcher in the shared statics, creates the display switcher and the
     * empty listener and key lists, and makes this canvas the shown scene; a second instance would
     * replace all of these.
     */
    public GameCanvas(GameLauncher launcher, Screen screen) {
        GameCanvas.screen = screen;
        GameCanvas.launcher = launcher;
        display = SceneSwitcher.create(launcher);
        inputState = new RotatedTransformer();
        listeners = new Vector();
        mappedKeys = new Vector();
        display.setScene(this);
    }

    public static final void addListener(ServerConnection l) {
        listeners.addElement(l);
    }

    public static void log(Object obj) {
        if (debugOutput) {
            System.out.println(obj);
        }
    }

    public static final void setScreen(Screen screen) {
        GameCanvas.screen = screen;
    }

    public static final void removeListener(ServerConnection l) {
        listeners.removeElement(l);
    }

    public static final void setOverlay(Screen overlay) {
        GameCanvas.overlay = overlay;
    }

    /**
     * Clears held, pressed and pending input and blocks further input until the next paint.
     */
    private static final void reset() {
        notReady = true;
        pendingPosition = null;
        pressedKeys = 0;
        heldKeys = 0;
    }

    public static final void setPressedKeys(int i) {
        if (multiSelect) {
            pressedKeys |= heldKeys;
        } else {
            pressedKeys = i;
        }
    }

    /**
     * Turns a platform key code into one bit so several keys can share a mask: the two soft keys
     * give 4096 and 8192, digits '1' to '9' give 1 to 256 in doubling steps, and '0', '*' and '#'
     * give 512, 1024 and 2048. Other codes are classified by getDefaultState, and unlisted results
     * give 16384. For example '5' (53) maps to 16. A code whose string form is in mappedKeys is
     * returned unchanged.
     */
    private final int mapKey(int i2) {
        if (!mappedKeys.contains(String.valueOf(i2))) {
            if (i2 == keyLeftSoft) {
                i2 = 4096;
            } else if (i2 == keyRightSoft) {
                i2 = 8192;
            } else {
                switch (i2) {
                    case 49: // '1'
                        i2 = 1;
                        break;

                    case 50: // '2'
                        i2 = 2;
                        break;

                    case 51: // '3'
                        i2 = 4;
                        break;

                    case 52: // '4'
                        i2 = 8;
                        break;

                    case 53: // '5'
                        i2 = 16;
                        break;

                    case 54: // '6'
                        i2 = 32;
                        break;

                    case 55: // '7'
                        i2 = 64;
                        break;

                    case 56: // '8'
                        i2 = 128;
                        break;

                    case 57: // '9'
                        i2 = 256;
                        break;

                    case 48: // '0'
                        i2 = 512;
                        break;

                    case 42: // '*'
                        i2 = 1024;
                        break;

                    case 35: // '#'
                        i2 = 2048;
                        break;

                    default:
                        switch (getDefaultState(i2)) {
                            default:
                                i2 = 16384;
                                break;

                            case 2: // '\002'
                                i2 = 0x40000;
                                break;

                            case 1: // '\001'
                                i2 = 0x10000;
                                break;

                            case 6: // '\006'
                                i2 = 0x20000;
                                break;

                            case 5: // '\005'
                                i2 = 0x80000;
                                break;

                            case 8: // '\b'
                                i2 = 32768;
                                break;
                        }
                        break;
                }
            }
        }
        return i2;
    }

    @Override
    public final void onShow() {
        if (!gameOver) {
            // timer is static, so later shows reuse the loop already running instead of starting a
            // second thread.
            if (timer == null) {
                timer = new FrameTimer(display, this);
                timer.start();
            }
            reset();
            if (screen != null) {
                screen.onRender();
            }
        }
    }

    @Override
    public final synchronized void onKeyDown(int i) {
        if (!notReady) {
            i = mapKey(i);
            heldKeys |= i;
            // With multiSelect the screen gets the whole held mask, e.g. holding '2' (2) and then
            // pressing '4' (8) sends 10; otherwise it gets only the new bit.
            if (multiSelect) {
                screen.onKeyPressed(heldKeys);
            } else {
                screen.onKeyPressed(i);
            }
            lastActivity = System.currentTimeMillis();
        }
    }

    @Override
    public final synchronized void onTouchDown(int i, int j) {
        if (!notReady) {
            screen.onPointerPressed(i * 1000 / logicalWidth, j * 1000 / logicalHeight);
            lastActivity = System.currentTimeMillis();
        }
    }

    @Override
    public final synchronized void paint(Graphics g) {
        g.setFont(defaultFont);
        screen.paint(g);
        if (overlay != null) {
            overlay.paint(g);
        }
        notReady = false;
    }

    @Override
    public final synchronized void onKeyUp(int i) {
        if (!notReady) {
            i = mapKey(i);
            // XOR drops the released key's bit from the held mask, e.g. a held mask of 10 with '4'
            // (8) released leaves 2.
            heldKeys ^= i;
            if ((pressedKeys & i) != 0) {
                pressedKeys ^= i;
            }
            screen.onKeyReleased(i);
        }
    }

    @Override
    public final synchronized void onTouchUp(int i, int j) {
        if (!notReady) {
            screen.onPointerReleased(i * 1000 / logicalWidth, j * 1000 / logicalHeight);
            pendingPosition = null;
        }
    }

    @Override
    public final synchronized void onTouchMove(int i, int j) {
        if (!notReady) {
            screen.onPointerDragged(i * 1000 / logicalWidth, j * 1000 / logicalHeight);
        }
    }

    /**
     * Called by FrameTimer once per frame while holding the canvas lock, so it never overlaps the
     * synchronized input handlers or paint. It delivers queued ServerConnection messages, replays
     * input after idleTimeout ms without activity, updates the screen and then the overlay, and
     * starts a RenderTask so the redraw happens on its own thread.
     */
    public final synchronized void run() {
        Enumeration elements = listeners.elements();
        while (elements.hasMoreElements()) {
            ((ServerConnection) elements.nextElement()).dispatchPending();
        }
        // With idleTimeout 40 and the last activity at t=1000, the replay fires at t=1041 or
        // later; resetting lastActivity spaces further replays by at least the same interval.
        if (!notReady && (lastActivity + (long) idleTimeout) < System.currentTimeMillis()) {
            if (pressedKeys != 0) {
                screen.onKeyPressed(pressedKeys);
            }
            if (pendingPosition != null) {
                onTouchDown(pendingPosition[0], pendingPosition[1]);
            }
            lastActivity = System.currentTimeMillis();
        }
        screen.update();
        if (overlay != null) {
            overlay.update();
        }
        runCount++;
        new RenderTask(this).start();
    }
}
