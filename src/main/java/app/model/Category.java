/*
 * Groups Episode objects under a title, with a sort order, depth, icon link and expanded flag
 * stored as given. addItem appends to an internal list that getItems exposes directly.
 */
package app.model;

import java.util.Vector;

public class Category {
    private short sortOrder;
    private short depth;
    private String title;
    private String iconUrl;
    private boolean expanded;
    /**
     * A raw Vector created for each instance. getItems returns this same list, so callers can add
     * or remove episodes without going through addItem. Nulls and duplicates are kept in insertion
     * order.
     */
    private Vector items = new Vector(); // Vector<Episode>

    public String getTitle() {
        return title;
    }

    public void addItem(Episode item) {
        items.addElement(item);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortOrder(short sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public short getSortOrder() {
        return sortOrder;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDepth(short depth) {
        this.depth = depth;
    }

    public short getDepth() {
        return depth;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public Vector getItems() {
        return items;
    }
}
