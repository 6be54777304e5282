/*
 * Animates an icon from four red images by stepping through the sequence 0,1,2,3,2,1, so it plays
 * forward and back without repeating the end frames. Each draw shows the current frame and then
 * calls advanceFrame, which moves on every fourth call, so a full cycle takes 24 draws.
 */
package app.game3;

import app.sprite.Sprite;

import javax.graphics.Graphics;
import javax.graphics.Image;

public class RedIconAnimation extends Sprite
{
    private byte frame;
    private byte tick;
    private byte sequence[] = {
        0, 1, 2, 3, 2, 1
    };
    private Image frames[] = new Image[4];

    public RedIconAnimation()
    {
        frame = 0;
        tick = 0;
        for(int i = 0; i < 4; i++)
            frames[i] = loadImage((new StringBuilder()).append("redicon").append(i + 1).append(".png").toString(), 9);

        // The size is taken from the first image only.
        this.setRect(posX, posY, frames[0].getWidth(), frames[0].getHeight(), alignment);
    }

    @Override
    public void draw(Graphics g)
    {
        g.drawImageAligned(frames[sequence[frame]], getLeft(), getTop(), 20);
        advanceFrame();
    }

    // moves to the next frame of the sequence every fourth call
    public void advanceFrame()
    {
        if(tick < 3)
        {
            tick++;
        } else
        {
            tick = 0;
            // frame indexes sequence, not frames, and wraps from 5 back to 0.
            if(frame < sequence.length - 1)
                frame++;
            else
                frame = 0;
        }
    }
}
