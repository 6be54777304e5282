/*
 * Draws the login form: a frame, input fields for account and password, a bullet with hint lines,
 * a help marker beside the first field that is not enabled, and a row of two child buttons. All
 * positions are relative to posX/posY, and setPosition and scrollBy re-place the sprite and every
 * child whenever it moves. Fields and children see both press and release, while the help marker
 * runs the marked field's action only when press and release both land on it. draw updates
 * focusIndex, and release relies on that value.
 */
package app.login.ui;

import app.account.form.AccountData;
import app.account.form.AccountFieldAction;
import app.account.form.AccountRegistButton;
import app.battle6.Fonts;
import app.game.GameManager;
import app.model2.Button;
import app.role.action.EnterGameAction;
import app.sprite.Sprite;
import app.ui.listener3.Callback;

import game.effect.SkillDelayEffect;

import java.util.Vector;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class LoginView extends Sprite
{
    private boolean submitPending;
    private int focusIndex;
    private String[] hintLines;
    private int fieldX;
    private int fieldY;
    private Image frameImage;
    private Image accountInfoImage;
    private AccountData credentials;
    private SkillDelayEffect helpButton;
    private Button[] inputFields;
    /**
     * Holds app.widget.Button children; addChild sets their offsets once, and moveBy is applied
     * again with the view's position whenever the view moves.
     */
    protected Vector children;

    public LoginView(int x, int y, AccountData accountData, GameManager game)
    {
        this.hintLines = (new String[] {"如遇到问题您可在线联系客服处理，", "我们会尽快处理！"});
        this.fieldX = 54;
        this.fieldY = 130;
        this.frameImage = loadImage("frame1.png", 36);
        this.accountInfoImage = loadImage("accountInfo.png", 36);
        this.setRect(x, y, this.frameImage.getWidth(), this.frameImage.getHeight(), 20);
        this.credentials = accountData;
        this.helpButton = new SkillDelayEffect();
        this.inputFields = new Button[2];
        this.inputFields[0] = new Button("account2.png", "line4.png");
        this.inputFields[0].setFont(Fonts.fontSize24);
        this.inputFields[0].setText(accountData.getAccount());
        // Both field actions write into the same AccountData that LoginAction reads when it sends
        // the login.
        this.inputFields[0].setAction(new AccountFieldAction(this.inputFields[0], accountData, (byte)1, (byte)1));

        // An empty account shows placeholder text in the smaller font instead.
        if(accountData.getAccount().equals(""))
        {
            this.inputFields[0].setText("点此输入（英数16个字符）");
            this.inputFields[0].setTextColor(6710886);
            this.inputFields[0].setFont(Fonts.fontSize18);
        }

        this.inputFields[1] = new Button("password.png", "line4.png");
        this.inputFields[1].setText(accountData.getPassword());
        this.inputFields[1].setAction(new AccountFieldAction(this.inputFields[1], accountData, (byte)2));

        if(accountData.getPassword().equals(""))
        {
            this.inputFields[1].setFont(Fonts.fontSize18);
            this.inputFields[1].setText("点此输入（英数16个字符）");
            this.inputFields[1].setTextColor(6710886);
        }
        else
        {
            // Show the saved password masked
            int length = accountData.getPassword().length();
            // One '*' per character, so a 5-character password shows as *****.
            String maskedPassword = "";

            for(int i = 0; i < length; ++i)
            {
                maskedPassword = maskedPassword + "*";
            }

            this.inputFields[1].setText(maskedPassword);
            this.inputFields[1].setTextColor(16777215);
            this.inputFields[1].setFont(Fonts.fontSize24);
        }

        // Rows are 42 apart from fieldY 130, so field 0 is at y 130 and field 1 at 172, and both
        // are 320 by 36.
        for(int i = 0; i < this.inputFields.length; ++i)
        {
            this.inputFields[i].setIconPosition(0, 16);
            this.inputFields[i].setTextOffset(112, 33);
            this.inputFields[i].setIconOffset(85, 37);
            this.inputFields[i].setLocalLeft(this.fieldX);
            this.inputFields[i].setTop(this.fieldY + i * 42);
            this.inputFields[i].setWidth(320);
            this.inputFields[i].setHeight(36);
            this.inputFields[i].setTextSize(36);
        }

        this.children = new Vector();
        app.login.ui.EnterAccountPanel enterButton = new app.login.ui.EnterAccountPanel();
        // The unqualified LoginAction here is the class in this package, which starts the connect
        // and login chain.
        enterButton.setListener(new LoginAction(game, accountData));
        AccountRegistButton registButton = new AccountRegistButton();
        registButton.setListener(new EnterGameAction(game));
        // Centres the pair with a 20 gap when both buttons are the same width: a 600 frame and 200
        // buttons put enter at (600 - 200 - 200 - 20) >> 1 = 90 and regist at 300 + 10 = 310, just
        // past enter's right edge at 290 plus 20.
        this.addChild(enterButton, this.getWidth() - enterButton.getWidth() - registButton.getWidth() - 20 >> 1, 342);
        this.addChild(registButton, (this.getWidth() >> 1) + 10, 342);
    }

    public void scrollBy(int diff)
    {
        // posX changes before setPosition so the children follow by the same amount.
        this.posX += diff;
        this.setPosition(this.posX, this.posY);
    }

    @Override
    public void press(int x, int y)
    {
        int i = 0;
        for(int length = this.inputFields.length; i < length; ++i)
        {
            this.inputFields[i].checkPressed(x, y, this.posX, this.posY);
        }

        for(int childIndex = 0; childIndex < this.children.size(); ++childIndex)
        {
            ((app.widget.Button)this.children.elementAt(childIndex)).press(x, y);
        }

        // Only marks the tap; the field's action waits for a release on the same marker.
        if(this.helpButton.isInside(x, y))
        {
            this.submitPending = true;
        }
    }

    public void addChild(app.widget.Button button, int x, int y)
    {
        button.setOffset(x, y);
        // Moves the child by the view's current position so that buttons added after placement
        // still line up.
        button.moveBy(this.posX, this.posY);
        this.children.addElement(button);
    }

    @Override
    public void draw(Graphics g)
    {
        g.drawImageAligned(this.frameImage, this.getLeft(), this.getTop(), 20);
        g.drawImageAligned(this.accountInfoImage, this.getLeft() + 28, this.getTop() + 48, 20);

        int index;
        for(index = 0; index < this.inputFields.length; ++index)
        {
            this.inputFields[index].drawAt(g, this.posX, this.posY);
        }

        g.setRgb(10066329);
        g.drawText("●", this.posX + 60 - 23, this.posY + 278, 20);

        for(index = 0; index < this.hintLines.length; ++index)
        {
            g.drawText(this.hintLines[index], this.posX + 60, this.posY + 278 + index * 24, 20);
        }

        int helpY = this.posY + this.fieldY;
        boolean showHelp = false;

        // The help button sits next to the first field that is not enabled
        for(int i = 0; i < this.inputFields.length; ++i)
        {
            if(!this.inputFields[i].isEnabled())
            {
                // Raised 3 above the row, so field 1 puts the marker at posY + 169; focusIndex
                // keeps this row for release.
                helpY = this.posY + this.fieldY + i * 42 - 3;
                this.focusIndex = i;
                showHelp = true;
                break;
            }
        }

        if(showHelp)
        {
            this.helpButton.place(this.posX + 345, helpY, 20);
            this.helpButton.draw(g);
        }

        // Children are drawn last so they sit on top of the frame and the hint text.
        for(index = 0; index < this.children.size(); ++index)
        {
            ((app.widget.Button)this.children.elementAt(index)).draw(g);
        }
    }

    @Override
    public void release(int x, int y)
    {
        for(int i = 0; i < this.inputFields.length; ++i)
        {
            this.inputFields[i].handleRelease(x, y, this.posX, this.posY);
        }

        for(int childIndex = 0; childIndex < this.children.size(); ++childIndex)
        {
            ((app.widget.Button)this.children.elementAt(childIndex)).release(x, y);
        }

        if(this.submitPending)
        {
            this.submitPending = false;

            // focusIndex comes from the last draw; the bounds and isEnabled checks skip the action
            // if the index is out of range or the field became enabled in the meantime.
            if(this.helpButton.isInside(x, y) && this.focusIndex >= 0 && this.focusIndex < this.inputFields.length && !this.inputFields[this.focusIndex].isEnabled())
            {
                Callback action = this.inputFields[this.focusIndex].getAction();

                if(action != null)
                {
                    action.onAction();
                }
            }
        }
    }

    /**
     * Stores the origin that draw, press and release use, then moves every child to match it.
     */
    public void setPosition(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
        this.place(posX, posY, 20);

        for(int i = 0; i < this.children.size(); ++i)
        {
            ((app.widget.Button)this.children.elementAt(i)).moveBy(posX, posY);
        }

    }
}
