/*
 * Shows a title panel until a state reply arrives, then switches to a scene whose two totals grow
 * on a timer. registerHandlers runs from the constructor and then about once a minute from
 * updateTick; it registers a StateHandler and sends a request. The handler reads the reply, uses
 * the level byte to choose which received values become score and speed, calls start, and then
 * unregisters itself. In state 1 each draw calls updateTick, which adds speed to score and pace to
 * points once more than five seconds have passed. The state field decides whether input, drawing
 * and size go to the title panel (0) or the scene (1), and reset returns to 0.
 */
package app.game3;

import app.game4.GameMain;
import app.map.BattleScene;
import app.shop.tournament.MainScene;
import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import io.data.ExtendedDataInput;
import net.prinono.MessageHandler;

import javax.graphics.Graphics;
import java.io.ByteArrayInputStream;

public class GameScreen extends Sprite implements PointerListener
{
    /**
     * Reads one state reply. The field order below is the stream order and must not change. The
     * handler removes itself after each reply, so the next request needs a fresh registration,
     * which registerHandlers provides.
     */
    private class StateHandler implements MessageHandler
    {

        @Override
        public String prepare()
        {
            // The same key is passed to unregisterHandler in handle, so the two calls always refer
            // to the same registration.
            return String.valueOf(216);
        }

        @Override
        public void handle(ByteArrayInputStream in)
        {
            try
            {
                ExtendedDataInput input = new ExtendedDataInput(in);
                level = input.readByte();
                int pointValue = input.readInt();
                int pointSpeed = input.readInt();
                int moneyValue = input.readInt();
                int moneySpeed = input.readInt();
                points = input.readInt();
                // Only levels 0 and 1 change the scene stage and switch to state 1. Any other byte
                // still updates points, pace and bonus but leaves the view on the title panel.
                if(level == 0 || level == 1)
                    scene.setStage(level);
                scene.setPrestigeValue(points);
                // pace and bonus come after points in the stream, even though points is used
                // before them.
                pace = input.readInt();
                bonus = input.readInt();
                switch(level)
                {
                // Level 0 counts money. score starts at moneyValue and grows by moneySpeed, so
                // moneyValue 100 and moneySpeed 5 give score 105 after the first tick.
                case 0:
                    score = moneyValue;
                    scene.setMoneyValue(moneyValue);
                    scene.setPointValue(pointValue);
                    speed = moneySpeed;
                    // start sets running and lastTick, so the first increment comes about five
                    // seconds after this reply.
                    start();
                    state = 1;
                    scene.updateLayout();
                    break;

                // Level 1 counts points instead, with pointSpeed as the increment.
                case 1:
                    score = pointValue;
                    scene.setMoneyValue(moneyValue);
                    scene.setPointValue(pointValue);
                    speed = pointSpeed;
                    start();
                    state = 1;
                    scene.updateLayout();
                    break;
                }
                input.close();
            }
            catch(Exception e)
            {
                // A short or broken stream is only printed. Fields read before the failure keep
                // their new values.
                e.printStackTrace();
            }
            // This is outside the try, so it also runs after a failure. lastCheck restarts the
            // one-minute re-request timer from now.
            GameMain.screenFont.unregisterHandler(prepare());
            lastCheck = System.currentTimeMillis();
        }

    }

    /**
     * 0 shows titlePanel and 1 shows scene. Any other value gives a size of 0 and ignores presses.
     */
    private byte state;
    /**
     * Running total for the current level (money at 0, points otherwise), raised by speed on each
     * tick.
     */
    private int score;
    /**
     * Prestige total, raised by pace on each tick.
     */
    private int points;
    private int bonus;
    private boolean running;
    private int speed;
    private int pace;
    /**
     * Time of the last increment; the five-second interval is measured from it.
     */
    private long lastTick;
    /**
     * Time of the last state request or reply; the one-minute re-request is measured from it.
     */
    private long lastCheck;
    private TitlePanel titlePanel;
    private GameScene scene;
    /**
     * Stays 3 until a reply sets it. release opens MainScene(3) only when level is 1, and
     * MainScene(2) otherwise.
     */
    public int level;

    public GameScreen(int x, int y, int anchor)
    {
        running = false;
        lastTick = 0L;
        lastCheck = 0L;
        level = 3;
        titlePanel = new TitlePanel();
        scene = new GameScene(this);
        // The sprite starts with the title panel's size. Afterwards getWidth and getHeight report
        // whichever view state selects.
        setRect(x, y, titlePanel.getWidth(), titlePanel.getHeight(), anchor);
        // Requests the state at once; the reply is what switches the view to the scene.
        registerHandlers();
    }

