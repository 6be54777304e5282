/*
 * Holds a numbered playlist with a timestamp, title, subtitle, description and an array of
 * BaseStats items, each set and read as given.
 */
package app.model;

import game.stats.BaseStats;

public class Playlist {
    private int number;

    public int getNumber() {
        return this.number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    private long timestamp;
    private String title;
    private String subtitle;
    private String description;
    private BaseStats[] items;


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Keeps the caller's array, not a copy, so later changes to its elements are seen through
     * getItems. items is null until this is called.
     */
    public void setItems(BaseStats[] items) {
        this.items = items;
    }


    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    public long getTimestamp() {
        return timestamp;
    }


    public BaseStats[] getItems() {
        return items;
    }
}
