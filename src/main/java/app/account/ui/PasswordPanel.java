/*
 * Draws the password-change form: five input rows built from AccountData, a keypad sprite and two
 * bottom buttons. Rows 2 to 4 hold contact, referral and confirm password, each with an
 * AccountFieldAction. Each of these rows shows a placeholder when empty, or one asterisk per
 * character otherwise. draw() decides which row the keypad sits beside, and press() and release()
 * rely on that: a press inside the keypad arms it, and a release inside it fires that row's
 * action. setPosition and scrollBy move the sprite and every component to the panel origin.
 */
package app.account.ui;

import app.account.form.AccountData;
import app.account.form.AccountFieldAction;
import app.account.form.AutoLoginAction;
import app.account.form.ChangeAccountButton;
import app.battle6.Fonts;
import app.game.GameManager;
import app.model2.Button;
import app.sprite.Sprite;
import app.ui.listener3.Callback;
import javax.graphics.Graphics;
import javax.graphics.Image;
import game.effect.SkillDelayEffect;

import java.util.Vector;

public class PasswordPanel extends Sprite {

    /**
     * Set by a press inside the keypad and cleared by the next release, so only a press-release
     * pair on the keypad fires an action.
     */
    private boolean armed;

    /**
     * Row the keypad was last drawn beside; it keeps its old value when no row is disabled.
     */
    private int focusIndex;

    /**
     * Panel-relative left and top of the first row; rows are 42 pixels apart.
     */
    private int inputX = 42;

    private int inputY = 82;

    private Image frameImage = loadImage("frame1.png", 36);

    private Image accountImage = loadImage("accountInfo.png", 36);

    private AccountData accountData;

    private SkillDelayEffect keypad;

    private Button[] inputFields;

    /**
     * Holds app.widget.Button instances added by addComponent; every loop casts each element back.
     */
    protected Vector components;

    public PasswordPanel(int x, int y, AccountData accountData, GameManager game) {
        setRect(x, y, this.frameImage.getWidth(), this.frameImage.getHeight(), 20);
        this.accountData = accountData;
        this.keypad = new SkillDelayEffect();
        this.inputFields = new Button[5];
        this.inputFields[0] = new Button("account2.png", "line4.png");
        this.inputFields[0].setFont(Fonts.fontSize24);
        this.inputFields[0].setText(accountData.getAccount());
        this.inputFields[0].setTextColor(16777215);
        this.inputFields[1] = new Button(null, "line5.png");
        this.inputFields[2] = new Button("initPassword.png", "line4.png");
        this.inputFields[2].setText(accountData.getContact());
        this.inputFields[2].setAction(new AccountFieldAction(this.inputFields[2], accountData, (byte) 4));
        // An empty value gets placeholder text in a dimmer color and a smaller font. Otherwise it
        // shows one asterisk per character, so a 6-character value shows ******.
        if (accountData.getContact().equals("")) {
            this.inputFields[2].setText("点此输入（英数16个字符）");
            this.inputFields[2].setTextColor(6710886);
            this.inputFields[2].setFont(Fonts.fontSize18);
        } else {
            int length = accountData.getContact().length();
            String masked = "";
            for (int i = 0; i < length; i++)
                masked = masked + "*";
            this.inputFields[2].setText(masked);
            this.inputFields[2].setTextColor(16777215);
            this.inputFields[2].setFont(Fonts.fontSize24);
        }
        this.inputFields[3] = new Button("newPassword.png", "line4.png");
        this.inputFields[3].setText(accountData.getReferral());
        this.inputFields[3].setAction(new AccountFieldAction(this.inputFields[3], accountData, (byte) 5));
        if (accountData.getReferral().equals("")) {
            this.inputFields[3].setText("点此输入（英数16个字符）");
            this.inputFields[3].setTextColor(6710886);
            this.inputFields[3].setFont(Fonts.fontSize18);
        } else {
            int length = accountData.getReferral().length();
            String masked = "";
            for (int i = 0; i < length; i++)
                masked = masked + "*";
            this.inputFields[3].setText(masked);
            this.inputFields[3].setTextColor(16777215);
            this.inputFields[3].setFont(Fonts.fontSize24);
        }
        this.inputFields[4] = new Button("affirmPassword.png", "line4.png");
        this.inputFields[4].setText(accountData.getConfirmPassword());
        this.inputFields[4].setAction(new AccountFieldAction(this.inputFields[4], accountData, (byte) 3));
        if (accountData.getConfirmPassword().equals("")) {
            this.inputFields[4].setText("点此输入（英数16个字符）");
            this.inputFields[4].setTextColor(6710886);
            this.inputFields[4].setFont(Fonts.fontSize18);
        } else {
            int length = accountData.getConfirmPassword().length();
            String masked = "";
            for (int i = 0; i < length; i++)
                masked = masked + "*";
            this.inputFields[4].setText(masked);
            this.inputFields[4].setTextColor(16777215);
            this.inputFields[4].setFont(Fonts.fontSize24);
        }
        // Rows stack from inputY with tops 82, 124, 166, 208 and 250. Row 0 is then pushed down to
        // 92, and row 1 gets its own icon and text offsets.
        for (int i = 0; i < this.inputFields.length; i++) {
            this.inputFields[i].setIconPosition(0, 16);
            this.inputFields[i].setTextOffset(112, 33);
            this.inputFields[i].setIconOffset(85, 37);
            this.inputFields[i].setLocalLeft(this.inputX);
            this.inputFields[i].setTop(this.inputY + i * 42);
            this.inputFields[i].setWidth(320);
            this.inputFields[i].setHeight(36);
            this.inputFields[i].setTextSize(36);
        }
        this.inputFields[0].setTop(this.inputY + 10);
        this.inputFields[1].setIconPosition(285, -8);
        this.inputFields[1].setTextOffset(0, 31);
        this.inputFields[1].setIconOffset(-25, 37);
        this.inputFields[1].setTextColor(10066329);
        this.components = new Vector();
        ButtonBar buttonBar = new ButtonBar();
        buttonBar.setListener(new PasswordConfirmListener(game, accountData));
        ChangeAccountButton changeButton = new ChangeAccountButton();
        changeButton.setListener(new AutoLoginAction(game));
        // Centers the two buttons with a 20-pixel gap. For example, a 600-wide panel and 200-wide
        // buttons give 90 for this one and 310 for the change button.
        addComponent(buttonBar, (getWidth() - buttonBar.getWidth() - changeButton
                .getWidth() - 20 >> 1), 322);
        addComponent(changeButton, (getWidth() >> 1) + 10, 322);
    }

