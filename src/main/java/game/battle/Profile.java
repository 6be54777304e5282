/*
 * Holds a title, a numeric rank, a description and a list of tag strings; the title and
 * description start as empty strings, the rank at 0 and the tag list empty.
 */
package game.battle;

import java.util.Vector;

public class Profile {
    private String title;
    private int rank;
    private String description;
    private Vector tags;

    public Profile() {
        this.title = "";
        this.description = "";
        this.tags = new Vector();
    }

    public String getTitle() {
        return this.title;
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Tags may repeat because nothing checks for an existing entry; removeTag drops only the first
     * equal entry, and hasTag finds a tag by equals.
     */
    public void addTag(final String s) {
        this.tags.addElement(s);
    }

    public void removeTag(final String s) {
        this.tags.remove(s);
    }

    public boolean hasTag(final String s) {
        return this.tags.indexOf(s) != -1;
    }
}
