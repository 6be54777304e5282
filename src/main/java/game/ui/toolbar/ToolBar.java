/*
 * Horizontal bar of buttons laid out 63 pixels apart along its bottom edge, plus one optional
 * LeaveTeamButton kept in a static field. showDialog creates that button and hideDialog drops it.
 * While it exists, it is drawn at 196,88, gets the first chance at presses and releases, and
 * counts toward isInside. PkButton is added only when GameActivity reports isPK().
 */
package game.ui.toolbar;

import app.autowalk.AutoWalkWidget;
import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import app.ui.widget.button.ButtonBase;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import ysj.main.GameActivity;

public class ToolBar extends Sprite implements PointerListener {
    private Vector items;
    private MailButton chatButtonPanel;
    private TeleportButton spacer;
    /**
     * This field is static, so every ToolBar shares it and it outlives any single bar.
     */
    private static ButtonBase activeDialog;
    /**
     * This widget is public and is also one of the items, so it is laid out and receives input
     * like the buttons.
     */
    public AutoWalkWidget pkGauge;

    public ToolBar(int x, int y, int anchor) {
        // The rectangle is a fixed 378 by 36: six slots of 63 pixels, enough for every item when
        // PkButton is present.
        this.setRect(x, y, 378, 36, anchor);
        this.chatButtonPanel = new MailButton();
        this.spacer = new TeleportButton();
        this.items = new Vector();
        this.addItem(new ChatButton());
        this.addItem(this.spacer);
        this.pkGauge = new AutoWalkWidget();
        this.addItem(this.pkGauge);
        if (GameActivity.getInstance().isPK()) {
            this.addItem(new PkButton());
        }

        this.addItem(this.chatButtonPanel);
        this.addItem(new BackTownButton());
    }

    @Override
    public void press(int x, int y) {
        int i;
        ButtonBase b;
        // The dialog button takes the press when the point is inside it. Otherwise only the first
        // item containing the point is selected.
        if (activeDialog != null && activeDialog.isInside(x, y)) {
            activeDialog.setSelected(true);
        } else {
            for (i = 0; i < this.items.size(); ++i) {
                b = (ButtonBase) this.items.elementAt(i);
                if (b.isInside(x, y)) {
                    b.setSelected(true);
                    break;
                }
            }
        }
    }

    public void addItem(ButtonBase b) {
        this.items.addElement(b);
    }

    @Override
    public void draw(Graphics g) {
        Enumeration e = this.items.elements();
        int index = 0;

        ButtonBase b;
        while (e.hasMoreElements()) {
            b = (ButtonBase) e.nextElement();
            // Each item sits index*63 pixels from the left edge, anchored to the bar's bottom with
            // anchor 36.
            b.place(this.getLeft() + index * 63, this.getBottom(), 36);
            b.draw(g);
            ++index;
        }

        if (activeDialog != null) {
            activeDialog.place(196, 88, 20);
            activeDialog.draw(g);
        }

    }

    @Override
    public void release(int x, int y) {
        int i;
        ButtonBase b;
        if (activeDialog != null) {
            // A release goes to the dialog and then to every item. Any button that onNormalClick()
            // reports and that contains the point is claimed, and all are deselected.
            if (activeDialog.onNormalClick() && activeDialog.isInside(x, y)) {
                activeDialog.onClaim();
            }
            activeDialog.setSelected(false);
        }

        for (i = 0; i < this.items.size(); ++i) {
            b = (ButtonBase) this.items.elementAt(i);
            if (b.onNormalClick() && b.isInside(x, y)) {
                b.onClaim();
            }
            b.setSelected(false);
        }

    }

    public void showDialog() {
        // Repeat calls keep the existing button instead of replacing it.
        if (activeDialog == null) {
            activeDialog = new LeaveTeamButton();
        }

    }

    @Override
    public boolean isInside(int x, int y) {
        // Points on the dialog button count as inside, in addition to the bar's own rectangle.
        return activeDialog != null && activeDialog.isInside(x, y) ? true : super.isInside(x, y);
    }

    public void hideDialog() {
        if (activeDialog != null) {
            activeDialog = null;
        }

    }
}
