/*
 * Plain fields for one frame's placement: screen offsets, anchor, hit size, duration, spacing and
 * priority.
 */
package game.sprite;

public class FrameHeader {
    public int offsetX;
    public int offsetY;
    public byte anchorX;
    public byte anchorY;
    public byte hitWidth;
    public byte hitHeight;
    public byte duration;
    public byte spacing;
    public short priority;
}
