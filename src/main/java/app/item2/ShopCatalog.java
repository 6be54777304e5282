/*
 * Holds a named catalog made of a list of CatalogTab groups and a list of CatalogSection sections.
 * Both lists are created in the constructor, so the add methods work on a fresh object. The
 * getters return the live lists, so a caller's changes to them change the catalog.
 */
package app.item2;

import java.util.Vector;

public class ShopCatalog {
    protected String name;
    protected Vector<CatalogTab> groups;
    protected Vector<CatalogSection> sections;

    public String getName() {
        return this.name;
    }

    public void addGroup(CatalogTab group) {
        this.groups.add(group);
    }

    public void addSection(CatalogSection section) {
        this.sections.add(section);
    }

    public void setName(String name) {
        this.name = name;
    }

    public ShopCatalog() {
        this.groups = new Vector<CatalogTab>();
        this.sections = new Vector<CatalogSection>();
    }

    public Vector<CatalogTab> getGroups() {
        return this.groups;
    }

    public Vector<CatalogSection> getSections() {
        return this.sections;
    }
}
