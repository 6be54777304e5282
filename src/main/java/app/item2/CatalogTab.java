/*
 * Holds a tab's name and its short order value; the order can be set but is never read here.
 */
package app.item2;

public class CatalogTab {
    protected String name;
    protected short order;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(short order) {
        this.order = order;
    }
}
