/*
 * Hosts a LoginView as a page that slides in from the right, and drives its per-frame animation
 * through show(). open places the view off screen, pauses the game and sets state 1. show then
 * eases posX toward centerX each frame while pushing the previous page 80 to the left; on arrival
 * it removes that page, sets state 0 and unpauses. close sets state 3 and lets the Countdown tick
 * each frame. Touches are ignored while busy, so input never reaches the view during a slide.
 */
package app.login.ui;

import app.account.Page;
import app.account.form.AccountData;
import app.battle6.Interpolator;
import app.engine.GameCanvas;
import app.game.GameManager;
import app.game.widget.AccountButton;
import app.game.widget.BackButton;
import app.game.widget.HelpButton;
import app.game.widget.MergeButton;
import app.net.login.LoginButton;
import app.role.action.ExitAction;
import app.role.action.LoginAction;
import app.role.action.OpenPanelAction;
import app.widget.Countdown;

import javax.graphics.Graphics;

import ysj.main.GameActivity;

public class LoginScreen implements Page
{
    /**
     * 0 is idle, 1 is sliding in and 3 is closing; show() dispatches on this value.
     */
    private byte state;
    private Page previousScene;
    /**
     * True while sliding or closing; onTouch and onRelease ignore input while it is set.
     */
    private boolean busy;
    private int slideStep;
    private int topMargin;
    private int currentY;
    private GameManager game;
    private LoginView loginView;
    private int centerX;
    private int posX;
    private int viewHeight;
    private Countdown slideAnimator;

    public LoginScreen(GameManager game, AccountData accountData, int mode)
    {
        this.slideStep = 80;
        // Vertical placement: screenHeight 720 without lowResolution gives centerY 632 and offsetY
        // (632 - 449) / 2 = 91, plus 88 makes 179; when the screen is too short, offsetY is not
        // positive and the top stays at 88.
        int centerY = GameCanvas.screenHeight - 88 - (GameManager.lowResolution ? 45 : 0);
        int offsetY = (centerY - 449) / 2;

        if(offsetY > 0)
        {
            offsetY += 88;
            this.currentY = this.topMargin = offsetY;
        }
        else
        {
            this.currentY = this.topMargin = 88;
        }

        this.game = game;
        this.game.getDialogLayer().clear();
        BackButton backButton = new BackButton();

        // Mode 0 routes the back button to LoginButton; any other mode leaves through ExitAction
        // with this screen.
        if (mode == 0)
        {
            backButton.setListener(new LoginButton(game));
        }
        else
        {
            backButton.setListener(new ExitAction(this, game));
        }
        // Top-bar buttons sit 133 apart; with SDK login on a non-zero channel the account button
        // is left out and the row starts at 505 instead of 372.
        if (GameActivity.getInstance().isSDKLogin() && GameActivity.getInstance().getChannelID() != 0)
        {
            game.getDialogLayer().addItem(backButton, 505, 3);
            MergeButton mergeButton = new MergeButton();
            mergeButton.setListener(new OpenPanelAction(game));
            game.getDialogLayer().addItem(mergeButton, 638, 3);
            game.getDialogLayer().addItem(new HelpButton(), 771, 3);
        }
        else
        {
            AccountButton registrationButton = new AccountButton();
            registrationButton.setListener(new LoginAction(game));
            MergeButton mergeButton = new MergeButton();
            mergeButton.setListener(new OpenPanelAction(game));
            game.getDialogLayer().addItem(backButton, 372, 3);
            game.getDialogLayer().addItem(registrationButton, 505, 3);
            game.getDialogLayer().addItem(mergeButton, 638, 3);
            game.getDialogLayer().addItem(new HelpButton(), 771, 3);
        }

        game.getDialogLayer().show();
        this.loginView = new LoginView(0, 0, accountData, game);
        // Subtraction binds before the shift, so this centres the view; a 1280 screen and a 500
        // view give 390.
        this.centerX = GameCanvas.screenWidth - this.loginView.getWidth() >> 1;
        this.posX = this.centerX;
        this.loginView.setPosition(this.posX, this.currentY);
        // Holds the view's width; getWidth returns it so a following page can place itself after
        // this one.
        this.viewHeight = this.loginView.getWidth();
        this.slideAnimator = new Countdown(game, this);
    }

    private void slideToCenter()
    {
        if (this.previousScene != null)
        {
            // The previous page moves 80 to the left each frame while this one closes in on
            // centerX.
            this.previousScene.moveBy(-this.slideStep);
        }

        this.posX = Interpolator.approachShift(this.centerX, this.posX, 2);
        this.loginView.setPosition(this.posX, this.currentY);

        // The slide ends only when posX equals centerX exactly; the previous page is then removed
        // and input and the game resume.
        if (this.posX == this.centerX)
        {
            this.game.removeSubScreen(this.previousScene);
            this.state = 0;
            this.busy = false;
            GameManager.setPaused(false);
        }
    }

    private void stepAnimation()
    {
        if (this.slideAnimator != null)
        {
            this.slideAnimator.tick();
        }
    }

    @Override
    public void show()
    {
        if (this.state == 1)
        {
            this.slideToCenter();
        }
        else if (this.state == 3)
        {
            this.stepAnimation();
        }
    }

    @Override
    public void moveBy(int diff)
    {
        // Lets a neighbouring page push this one sideways; posX and the view move by the same
        // amount.
        this.posX += diff;
        this.loginView.scrollBy(diff);
    }

    @Override
    public void onTouch(int x, int y)
    {
        if (!this.busy && this.loginView.isInside(x, y))
        {
            this.loginView.press(x, y);
        }
    }

    @Override
    public int getX()
    {
        return this.posX;
    }

    @Override
    public void onRelease(int x, int y)
    {
        if (!this.busy && this.loginView.isInside(x, y))
        {
            this.loginView.release(x, y);
        }
    }

    @Override
    public int getWidth()
    {
        return this.viewHeight;
    }

    @Override
    public void onMove(int x, int y)
    {
    }

    @Override
    public void close()
    {
        this.busy = true;
        // The countdown starts from the screen width, and stepAnimation ticks it once per frame
        // while state is 3.
        this.slideAnimator.setCounter(GameCanvas.screenWidth);
        this.state = 3;
    }

    @Override
    public void open(Page previousScene)
    {
        this.previousScene = previousScene;

        if (previousScene != null)
        {
            // Starts a third of a screen past the previous page's right edge; a previous page at x
            // 390 with width 500 on a 1280 screen gives 390 + 500 + 426 = 1316.
            int posX = previousScene.getX() + previousScene.getWidth() + GameCanvas.screenWidth / 3;
            int posY = this.topMargin;
            this.placeAt(posX, posY);
        }
        else
        {
            // Without a previous page the view starts just past the right edge of the screen.
            this.placeAt(GameCanvas.screenWidth, this.topMargin);
        }

        this.state = 1;
        this.busy = true;
        GameManager.setPaused(true);
        this.game.addSubScreen(this);
        this.game.setActiveScreen(this);
    }

    @Override
    public void draw(Graphics g)
    {
        this.loginView.draw(g);
    }

    public void placeAt(int posX, int posY)
    {
        this.posX = posX;
        this.currentY = posY;
        this.loginView.setPosition(posX, posY);
    }
}
