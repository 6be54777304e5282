/*
 * Plays a sequence of AnimatedSprite frames that each keep their own frameIndex and frameCount.
 * advance() updates the current sprite and, once that sprite reaches its count, resets it and
 * steps forward or backward through the array. Completed passes count against maxLoops, and at the
 * limit state becomes 2, which stops both drawing and advancing. Width and height are fixed at
 * construction as the box covering every frame.
 */
package app.game2;

import javax.graphics.Graphics;

/**
 * Simple sprite animator
 */
public class Animation
{
    private int width;
    private int height;
    // 0: running, 2: stopped
    private byte state;
    private int frameIndex;
    private int loopCount;
    /**
     * -1 loops forever, and 0 and 1 both stop after the first full pass, because loopCount is
     * compared only after it is incremented.
     */
    private int maxLoops = 1;
    private AnimatedSprite[] frames;
    // 0: forward, 1: backward
    private byte direction;

    // this class will always use a precast image array
    public Animation(AnimatedSprite[] frames)
    {
        // The array is kept by reference, and AnimationCache gives the same array to every
        // Animation loaded for a key. It must hold at least one frame, since computeBounds reads
        // frames[0].
        this.frames = frames;
        this.computeBounds();
    }

    // this will setup the animation bounds
    private void computeBounds()
    {
        // Example: frame 0 at offset (0,0) with a 10x10 image and frame 1 at (-4,2) with a 10x10
        // image give x from -4 to 10 and y from 0 to 12, so width is 14 and height is 12.
        int minX = frames[0].offsetX;
        int minY = frames[0].offsetY;
        int maxX = frames[0].offsetX + frames[0].image.getWidth();
        int maxY = frames[0].offsetY + frames[0].image.getHeight();

        for (int i = 1;i < frames.length;i++)
        {
            if (frames[i].offsetX < minX)
                minX = frames[i].offsetX;

            if (frames[i].offsetY < minY)
                minY = frames[i].offsetY;

            if ((frames[i].offsetX + frames[i].image.getWidth()) > maxX)
                maxX = (frames[i].offsetX + frames[i].image.getWidth());

            if ((frames[i].offsetY + frames[i].image.getHeight()) > maxY)
                maxY = (frames[i].offsetY + frames[i].image.getHeight());
        }

        this.width = Math.abs(maxX - minX);
        this.height = Math.abs(maxY - minY);
    }

    // returns the state of the exisiting animation
    public byte getState()
    {
        return state;
    }

    // sets the animation direction
    public void setDirection(byte direction)
    {
        this.direction = direction;

        // Only 1 jumps to the last frame. Any other non-zero value still plays backward in advance
        // but starts from the current index, and 0 keeps the current index.
        if (direction == 1)
            frameIndex = frames.length - 1;
    }

    // sets the loops to perform
    public void setLoopCount(int maxLoops)
    {
        this.maxLoops = maxLoops;
    }

    // draws the current frame
    public void drawFrame(Graphics g, int x, int y,int anchor)
    {
        if (state != 2)
            frames[frameIndex].draw(g, x, y,anchor);
    }

    public void drawFrameScaled(Graphics g, int x, int y,int anchor,int scale)
    {
        if (state != 2)
            frames[frameIndex].drawRotated(g, x, y,anchor,scale);
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    // advances to the next frame, counting finished loops
    public void advance()
    {
        // Only 0 runs. State becomes 2 when the loops run out, and no method here sets it back.
        if (state != 0)
            return;

        if (direction == 0)
        {
            frames[frameIndex].update();

            if (frames[frameIndex].frameIndex >= frames[frameIndex].frameCount)
            {
                frames[frameIndex].reset();
                frameIndex++;

                if (frameIndex == frames.length)
                {
                    frameIndex = 0;

                    // Example with three frames and maxLoops 2: the first wrap makes loopCount 1,
                    // and the second makes it 2 and stops on frame 0.
                    if (maxLoops != -1)
                    {
                        loopCount++;

                        if (loopCount >= maxLoops)
                            state = 2;
                    }
                }
            }
        }
        else
        {
            frames[frameIndex].update();

            if (frames[frameIndex].frameIndex >= frames[frameIndex].frameCount)
            {
                frames[frameIndex].reset();
                frameIndex--;

                if (frameIndex < 0)
                {
                    frameIndex = frames.length - 1;

                    if (maxLoops != -1)
                    {
                        loopCount++;

                        if (loopCount >= maxLoops)
                            state = 2;
                    }
                }
            }
        }
    }

    /**
     * These sprites may be shared with other animations loaded for the same key.
     */
    public void release()
    {
        if (frames != null)
        {
            for (int i = frames.length - 1;i >= 0;i--)
            {
                if (frames[i] != null)
                    frames[i].stop();
            }

            System.gc();
        }
    }
}
