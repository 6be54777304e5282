/*
 * Shows the password-change panel as a sub-screen that slides in from the right of the previous
 * page, and places back, optional account and help buttons on the game's dialog layer. The
 * constructor lays out the panel and buttons. open() then starts the screen off to the right,
 * pauses the game and sets state 1, after which each show() call runs slideOut() until the panel
 * reaches centeredX. close() switches to state 3, where show() ticks the Countdown instead. The
 * shared busy flag makes onTouch and onRelease ignore input while either animation runs.
 */
package app.account.ui;

import app.account.Page;
import app.account.form.AccountData;
import app.battle6.Interpolator;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game.widget.AccountButton;
import app.game.widget.BackButton;
import app.game.widget.HelpButton;
import app.net.login.LoginButton;
import app.widget.Countdown;

import javax.graphics.Graphics;

import ysj.main.GameActivity;

public class AccountScreen
        implements Page {

    /**
     * Animation phase read by show(): 1 while sliding in, 3 while closing, and 0 once the slide-in
     * has finished.
     */
    private byte state;

    private Page previousScreen;

    /**
     * True from open() or close() until the slide-in ends; touches and releases are dropped
     * meanwhile.
     */
    private boolean busy;

    private int slideSpeed = 80;

    private int topY;

    private int baseY;

    private GameManager game;

    private PasswordPanel panel;

    private int centeredX;

    private int currentX;

    private int panelWidth;

    private Countdown transition;

    public AccountScreen(GameManager game, AccountData accountData) {
        // Low-resolution screens reserve 45 extra pixels. For example, screenHeight 720 gives
        // (720-88-45-449)/2 = 69, so topY = 157, against 179 otherwise. A negative result pins the
        // panel at 88.
        int height = GameManager.lowResolution ? 45 : 0;
        // Center the 449px panel vertically below the 88px header when there is room
        height = (GameCanvas.screenHeight - 88 - height - 449) / 2;
        if (height > 0) {
            this.topY = 88 + height;
            this.baseY = 88 + height;
        } else {
            this.topY = 88;
            this.baseY = 88;
        }
        this.game = game;
        game.getDialogLayer().clear();
        BackButton backButton = new BackButton();
        backButton.setListener(new LoginButton(game));
        // With SDK login and a nonzero channel the account button is left out and back takes its
        // slot. The buttons sit 133 pixels apart.
        if (GameActivity.getInstance().isSDKLogin() && GameActivity.getInstance().getChannelID() != 0) {
            game.getDialogLayer().addItem(backButton, 638, 3);
            game.getDialogLayer().addItem(new HelpButton(), 771, 3);
        } else {
            game.getDialogLayer().addItem(backButton, 505, 3);
            game.getDialogLayer().addItem(new AccountButton(), 638, 3);
            game.getDialogLayer().addItem(new HelpButton(), 771, 3);
        }
        game.getDialogLayer().show();
        this.panel = new PasswordPanel(0, 0, accountData, game);
        // Subtraction binds tighter than the shift, so this is half the free width; for example,
        // width 960 and a 600-wide panel give 180.
        this.centeredX = GameCanvas.screenWidth - this.panel.getWidth() >> 1;
        this.currentX = this.centeredX;
        this.panel.setPosition(this.currentX, this.baseY);
        this.panelWidth = this.panel.getWidth();
        this.transition = new Countdown(game, this);
    }

    /**
     * One slide-in step: pushes the previous page left by slideSpeed and moves the panel toward
     * centeredX through Interpolator.approachShift.
     */
    private void slideOut() {
        if (this.previousScreen != null)
            this.previousScreen.moveBy(-this.slideSpeed);
        this.currentX = Interpolator.approachShift(this.centeredX, this.currentX, 2);
        this.panel.setPosition(this.currentX, this.baseY);
        // Once currentX equals centeredX, the previous page is removed, input is re-enabled and
        // the game is unpaused.
        if (this.currentX == this.centeredX) {
            this.game.removeSubScreen(this.previousScreen);
            this.state = 0;
            this.busy = false;
            GameManager.setPaused(false);
        }
    }

    private void runTransition() {
        if (this.transition != null)
            this.transition.tick();
    }

    @Override
    public void show() {
        if (this.state == 1) {
            slideOut();
        } else if (this.state == 3) {
            runTransition();
        }
    }

    @Override
    public void moveBy(int dx) {
        // currentX and the panel's own position move by the same dx, so getX() stays in step with
        // what is drawn.
        this.currentX += dx;
        this.panel.scrollBy(dx);
    }

    @Override
    public void onMove(int x, int y) {
    }

    @Override
    public void onTouch(int x, int y) {
        if (!this.busy && this.panel.isInside(x, y))
            this.panel.press(x, y);
    }

    @Override
    public void open(Page previous) {
        this.previousScreen = previous;
        // Starts a third of a screen past the previous page's right edge. For example, previous x
        // 0, width 960 and screen 960 give 1280. Without a previous page it starts just off the
        // right edge.
        if (previous != null) {
            int posX = previous.getX() + previous.getWidth() + GameCanvas.screenWidth / 3;
            int posY = this.topY;
            setPosition(previous.getX() + previous.getWidth() + GameCanvas.screenWidth / 3, this.topY);
        } else {
            setPosition(GameCanvas.screenWidth, this.topY);
        }
        this.state = 1;
        this.busy = true;
        // Stays paused until slideOut() reaches centeredX.
        GameManager.setPaused(true);
        this.game.addSubScreen(this);
        this.game.setActiveScreen(this);
    }

    @Override
    public void draw(Graphics g) {
        this.panel.draw(g);
    }

    @Override
    public void onRelease(int x, int y) {
        if (!this.busy && this.panel.isInside(x, y))
            this.panel.release(x, y);
    }

    @Override
    public int getX() {
        return this.currentX;
    }

    @Override
    public int getWidth() {
        return this.panelWidth;
    }

    @Override
    public void close() {
        this.busy = true;
        // show() ticks this Countdown while state is 3; busy stays true, so the panel takes no
        // input.
        this.transition.setCounter(GameCanvas.screenWidth);
        this.state = 3;
    }

    public void setPosition(int x, int y) {
        this.currentX = x;
        // baseY is overwritten too, so later slide steps keep the y passed here.
        this.baseY = y;
        this.panel.setPosition(x, y);
    }
}
