/*
 * Wraps a BaseStats object and returns some of its values under media-style names, alongside its
 * own position, duration, count, index, enabled flag and title. The constructor calls loadFont on
 * the wrapped object first, and getConfig later returns that object's getFont result.
 * getDurationText turns the millisecond duration into a short text of whole days, hours or
 * minutes.
 */
package app.model;

import game.stats.BaseStats;
import javax.graphics.Image;

public class MediaItem {
    public int getCount() {
        return this.count;
    }

    public int getIndex() {
        return this.index;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    private BaseStats device;


    /**
     * device must not be null, because the loadFont call would throw NullPointerException.
     */
    public MediaItem(BaseStats device) {
        this.device = device;
        this.device.loadFont();
    }


    /**
     * This getter and the five after it each forward to a differently named BaseStats method and
     * return its result unchanged.
     */
    public String getName() {
        return this.device.getText();
    }

    public byte getType() {
        return this.device.getSex();
    }

    public byte getFlags() {
        return this.device.getStar();
    }

    public int getPort() {
        return this.device.getMaxExp();
    }

    public int getTimeout() {
        return this.device.getBaseDef();
    }

    public String getAddress() {
        return this.device.getDescription();
    }

    public Image getConfig() {
        return this.device.getFont();
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setPosition(long position) {
        this.position = position;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public long getPosition() {
        return position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }


    private long position;
    private long duration;
    private int count;
    private int index;
    private boolean enabled;
    /**
     * title starts as the empty string, the numeric fields start at 0 and enabled starts false.
     */
    private String title = "";


    public BaseStats getDevice() {
        return this.device;
    }

    // Formats the duration (milliseconds) as whole days, hours or minutes
    public String getDurationText() {
        // Default text, kept when the duration is under one minute, zero or negative.
        String dur = "<1分钟";
        // This local shadows the field and holds whole seconds. The division truncates, so 59999
        // ms becomes 59 s and ends with the default text.
        long duration = this.duration / 1000;
        if (duration > 0) {
            // Checks the largest unit first and stops at the first nonzero one. 90061000 ms is
            // 90061 s, which gives 1 day. 5400000 ms is 5400 s, which gives 0 days and then 1
            // hour. The remainder is dropped, not rounded.
            int days = (int) (duration / (60 * 60 * 24));
            if (days > 0) {
                dur = days + "天";
            } else {
                int hours = (int) (duration / (60 * 60));
                if (hours > 0) {
                    dur = hours + "小时";
                } else {
                    int mins = (int) (duration / (60));
                    if (mins > 0) {
                        dur = mins + "分钟";
                    }
                }
            }
        }
        return dur;
    }
}