    // adds the earnings every 5 seconds and re-requests the state every minute
    private void updateTick()
    {
        // Ticking pauses while a battle player exists and its originX is above 1.
        if(BattleScene.player == null || BattleScene.player.originX <= 1)
        {
                // Ticks happen only when draw is called, so the interval is at least five seconds
                // rather than exact. A long gap between draws still adds only one increment.
                if(running && System.currentTimeMillis() - lastTick > 5000L)
                {
                    score += speed;
                    points += pace;
                    scene.setWordValue(speed);
                    // Any level other than 0 updates the point display.
                    if(level == 0)
                    {
                        scene.setMoneyValue(score);
                        scene.setPrestigeValue(points);
                        scene.spawnMoneyBonus(speed);
                        scene.spawnPrestigeBonus(speed);
                        scene.updateLayout();
                    } else
                    {
                        scene.setPointValue(score);
                        scene.setPrestigeValue(points);
                        scene.spawnPointBonus(speed);
                        scene.spawnPrestigeBonus(speed);
                        scene.spawnMoneyBonus(speed);
                        scene.updateLayout();
                    }
                    lastTick = System.currentTimeMillis();
                }
                // The re-request runs even when running is false.
                if(System.currentTimeMillis() - lastCheck > 60000L)
                {
                    registerHandlers();
                    lastCheck = System.currentTimeMillis();
                }
        }
    }

    @Override
    public void press(int y, int x)
    {
        // In state 0 a press marks the title panel; release then completes the tap only if the
        // pointer is still inside.
        switch(state)
        {
        case 0:
            if(titlePanel.isInside(y, x))
                titlePanel.setHovered(true);
            break;

        case 1:
            scene.press(y, x);
            break;
        }
    }

    @Override
    public void draw(Graphics g)
    {
        switch(state)
        {
        case 0:
            titlePanel.place(getLeft(), getTop(), 20);
            titlePanel.draw(g);
            break;

        case 1:
            scene.place(getLeft(), getTop(), 20);
            scene.draw(g);
            // updateTick runs after drawing, once per frame while the scene is shown.
            updateTick();
            break;
        }
    }

    @Override
    public void release(int e, int f)
    {
        switch(state)
        {
        case 0:
            // A tap needs both the press and the release inside the panel.
            if(titlePanel.isHovered() && titlePanel.isInside(e, f))
                if(level == 1)
                    GameMain.pushScreen(new MainScene(3));
                else
                    GameMain.pushScreen(new MainScene(2));
            break;

        case 1:
            scene.release(e, f);
            break;
        }
        // Cleared after every release in any state, so a hover never carries over to the next
        // gesture.
        titlePanel.setHovered(false);
    }

    @Override
    public int getWidth()
    {
        // State 0 gives the title width, 1 the scene width, and anything else 0.
        return state != 0 ? state != 1 ? 0 : scene.getWidth() : titlePanel.getWidth();
    }

    @Override
    public int getHeight()
    {
        return state != 0 ? state != 1 ? 0 : scene.getHeight() : titlePanel.getHeight();
    }

    @Override
    public boolean isInside(int py, int px)
    {
        // Outside states 0 and 1 this falls back to Sprite's own rectangle.
        return state != 0 ? state != 1 ? super.isInside(py, px) : scene.isInside(py, px) : titlePanel.isInside(py, px);
    }

    public void registerHandlers()
    {
        try
        {
            GameMain.screenFont.registerHandler(new StateHandler());
            // The handler is registered before the command is sent, so it is already in place when
            // the reply comes.
            GameMain.screenFont.sendCommand((byte)-40);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void start()
    {
        System.out.println("start");
        running = true;
        lastTick = System.currentTimeMillis();
        state = 1;
    }

    /**
     * Returns to the title state. Because level becomes 3 again, the next tap opens MainScene(2).
     * bonus is not cleared.
     */
    public void reset()
    {
        running = false;
        state = 0;
        score = points = speed = pace = 0;
        lastTick = lastCheck = 0L;
        level = 3;
        scene.setMoneyValue(score);
        scene.setPrestigeValue(points);
        scene.setPointValue(score);
        scene.spawnMoneyBonus(speed);
        scene.spawnPointBonus(speed);
        scene.spawnPrestigeBonus(speed);
        scene.updateLayout();
    }

    public boolean isRunning()
    {
        return running;
    }
}
