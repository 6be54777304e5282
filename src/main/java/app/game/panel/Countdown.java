/*
 * Extends ExtendedConfig with a remaining time and a display title; the second constructor hands
 * an existing config to the superclass constructor, and both new fields keep their defaults until
 * set.
 */
package app.game.panel;

import app.model.ExtendedConfig;

public class Countdown extends ExtendedConfig
{
    //展示文字标题
    // Show text title
    private String label2;
    
    //剩余时间
    // Remaining time
    private long remaining;
    
    public Countdown()
    {}
    
    public Countdown(ExtendedConfig config)
    {
        super(config);
    }
    
    public long getRemaining()
    {
        return remaining;
    }
    
    public void setRemaining(long remaining)
    {
        this.remaining = remaining;
    }
    
    public void setDisplayTitle(String label2)
    {
        this.label2 = label2;
    }
}
