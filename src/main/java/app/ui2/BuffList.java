/*
 * Shows a stack of timed effect entries, each an 18x18 icon with a mm:ss countdown over a
 * background strip. addEffect either restarts the countdown of an entry with the same type or
 * appends a new one, then resizes the list to 24 pixels per entry. draw drives all timing. Roughly
 * once a second it subtracts the real elapsed time from every entry, then draws entry 0 at the
 * list's bottom with each later entry 24 pixels higher. Last, it drops entries whose time has
 * reached zero, so an expiring entry is drawn once showing 00:00 before it goes.
 */
package app.ui2;

import app.sprite.ModeSprite;
import app.sprite.ImageLayer;
import app.sprite.Sprite;
import app.ui.listener2.PointerListener;
import app.battle6.Fonts;
import app.battle6.TextLabel;
import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class BuffList extends Sprite implements PointerListener
{
    /**
     * BuffEntry objects in insertion order; there is one per type at most, because addEffect
     * reuses an existing entry.
     */
    private Vector entries;
    /**
     * Time of the last countdown step, in milliseconds; set at construction and after each step in
     * draw.
     */
    private long lastTick;

    public BuffList() {
        this.setRect(this.posX, this.posY, 0, 0, this.alignment);
        this.entries = new Vector();
        this.lastTick = System.currentTimeMillis();
    }

    /**
     * Linear search by type; returns null when no entry has it.
     */
    private BuffList.BuffEntry findEntry(byte type)
    {
        for(int i = 0; i < this.entries.size(); ++i)
        {
            BuffList.BuffEntry entry = (BuffList.BuffEntry)this.entries.elementAt(i);
            if(entry.type == type)
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * A repeated type replaces the remaining time rather than adding to it: an entry at 3000 ms
     * given 10000 ms then shows 00:10.
     */
    public void addEffect(byte type, long durationMs)
    {
        BuffList.BuffEntry entry = this.findEntry(type);
        if(entry != null)
        {
            entry.setRemaining(durationMs);
        } else
        {
            this.entries.add(new BuffList.BuffEntry(type, durationMs));
        }

        // Height tracks the entry count, e.g. three entries give 72 pixels.
        this.setRect(this.posX, this.posY, 128, this.entries.size() * 24, this.alignment);
    }

    @Override
    public void draw(Graphics g)
    {
        long elapsed = System.currentTimeMillis() - this.lastTick;
        int i;
        BuffList.BuffEntry entry;
        // Steps only when at least a second has passed, but subtracts the full elapsed time, so a
        // 1500 ms gap removes 1500 ms, not 1000.
        if(elapsed >= 1000L)
        {
            for(i = 0; i < this.entries.size(); ++i)
            {
                entry = (BuffList.BuffEntry)this.entries.elementAt(i);
                entry.tick(elapsed);
            }

            this.lastTick = System.currentTimeMillis();
        }

        for(i = 0; i < this.entries.size(); ++i)
        {
            entry = (BuffList.BuffEntry)this.entries.elementAt(i);
            entry.place(this.getLeft(), this.getBottom() - i * 24, 36);
            entry.draw(g);
        }

        // The expiry check runs after drawing, so an entry is removed on the same frame its last
        // value is shown.
        Enumeration enumeration = this.entries.elements();

        while(enumeration.hasMoreElements())
        {
            entry = (BuffList.BuffEntry)enumeration.nextElement();
            if(entry.isExpired())
            {
                this.entries.remove(entry);
            }
        }

    }

    private class BuffEntry extends Sprite
    {
        private byte type;
        private long remainingMs;
        private ImageLayer icon;
        private TextLabel timeLabel;
        private ModeSprite background;

        public BuffEntry(byte type, long remainingMs)
        {
            this.type = type;
            this.remainingMs = remainingMs;
            this.icon = new ImageLayer(this.iconFor(type));
            this.timeLabel = new TextLabel(Fonts.fontSize18, "");
            this.timeLabel.setBaseColor(16777215);
            this.background = new ModeSprite(144, 20, -1728053248);
            this.setRect(this.posX, this.posY, 144, 20, this.alignment);
        }

        /**
         * Only types 0, 1 and 2 have icons; for any other type the image stays null and is
         * returned unscaled.
         */
        private Image iconFor(byte type) {
            Image image = null;
            switch(type)
            {
            case 0:
                image = this.loadImage("477.png", 2);
                break;
            case 1:
                image = this.loadImage("478.png", 2);
                break;
            case 2:
                image = this.loadImage("479.png", 2);
            }

            // 缩放为 18x18 的图标
            return image != null?Image.scaledOf(image, 18, 18):image;
        }

        /**
         * Truncates to whole seconds and pads both parts to two digits: 125000 ms gives 125 s,
         * then 2 min 5 s, so "02:05". Anything under 1000 ms, including zero or negative, gives
         * "00:00".
         */
        private String formatTime(long ms) {
            long totalSeconds = ms / 1000L;
            String text;
            if(totalSeconds > 0L)
            {
                int minutes = (int)(totalSeconds / 60L);
                int seconds = (int)(totalSeconds % 60L);
                text = (minutes < 10?("0" + minutes):Integer.valueOf(minutes)) + ":" + (seconds < 10?("0" + seconds):Integer.valueOf(seconds));
            } else
            {
                text = "00:00";
            }

            return text;
        }

        public void setRemaining(long remainingMs)
        {
            this.remainingMs = remainingMs;
        }

        @Override
        public void draw(Graphics g)
        {
            this.background.place(this.getLeft(), this.getPosY(), 6);
            this.background.draw(g);
            this.icon.place(this.getLeft() + 16, this.getPosY(), 6);
            this.icon.draw(g);
            // The text is rebuilt from the current remaining time on every frame.
            this.timeLabel.setText(this.formatTime(this.remainingMs));
            // The label sits 16 pixels right of the icon, on the icon's vertical position.
            this.timeLabel.place(this.icon.getRight() + 16, this.icon.getPosY(), 6);
            this.timeLabel.draw(g);
        }

        public void tick(long elapsed)
        {
            this.remainingMs -= elapsed;
        }

        public boolean isExpired()
        {
            return this.remainingMs <= 0L;
        }
    }
}
