/*
 * Tracks a group of ViewControl objects and a selection among them: add opens a control, select
 * enables it, deselect and remove disable it, and remove also closes it. select, deselect and
 * remove ignore controls that were never added.
 */
package app.battle6;

import java.util.Collections;
import java.util.Vector;

import app.ui.listener3.ViewControl;

/*
 * 控件池，记录池中控件及已选中的控件
 */
public class SlotPool {

    // controls
    private Vector<ViewControl> items = new Vector<ViewControl>();

    // selected controls
    private Vector<ViewControl> selected = new Vector<ViewControl>();

    /**
     * @return the selected
     */
    public Vector<ViewControl> getSelected() {
        // The live vector is returned, so callers see later changes.
        return selected;
    }

    public void add(ViewControl c) {

        c.open();

        items.add(c);

    }

    public void remove(ViewControl c) {

        if (items.indexOf(c) != -1) {
            c.close();
            c.setEnabled(false);
            items.remove(c);
            selected.removeAll(Collections.singleton(c));
        }
    }

    public void select(ViewControl c) {

        if (items.indexOf(c) != -1) {

            c.setEnabled(true);
            // Selecting a control twice adds a second entry; deselect drops one entry, while
            // remove drops all of them.
            selected.addElement(c);

        }
    }

    public void deselect(ViewControl c) {

        if (items.indexOf(c) != -1) {

            c.setEnabled(false);
            selected.remove(c);

        }
    }
}
