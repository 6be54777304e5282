/*
 * Keeps dialogs in the order they were added and routes pointer presses and releases to them. A
 * press goes to the first dialog whose area contains the point, and that dialog stays the target
 * until the next release. Closed dialogs are pruned on removeClosed, before each press, and after
 * a release that closes the target.
 */
package app.dialog;

import java.util.Enumeration;
import java.util.Vector;

public class DialogManager {
    private Vector dialogs = new Vector();
    private Dialog activeDialog;

    public void removeClosed() {
        // Walks from the end so that removing an element does not shift any index still to be
        // visited.
        for (int index = this.dialogs.size() - 1; index >= 0; --index) {
            Dialog dialog = (Dialog) this.dialogs.elementAt(index);
            if (dialog.isClosed()) {
                this.dialogs.removeElement(dialog);
            }
        }
    }

    public void addDialog(Dialog dialog) {
        this.dialogs.addElement(dialog);
    }

    public boolean pressAt(int x, int y) {
        for (int index = this.dialogs.size() - 1; index >= 0; --index) {
            Dialog closedCandidate = (Dialog) this.dialogs.elementAt(index);
            if (closedCandidate.isClosed()) {
                this.dialogs.removeElement(closedCandidate);
            }
        }

        Enumeration elements = this.dialogs.elements();

        Dialog dialog;
        do {
            if (!elements.hasMoreElements()) {
                return false;
            }

            dialog = (Dialog) elements.nextElement();
        } while (!dialog.contains(x, y));

        // Only the first containing dialog receives the press; others under the same point get
        // nothing.
        dialog.press(x, y);
        this.activeDialog = dialog;
        return true;
    }

    /**
     * Returns true only if the point lies inside the dialog that took the last press; with no
     * prior press it returns false.
     */
    public boolean releaseAt(int x, int y) {
        boolean releasedInside = false;
        if (this.activeDialog != null) {
            this.activeDialog.release(x, y);
            if (this.activeDialog.contains(x, y)) {
                releasedInside = true;
            }

            if (this.activeDialog.isClosed()) {
                this.dialogs.removeElement(this.activeDialog);
                this.activeDialog = null;
            }
        }

        this.activeDialog = null;
        return releasedInside;
    }

    /**
     * Sends the same press to every dialog, closed ones included, without touching the active
     * dialog.
     */
    public void pressAll(int x, int y) {
        if (this.dialogs != null && !this.dialogs.isEmpty()) {
            Enumeration elements = this.dialogs.elements();

            while (elements.hasMoreElements()) {
                ((Dialog) elements.nextElement()).press(x, y);
            }
        }
    }

    public void releaseAll(int x, int y) {
        if (this.dialogs != null && !this.dialogs.isEmpty()) {
            Enumeration elements = this.dialogs.elements();

            while (elements.hasMoreElements()) {
                ((Dialog) elements.nextElement()).release(x, y);
            }
        }
    }
}
