package app.game.panel;

/**
 * Plain mutable holder; fields are public and read or written directly, with the multiplier
 * starting at 1 so an untouched counter scales by nothing.
 */
public class Counter
{
    //当前计数
    // Current count
    public int count;
    
    //计数时的乘数
    // Count multiplier
    public int multiplier = 1;
    
    //标签
    // Label
    public String label = "";
}
