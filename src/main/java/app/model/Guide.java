/*
 * Holds a guide's metadata, such as titles, author, links and kind and flag bytes, together with
 * index positions. It also has three public collections: a raw records Vector and two BaseStats
 * arrays. Metadata passes through setters and getters with no validation. Callers read and write
 * the public collections directly as fields.
 */
package app.model;

import game.stats.BaseStats;
import java.util.Vector;

public class Guide {

    /**
     * revision is a byte, so it ranges from -128 to 127.
     */
    private byte revision;
    private int total;
    private String title;
    private String subtitle;
    private String author;
    private byte kind;
    private byte flags;
    private String url;
    private String iconUrl;
    private int maxItems;
    private boolean locked;
    private boolean hidden;
    /**
     * The four index fields start at 0 and are stored independently. Nothing ties them to each
     * other or to total, so currentIndex may lie outside startIndex to endIndex.
     */
    private int startIndex;
    private int endIndex;
    private int currentIndex;
    private int selectedIndex;
    private String note;
    /**
     * A public raw Vector created empty for each Guide and reached directly as a field. Its
     * element type is not fixed by the declaration.
     */
    public Vector records = new Vector();

    public byte getRevision() {
        return revision;
    }


    public void setRevision(byte revision) {
        this.revision = revision;
    }


    public void setTotal(int total) {
        this.total = total;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    public int getTotal() {
        return total;
    }


    public void setKind(byte kind) {
        this.kind = kind;
    }


    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getSubtitle() {
        return subtitle;
    }


    public void setFlags(byte flags) {
        this.flags = flags;
    }


    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }


    public void setAuthor(String author) {
        this.author = author;
    }


    public String getTitle() {
        return title;
    }


    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getAuthor() {
        return author;
    }


    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }


    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    public byte getKind() {
        return kind;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    public void setNote(String note) {
        this.note = note;
    }


    public byte getFlags() {
        return flags;
    }


    public String getUrl() {
        return url;
    }


    public String getIconUrl() {
        return iconUrl;
    }


    public int getStartIndex() {
        return startIndex;
    }


    public int getEndIndex() {
        return endIndex;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Public arrays that stay null until a caller assigns them, and they are held by reference.
     */
    public BaseStats[] primaryItems;
    public BaseStats[] secondaryItems;

}
