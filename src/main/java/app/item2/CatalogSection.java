/*
 * Holds a section's byte type and its list of Effect entries. The list is created in the
 * constructor, so addEntry works at once, and getEntries returns that same live list.
 */
package app.item2;

import app.item.attribute.Effect;

import java.util.Vector;

public class CatalogSection {
    protected byte type;
    protected Vector<Effect> entries;

    public byte getType() {
        return this.type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void addEntry(Effect entry) {
        this.entries.add(entry);
    }

    public CatalogSection() {
        this.entries = new Vector<Effect>();
    }

    public Vector<Effect> getEntries() {
        return this.entries;
    }
}
