/*
 * Draw list kept sorted by ascending depth, so paint draws lower depths first and later entries
 * cover them. Entries of equal depth keep insertion order, except two group -41 entries, which are
 * ordered by pixelY.
 */
package game.sprite;

import java.util.Enumeration;
import java.util.Vector;

import game.battle.RoomUser;

import javax.graphics.Graphics;

public class SpriteList {
    private Vector items;

    public SpriteList() {
        items = new Vector();
    }

    public void clear() {
        items.removeAllElements();
    }

    public void add(Renderable obj) {
        // Needed because insertSorted on an empty list would insert at index 1, which Vector
        // rejects.
        if (items.isEmpty()) {
            items.addElement(obj);
        } else {
            insertSorted(obj);
        }
    }

    public void paint(Graphics g) {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            ((Renderable) e.nextElement()).draw(g);
        }
    }

    // Binary insertion ordered by depth; two group -41 entries of equal depth are ordered by pixelY.
    public void insertSorted(Renderable obj) {
        int low = 0;
        int high = items.size() - 1;
        int mid = 0;
        boolean insertBefore = false;

        while (low <= high) {
            // Addition binds tighter than the shift, so this is (low+high)/2.
            mid = low + high >> 1;
            Renderable other = (Renderable) items.elementAt(mid);

            if (obj.getDepth() < other.getDepth()) {
                high = mid - 1;
                insertBefore = true;
            }
            else if (obj.getDepth() == other.getDepth()) {
                if (obj.getGroup() == -41 && other.getGroup() == -41) {
                    if (((RoomUser) obj).pixelY < ((RoomUser) other).pixelY) {
                        high = mid - 1;
                        insertBefore = true;
                    } else {
                        low = mid + 1;
                        insertBefore = false;
                    }
                } else {
                    low = mid + 1;
                    insertBefore = false;
                }
            } else {
                low = mid + 1;
                insertBefore = false;
            }
        }

        if (insertBefore)
            items.insertElementAt(obj, mid);
        else
            items.insertElementAt(obj, mid + 1);
    }
}
