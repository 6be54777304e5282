/*
 * Plain holder for an item's fields, each set and read through its own accessor with no checks or
 * derived values. The three strings start empty rather than null. bounds must be set before either
 * bounds getter is read.
 */
package app.model2;

import game.battle.Squad;

public class ItemData {

    private byte type;

    private byte flags;

    private String title = "";

    private String description = "";

    private String label = "";

    private int count;

    private int padding;

    private int level;

    private byte mode;

    private byte tier;

    /**
     * Kept as the array passed in, so later changes to the caller's array show through; index 0 is
     * not read by this class.
     */
    private int[] bounds;

    private Squad icon;

    private int spacing;

    private boolean enabled;

    public ItemData() {
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTier(byte tier) {
        this.tier = tier;
    }

    public void setIcon(Squad icon) {
        this.icon = icon;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public byte getFlags() {
        return flags;
    }

    public int getCount() {
        return count;
    }

    public byte getMode() {
        return mode;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public byte getTier() {
        return tier;
    }

    public int getPadding() {
        return padding;
    }

    public int getSpacing() {
        return spacing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getBoundsHeight() {
        // Needs an array of at least three entries; a null or shorter array makes this throw.
        return bounds[2];
    }

    public Squad getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getBoundsWidth() {
        // Width comes from index 1 and height from index 2, so the array given to setBounds must
        // follow that layout.
        return bounds[1];
    }
}
