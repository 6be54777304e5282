/*
 * Works as a vertical scroll indicator. adjust() derives the bar length and offset from the
 * content and view geometry, and start() records a start time only while the bar is active. draw()
 * then paints a track with the bar over it until duration seconds have passed. adjust must run
 * before start, because start does nothing while active is false.
 */
package app.game2;

import javax.graphics.Graphics;
import app.sprite.Sprite;

/******************************************************************************
 * Scroll bar that is drawn for a short time after start() is called.
 */
public class TimedBar extends Sprite
{
    private int offset;
    private int barLength;
    private byte duration = 1 /*s*/;
    private long startTime;
    private boolean active;
    
    public TimedBar(int height) 
    {
        this(0, 0, height, 20);
    }
        
    public TimedBar(int top, int left, int height, int anchor)
    {
        this.setRect(top, left, 3, height, anchor);
    }
    
    public void adjust( int localViewTop, int top, int height, int localViewHeight, int localViewY)
    {
        if (height <= localViewHeight) {
            this.active = false;
        }
        else {
            this.active = true;
        }
        
        // Content top below the view top: the full height is stretched by the gap, and the offset
        // keeps its previous value.
        if (top > localViewTop) {
            this.setBarSize(localViewHeight, top - localViewTop + height);
        }
        else if (top + height < localViewTop + localViewHeight) {
            // Content bottom above the view bottom: the gap is added to the height, and the bar is
            // pinned to the end of the track.
            this.setBarSize(localViewHeight, (localViewTop + localViewHeight) - (top + height) + height);
            this.offset = this.getHeight() - this.barLength;
        }
        else {
            // setOffset clamps against barLength from the previous setBarSize, since the new
            // length is computed after it.
            this.setOffset(height, localViewY);
            this.setBarSize(localViewHeight, height);
        }
    }
    
    @Override
    public void draw(Graphics g)
    {
        if (this.startTime != 0 && this.active) {
            g.setRgb(0); // black           
            
            g.fillRect(
                this.getLeft(), 
                this.getTop(), 
                this.getWidth(), 
                this.getHeight());
            
            g.setRgb(0xFFFFFF); // white
            
            g.fillRect(
                this.getLeft(), 
                this.getTop() + this.offset,
                this.getWidth(), 
                this.barLength);
            
            // The bar is still painted on the frame where the time runs out. Clearing startTime
            // hides it from the next draw.
            if  ( 
                this.startTime != 0 && 
                System.currentTimeMillis() - this.startTime > (this.duration * 1000)) 
            {                
                this.startTime = 0;
            }
        }    
    }
    
    public void setBarSize(int viewableViewHeight, int viewFullHeight)
    {
        if (viewFullHeight != 0) {
            if (viewFullHeight <= viewableViewHeight) {
                this.active = false;
            }
            else {
                this.active = true;
                // Example: track height 100, viewable 200 and full 800 give 100*200*100/800/100 =
                // 25. With full 0 nothing changes, and when the full height fits in view,
                // barLength keeps its old value.
                this.barLength = this.getHeight() * viewableViewHeight * 100/viewFullHeight / 100;
                
                if (this.barLength < 1) {
                    this.barLength = 1;
                }
            }
        }
    }
    
    public void setOffset(int viewFullHeight, int localViewY)
    {
        if (viewFullHeight != 0)
        {
            // The result is clamped to 0 .. height - barLength. For example, height 100,
            // localViewY 400 and full 800 give 50, which is within the limit of 75 for a bar of
            // 25.
            this.offset = this.getHeight() * localViewY * 100/viewFullHeight / 100;
            
            if (this.offset < 0) {
                this.offset = 0;
            }
            else if (this.offset > this.getHeight() - this.barLength) {
                this.offset = this.getHeight() - this.barLength;
            }
        }
    }

    public void start()
    {
        if (this.active) {
            this.startTime = System.currentTimeMillis();
        }
    }
    
    public void reset()
    {
        // active and startTime are left unchanged.
        this.offset = 0;
        this.barLength = 0;
    }
}
