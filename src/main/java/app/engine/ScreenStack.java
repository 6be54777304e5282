/*
 * Screen that keeps a list of stacks of Components in statics shared by every instance; the last
 * stack is current, and its last component, top, gets all input. Painting and per-frame prepare
 * walk the current stack from bottom to top, so later components draw over earlier ones. A
 * component added with a non-null parent is initialised on a background thread; until that
 * finishes, the parent stands in for it and input to it is dropped. Mutators and the paint and
 * update walks all take the class lock, so none of them sees a half-changed stack.
 */
package app.engine;

import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public abstract class ScreenStack implements Screen {

    private static Vector stacks;

    private static Image background;

    private static int keepDepth;

    private static Vector backup;

    private static Vector currentStack;

    private static Component top;

    private static Component overlay;

    /**
     * Replaces the whole list with a single stack holding root; constructing another instance
     * discards the previous stacks without calling onRemoved.
     */
    public ScreenStack(Component root) {
        stacks = new Vector();
        pushStack(root);
    }

    private final void paintStack(Graphics g, Vector stack) {
        synchronized (ScreenStack.class) {
            for (Enumeration e = stack.elements(); e.hasMoreElements(); ) {
                Component screen = (Component) e.nextElement();
                if (screen.parent == null) {
                    screen.draw(g);
                } else {
                    screen.parent.draw(g);
                }
            }
        }
    }

    /**
     * The loop's update clause calls onRemoved on each component just fetched, so every member of
     * the current stack is disposed before the stack is dropped. A null screen is ignored.
     */
    public static final synchronized void replaceStack(Component screen) {
        if (screen != null) {
            Component component;
            for (Enumeration e = currentStack.elements(); e.hasMoreElements(); component.onRemoved()) {
                component = (Component) e.nextElement();
            }
            stacks.removeElement(currentStack);
            currentStack = null;
            System.gc();
            pushStack(screen);
        }
    }

    /**
     * Disposes every component of every stack, then starts over with one stack holding screen.
     */
    public static final synchronized void replaceAll(Component screen) {
        if (screen != null) {
            for (Enumeration enum1 = stacks.elements(); enum1.hasMoreElements(); ) {
                Vector stack = (Vector) enum1.nextElement();
                Component component;
                for (Enumeration enum2 = stack.elements(); enum2.hasMoreElements(); component.onRemoved()) {
                    component = (Component) enum2.nextElement();
                }
            }
            stacks = null;
            currentStack = null;
            // A list that saveStacks kept for the next paint holds the disposed stacks too.
            backup = null;
            System.gc();
            stacks = new Vector();
            pushStack(screen);
        }
    }

    /**
     * Makes the next paint draw every stack rather than only the current one; backup is the live
     * list, not a copy, and paint clears it after that one pass.
     */
    public static final synchronized void saveStacks() {
        backup = stacks;
    }

    /**
     * With null, disposes and removes the current stack and returns to the previous one, but a
     * lone stack is kept. With a screen, starts a new stack on top of the current one without
     * disposing it.
     */
    public static final synchronized void popScreen(Component screen) {
        if (screen == null) {
            if (stacks.size() > 1) {
                for (Enumeration e = currentStack.elements(); e.hasMoreElements(); ((Component) e.nextElement()).onRemoved()) ;
                stacks.removeElement(currentStack);
                if (stacks.size() <= keepDepth) {
                    background = null;
                }
                System.gc();
                currentStack = (Vector) stacks.lastElement();
                top = (Component) currentStack.lastElement();
            }
        } else {
            if (background != null) {
                for (Enumeration enum1 = currentStack.elements(); enum1.hasMoreElements(); ) {
                    Component component = (Component) enum1.nextElement();
                    if (component.parent == null) {
                        Graphics g = background.getGraphics();
                        g.setFont(GameCanvas.defaultFont);
                        component.draw(g);
                    } else {
                        component.parent.draw(background.getGraphics());
                    }
                }
            }
            currentStack = null;
            pushStack(screen);
        }
    }

    /**
     * With null, disposes and removes the top component unless it is the stack's only one; with a
     * screen, activates it and makes it the top of the current stack.
     */
    public static final synchronized void pushScreen(Component screen) {
        if (screen == null) {
            if (currentStack.size() > 1) {
                Component component = (Component) currentStack.lastElement();
                component.onRemoved();
                currentStack.removeElement(component);
                System.gc();
                top = (Component) currentStack.lastElement();
            }
        } else {
            activate(screen);
            currentStack.addElement(screen);
            top = screen;
        }
    }

    /**
     * Searches all stacks and removes only the first match, disposing it; top is then recomputed
     * from the current stack. Returns false when no stack holds screen.
     */
    public static final synchronized boolean removeScreen(Component screen) {
        for (Enumeration e = stacks.elements(); e.hasMoreElements(); ) {
            Vector stack = (Vector) e.nextElement();
            if (!stack.removeElement(screen)) {
                continue;
            }
            screen.onRemoved();
            System.gc();
            top = (Component) currentStack.lastElement();
            return true;
        }
        return false;
    }

    /**
     * Needs stacks to exist; the new stack becomes current and screen becomes its top.
     */
    private static final void pushStack(Component screen) {
        currentStack = new Vector();
        currentStack.addElement(screen);
        stacks.addElement(currentStack);
        activate(screen);
        top = screen;
    }

    /**
     * A component without a parent is initialised synchronously on the caller's thread while the
     * lock is held; one with a parent is handed to DisposeThread.
     */
    private static final void activate(Component screen) {
        if (screen.parent == null) {
            screen.init();
        } else {
            new DisposeThread(screen).start();
        }
    }

    public final synchronized void update() {
        synchronized (ScreenStack.class) {
            for (Enumeration e = currentStack.elements(); e.hasMoreElements(); ) {
                Component component = (Component) e.nextElement();
                if (component.parent == null) {
                    component.prepare();
                } else {
                    component.parent.prepare();
                }
            }
        }

        if (overlay != null) {
            overlay.prepare();
        }
    }

    /**
     * Key masks arrive at top as onIndexChanged, and pointer drags are forwarded as onReleased
     * below; all input is dropped while top still has a parent.
     */
    public final synchronized void onKeyPressed(int i) {
        if (top.parent == null) {
            top.onIndexChanged(i);
        }
    }

    public final synchronized void onPointerPressed(int i, int j) {
        if (top.parent == null) {
            top.press(i, j);
        }
    }

    public final synchronized void paint(Graphics g) {
        if (background != null) {
            g.drawImageAligned(background, 0, 0, 20);
        }

        if (backup != null) {
            Vector stack;
            for (Enumeration enumAddToStack = backup.elements(); enumAddToStack.hasMoreElements(); paintStack(g, stack)) {
                stack = (Vector) enumAddToStack.nextElement();
            }
            backup = null;
        } else {
            paintStack(g, currentStack);
        }

        if (overlay != null) {
            overlay.draw(g);
        }
    }

    public final synchronized void onKeyReleased(int i) {
        if (top.parent == null) {
            top.onKeyReleased(i);
        }
    }

    public final synchronized void onPointerReleased(int i, int j) {
        if (top.parent == null) {
            top.release(i, j);
        }
    }

    public final synchronized void onPointerDragged(int i, int j) {
        if (top.parent == null) {
            top.onReleased(i, j);
        }
    }

    /**
     * init runs outside the lock, so a slow init does not block painting, which keeps showing the
     * parent. Disposing and clearing the parent then happen under the same class lock that paint
     * and update take.
     */
    private static final class DisposeThread extends Thread {
        Component screen;

        private DisposeThread(Component screen) {
            this.screen = screen;
        }

        public void run() {
            screen.init();
            synchronized (ScreenStack.class) {
                screen.parent.onRemoved();
                screen.parent = null;
            }
            System.gc();
        }
    }
}