    /**
     * Called from AccountScreen.moveBy, so the panel follows the screen's dx.
     */
    public void scrollBy(int dx) {
        this.posX += dx;
        setPosition(this.posX, this.posY);
    }

    /**
     * Forwards the press to every row and component. The keypad test uses where draw() last placed
     * it.
     */
    @Override
    public void press(int x, int y) {
        for (int i = 0; i < this.inputFields.length; i++)
            this.inputFields[i].checkPressed(x, y, this.posX, this.posY);
        for (int i = 0; i < this.components.size(); i++) {
            app.widget.Button b = (app.widget.Button) this.components.elementAt(i);
            b.press(x, y);
        }
        if (this.keypad.isInside(x, y))
            this.armed = true;
    }

    public void addComponent(app.widget.Button button, int x, int y) {
        button.setOffset(x, y);
        // Components keep their panel-relative offset and receive the panel origin through moveBy,
        // here and again in setPosition.
        button.moveBy(this.posX, this.posY);
        this.components.addElement(button);
    }

    @Override
    public void draw(Graphics g) {
        g.drawImageAligned(this.frameImage, getLeft(), getTop(), 20);
        g.drawImageAligned(this.accountImage, getLeft() + 28, getTop() + 48, 20);
        for (int i = 0; i < this.inputFields.length; i++)
            this.inputFields[i].drawAt(g, this.posX, this.posY);
        // The keypad goes next to the first password field that is not enabled
        boolean focused = false;
        int focusY = this.posY + this.inputY;
        // Only rows 2 to 4 are searched; for example, row 3 gives focusY = posY + 82 + 126 - 3 =
        // posY + 205. If no row is disabled, the keypad is not drawn.
        for (int i = 2; i < this.inputFields.length; i++) {
            if (!this.inputFields[i].isEnabled()) {
                focused = true;
                focusY = this.posY + this.inputY + i * 42 - 3;
                this.focusIndex = i;
                break;
            }
        }
        if (focused) {
            this.keypad.place(this.posX + 345, focusY, 20);
            this.keypad.draw(g);
        }
        for (int i = 0; i < this.components.size(); i++) {
            app.widget.Button b = (app.widget.Button) this.components.elementAt(i);
            b.draw(g);
        }
    }

    @Override
    public void release(int x, int y) {
        for (int i = 0; i < this.inputFields.length; i++)
            this.inputFields[i].handleRelease(x, y, this.posX, this.posY);
        for (int i = 0; i < this.components.size(); i++) {
            app.widget.Button b = (app.widget.Button) this.components.elementAt(i);
            b.release(x, y);
        }
        if (this.armed) {
            this.armed = false;
            // Fires only if the release is also inside the keypad and the focused row is still
            // disabled, which guards against a stale focusIndex.
            if (this.keypad.isInside(x, y) && this.focusIndex >= 0 &&
                    this.focusIndex < this.inputFields.length &&
                    !this.inputFields[this.focusIndex].isEnabled()) {
                Callback callback = this.inputFields[this.focusIndex].getAction();
                if (callback != null)
                    callback.onAction();
            }
        }
    }

    /**
     * AccountScreen calls this on every slide-in step; it moves the sprite and every component to
     * the new origin.
     */
    public void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        place(posX, posY, 20);
        for (int i = 0; i < this.components.size(); i++) {
            app.widget.Button button = (app.widget.Button) this.components.elementAt(i);
            button.moveBy(posX, posY);
        }
    }
}
