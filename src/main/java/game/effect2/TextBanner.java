/*
 * Animates a line of text over a creature. A framed box fades in above the creature while each
 * character flies in from 300 units away along one of four angles; the line then holds, and box
 * and text fade out together. advance runs the banner phases (0 arriving, 1 holding, 2 fading, 3
 * done) and drives both the shared FrameBox fade and each CharGlyph's own phase. draw and the
 * scaled paint render the box first and the glyphs after it. Characters with a mapped number use a
 * loaded image; the rest fall back to drawChar. isFinished turns true once the box's fade-out
 * completes.
 */
package game.effect2;

import app.FrameCache;
import app.math.AngleMath;
import game.MathUtil;
import game.Painter;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class TextBanner implements Effect, Tickable, Sprite, Painter
{
    private FrameCache resources;
    private FrameBox frame;
    /**
     * Half of the text width (charSpacing times length, halved). It is subtracted from each
     * glyph's x so the line is centred on the frame's centre x.
     */
    private int centerOffset;
    private CharGlyph[] glyphs;
    /**
     * Banner phase: 0 while glyphs fly in, 1 holding, 2 fading out, 3 finished and no longer
     * drawn.
     */
    private byte phase;
    private boolean finished;
    /**
     * Counts hold ticks in phase 1. It is never reset because phase 1 is entered only once.
     */
    private int timer;
    /**
     * Start directions, given out round-robin by character index (i % 4), so neighbouring
     * characters come from different directions.
     */
    private int[] angles = {225, 135, 315, 45};
    /**
     * Distance between neighbouring character targets. It also fixes the frame width and
     * centerOffset.
     */
    private int charSpacing = 25;
    /**
     * Per-tick step of a moving glyph, and also the distance within which an axis snaps to its
     * target.
     */
    private int glyphSpeed = 20;
    /**
     * Ticks the assembled text is held before the fade-out starts.
     */
    private int holdTicks = 10;

    /**
     * One character's animation: phase 0 waits delay ticks, 1 moves toward the target, 2 rests
     * there, 3 fades. update sets phases 1 and 2 itself; the banner's advance sets phase 3.
     */
    private class CharGlyph
    {
        int ticks;//计时
        byte phase;
        int moveAngle;
        boolean arrived;
        /**
         * Starts at 0. The banner sets it to 255 when the fade begins, and it is read only in
         * phase 3.
         */
        int fadeAlpha;
        int curX;
        int curY;
        int delay;
        int targetX;
        int targetY;
        Image image;
        char ch;

        private CharGlyph(int startX, int startY, int delay,
                int targetX, int targetY, Image image, char ch)
        {
            this.curX = startX;
            this.curY = startY;
            this.delay = delay;
            this.targetX = targetX;
            this.targetY = targetY;
            this.image = image;
            this.ch = ch;
        }

        public void update()
        {
            switch (this.phase) {
            case 0:
                // Counts up to delay. A glyph with delay 0 starts moving on its first update, and
                // one with delay 3 on its third.
                this.ticks++;
                if (this.ticks >= this.delay) {
                    this.phase = 1;
                    this.arrived = true;
                }
                break;
            case 1:
                // The angle is recomputed every tick from the target and current positions. The
                // scaled cosine and sine are subtracted from the current position, so each step
                // follows the current line between the two.
                this.moveAngle = AngleMath.angleBetween(this.targetX, this.targetY, 
                        this.curX, this.curY);

                // Each axis snaps to its target once it is within one step, which is what allows
                // the exact equality test below to be met.
                if (Math.abs(this.targetX - this.curX) > TextBanner.this.glyphSpeed) {
                    this.curX -= AngleMath.cosScaled(
                            this.moveAngle, TextBanner.this.glyphSpeed);
                } else {
                    this.curX = this.targetX;
                }
                if (Math.abs(this.targetY - this.curY) > TextBanner.this.glyphSpeed) {
                    this.curY -= AngleMath.sinScaled(
                            this.moveAngle, TextBanner.this.glyphSpeed);
                } else {
                    this.curY = this.targetY;
                }
                // The banner counts glyphs in phase 2 to decide that all of them have landed.
                if ((this.curX == this.targetX) && (this.curY == this.targetY)) {
                    this.phase = 2;
                }
                break;
            case 3:
                // A fade from 255 in steps of 20 reaches 0 on the 13th update: 255 - 12*20 = 15,
                // and the next step to -5 is clamped.
                this.fadeAlpha -= 20;
                if (this.fadeAlpha < 0) {
                    this.fadeAlpha = 0;
                }
                break;
            }
        }

        public void draw(Graphics g, int scrollX, int scrollY)
        {
            // A null image means the character had no mapped number, so it is drawn as a text
            // character at the same spot.
            if (this.image != null) {
                if (this.phase < 3) {
                    g.drawImageAligned(this.image, this.curX - TextBanner.this.centerOffset - scrollX, 
                            this.curY - scrollY, 20);
                } else {
                    // A copy of the image's pixels with alpha limited to fadeAlpha, drawn through
                    // drawPixels with the image width as the scan length.
                    int[] fadedPixels = MathUtil.clampAlpha(this.image, this.fadeAlpha);

                    g.drawPixels(fadedPixels, 0, this.image.getWidth(), 
                            this.curX - TextBanner.this.centerOffset
                            - scrollX, this.curY - scrollY, 
                            this.image.getWidth(), this.image.getHeight(), true);
                }
            }
            else {
                g.drawChar(this.ch, this.curX - TextBanner.this.centerOffset - scrollX, 
                        this.curY - scrollY, 20);
            }
        }

        public void drawScaled(Graphics g, int scrollX, int scrollY, float sx, float sy)
        {
            if (this.image != null) {
                if (this.phase < 3) {
                    // Only the frame's anchor x is scaled; the glyph's offset from that anchor
                    // stays unscaled, while y is scaled whole. For example, frame.x 100, sx 2,
                    // curX 125, centerOffset 50 and scrollX 0 give 200 + 25 - 50 = 175. The scroll
                    // offset is added here, unlike in draw.
                    g.drawImageAligned(this.image, 
                            (int)((TextBanner.this.frame.x * sx + 
                            (this.curX - TextBanner.this.frame.x)) - TextBanner.this.centerOffset + scrollX), 
                            (int)(this.curY * sy + scrollY), 
                            20);
                }
                else {
                    int[] fadedPixels = MathUtil.clampAlpha(this.image, this.fadeAlpha);

                    g.drawPixels(fadedPixels, 0, this.image.getWidth(), 
                            (int)((TextBanner.this.frame.x * sx + 
                            (this.curX - TextBanner.this.frame.x)) - TextBanner.this.centerOffset + scrollX), 
                            (int)(this.curY * sy + scrollY), 
                            this.image.getWidth(), this.image.getHeight(), true);
                }
            }
            else
                g.drawChar(this.ch, 
                        (int)((TextBanner.this.frame.x * sx + 
                        (this.curX - TextBanner.this.frame.x)) - TextBanner.this.centerOffset + scrollX), 
                        (int)(this.curY * sy + scrollY), 
                        20);
        }
    }

    // Maps a character to the number of its glyph image ("char<n>.png"); 0 means no image
    private int charIndex(char c)
    {
        int b;

        // Any character without its own case falls to the default 0, which glyphImage turns into a
        // null image.
        switch (c) {
        case '\u4e00':
            b = 87;
            break;
        case '\u4e13':
            b = 53;
            break;
        case '\u4e2d':
            b = 61;
            break;
        case '\u4e4b':
            b = 89;
            break;
        case '\u4e71':
            b = 31;
            break;
        case '\u4e91':
            b = 137;
            break;
        case '\u4ec7':
            b = 114;
            break;
        case '\u4eea':
            b = 134;
            break;
        case '\u4f0f':
            b = 56;
            break;
        case '\u4f4d':
            b = 43;
            break;
        case '\u4f51':
            b = 110;
            break;
        case '\u5077':
            b = 102;
            break;
        case '\u5143':
            b = 103;
            break;
        case '\u5168':
            b = 79;
            break;
        case '\u519b':
            b = 74;
            break;
        case '\u51b0':
            b = 1;
            break;
        case '\u51bb':
            b = 5;
            break;
        case '\u51c0':
            b = 96;
            break;
        case '\u51dd':
            b = 77;
            break;
        case '\u51fb':
            b = 21;
            break;
        case '\u5203':
            b = 37;
            break;
        case '\u5229':
            b = 28;
            break;
        case '\u5236':
            b = 139;
            break;
        case '\u5251':
            b = 23;
            break;
        case '\u529b':
            b = 27;
            break;
        case '\u52a8':
            b = 4;
            break;
        case '\u52bf':
            b = 81;
            break;
        case '\u5316':
            b = 64;
            break;
        case '\u536b':
            b = 42;
            break;
        case '\u53cd':
            b = 8;
            break;
        case '\u53d1':
            b = 71;
            break;
        case '\u5408':
            b = 62;
            break;
        case '\u5438':
            b = 46;
            break;
        case '\u5492':
            b = 140;
            break;
        case '\u571f':
            b = 98;
            break;
        case '\u5723':
            b = 109;
            break;
        case '\u5730':
            b = 116;
            break;
        case '\u5792':
            b = 76;
            break;
        case '\u58c1':
            b = 69;
            break;
        case '\u590d':
            b = 11;
            break;
        case '\u591a':
            b = 70;
            break;
        case '\u5927':
            b = 115;
            break;
        case '\u5c04':
            b = 38;
            break;
        case '\u5e7b':
            b = 15;
            break;
        case '\u5e87':
            b = 107;
            break;
        case '\u5f0f':
            b = 127;
            break;
        case '\u5f71':
            b = 88;
            break;
        case '\u5f85':
            b = 2;
            break;
        case '\u5fa1':
            b = 49;
            break;
        case '\u6062':
            b = 16;
            break;
        case '\u6218':
            b = 60;
            break;
        case '\u6240':
            b = 108;
            break;
        case '\u62a4':
            b = 13;
            break;
        case '\u6389':
            b = 54;
            break;
        case '\u63a7':
            b = 120;
            break;
        case '\u641c':
            b = 111;
            break;
        case '\u6536':
            b = 40;
            break;
        case '\u653b':
            b = 12;
            break;
        case '\u6597':
            b = 55;
            break;
        case '\u65a9':
            b = 51;
            break;
        case '\u660f':
            b = 17;
            break;
        case '\u661f':
            b = 131;
            break;
        case '\u6676':
            b = 73;
            break;
        case '\u6697':
            b = 100;
            break;
        case '\u66b4':
            b = 67;
            break;
        case '\u672f':
            b = 129;
            break;
        case '\u673a':
            b = 22;
            break;
        case '\u6740':
            b = 101;
            break;
        case '\u6bd2':
            b = 6;
            break;
        case '\u6c34':
            b = 97;
            break;
        case '\u6c89':
            b = 113;
            break;
        case '\u6cc9':
            b = 126;
            break;
        case '\u6cd5':
            b = 7;
            break;
        case '\u6ce8':
            b = 52;
            break;
        case '\u6d01':
            b = 117;
            break;
        case '\u6d3b':
            b = 19;
            break;
        case '\u6d41':
            b = 123;
            break;
        case '\u6d88':
            b = 99;
            break;
        case '\u6df7':
            b = 18;
            break;
        case '\u706b':
            b = 20;
            break;
        case '\u7075':
            b = 30;
            break;
        case '\u708e':
            b = 86;
            break;
        case '\u70c8':
            b = 121;
            break;
        case '\u7130':
            b = 47;
            break;
        case '\u7206':
            b = 68;
            break;
        case '\u7269':
            b = 45;
            break;
        case '\u72c2':
            b = 75;
            break;
        case '\u72f1':
            b = 136;
            break;
        case '\u731b':
            b = 124;
            break;
        case '\u7406':
            b = 26;
            break;
        case '\u74f6':
            b = 65;
            break;
        case '\u754c':
            b = 93;
            break;
        case '\u75ab':
            b = 105;
            break;
        case '\u761f':
            b = 106;
            break;
        case '\u76fe':
            b = 95;
            break;
        case '\u7720':
            b = 125;
            break;
        case '\u773c':
            b = 133;
            break;
        case '\u7761':
            b = 41;
            break;
        case '\u77f3':
            b = 39;
            break;
        case '\u7834':
            b = 34;
            break;
        case '\u7948':
            b = 35;
            break;
        case '\u795e':
            b = 80;
            break;
        case '\u7977':
            b = 3;
            break;
        case '\u79bb':
            b = 57;
            break;
        case '\u79fb':
            b = 48;
            break;
        case '\u7a7a':
            b = 119;
            break;
        case '\u7a81':
            b = 82;
            break;
        case '\u7a83':
            b = 36;
            break;
        case '\u7bad':
            b = 72;
            break;
        case '\u7d20':
            b = 104;
            break;
        case '\u7d22':
            b = 112;
            break;
        case '\u7ea2':
            b = 63;
            break;
        case '\u7ebf':
            b = 59;
            break;
        case '\u7ecf':
            b = 118;
            break;
        case '\u7ed3':
            b = 92;
            break;
        case '\u805a':
            b = 25;
            break;
        case '\u80fd':
            b = 33;
            break;
        case '\u8131':
            b = 58;
            break;
        case '\u821e':
            b = 44;
            break;
        case '\u82b1':
            b = 14;
            break;
        case '\u82cf':
            b = 130;
            break;
        case '\u836f':
            b = 66;
            break;
        case '\u84c4':
            b = 84;
            break;
        case '\u865a':
            b = 132;
            break;
        case '\u8840':
            b = 85;
            break;
        case '\u88c2':
            b = 91;
            break;
        case '\u89c6':
            b = 128;
            break;
        case '\u8bc5':
            b = 141;
            break;
        case '\u8e81':
            b = 138;
            break;
        case '\u8fde':
            b = 29;
            break;
        case '\u91cd':
            b = 90;
            break;
        case '\u91cf':
            b = 94;
            break;
        case '\u955c':
            b = 24;
            break;
        case '\u9632':
            b = 9;
            break;
        case '\u9668':
            b = 50;
            break;
        case '\u96e8':
            b = 135;
            break;
        case '\u98ce':
            b = 10;
            break;
        case '\u9b54':
            b = 32;
            break;
        case '\u9c9c':
            b = 83;
            break;
        case '\u9e9f':
            b = 122;
            break;
        case '\u9f50':
            b = 78;
            break;
        default:
            b = 0;
        }

        return b;
    }

    public TextBanner(FrameCache cache, String text, Creature target)
    {
        this.glyphSpeed = 20;
        this.holdTicks = 10;
        this.resources = cache;
        // The frame spans the text plus one spacing on each side. For example, 4 characters give
        // 25*4 + 50 = 150.
        this.frame = new FrameBox(cache, target, this.charSpacing * text.length() + this.charSpacing * 2);

        // For 4 characters this is 100 >> 1 = 50. The first glyph is then drawn 50 left of the
        // frame centre, while the box starts 75 left of it (150 >> 1), leaving a 25 margin.
        this.centerOffset = (this.charSpacing * text.length() >> 1);
        int frameLeft = this.frame.x;
        this.glyphs = new CharGlyph[text.length()];
        for (int i = 0; i < this.glyphs.length; i++) {
            int targetX = frameLeft + this.charSpacing * i;
            // Glyph targets sit 4 below the frame's top y.
            int targetY = this.frame.y + 4;
            // Each start point lies off its target along this glyph's angle, offset by the scaled
            // cosine and sine for 300.
            int startX = targetX + AngleMath.cosScaled(
                    this.angles[(i % 4)], 300);

            int startY = targetY + AngleMath.sinScaled(
                    this.angles[(i % 4)], 300);

            // A delay of 3 ticks per index staggers the departures from left to right.
            this.glyphs[i] = new CharGlyph(startX, startY, i * 3, targetX, 
                    targetY, glyphImage(text.charAt(i)), text.charAt(i));
        }
    }

    public void advance()
    {
        int arrivedCount;
        int i;
        // The frame is faded in every live phase; its own phase decides whether that is a fade-in
        // or a fade-out.
        switch (this.phase) {
        case 0:
            this.frame.fade();
            arrivedCount = 0;
            for (i = 0; i < this.glyphs.length; i++) {
                this.glyphs[i].update();
                if (this.glyphs[i].phase == 2) {
                    arrivedCount++;
                }
            }
            // Empty text leaves both arrivedCount and the length at 0, so the banner moves to the
            // hold phase on its first tick.
            if (arrivedCount >= this.glyphs.length) {
                this.phase = 1;
            }
            break;
        case 1:
            this.frame.fade();
            this.timer++;
            if (this.timer >= this.holdTicks) {
                this.phase = 2;
                // Switches the frame to fade-out and puts every glyph into phase 3 at full alpha,
                // so box and text fade together. From 255 in steps of 20, each takes 13 ticks.
                this.frame.phase = 1;
                for (i = 0; i < this.glyphs.length; i++) {
                    this.glyphs[i].fadeAlpha = 255;
                    this.glyphs[i].phase = 3;
                }
            }
            break;
        case 2:
            this.frame.fade();
            for (i = 0; i < this.glyphs.length; i++) {
                this.glyphs[i].update();
            }
            // The banner's end is tied to the frame, not the glyphs. Phase 3 has no case in draw
            // or paint, so nothing is drawn after this.
            if (this.frame.finished) {
                this.finished = true;
                this.phase = 3;
            }
            break;
        }
    }

    public int getZOrder()
    {
        return 0;
    }

    public int getLayer()
    {
        return 0;
    }

    public void reset()
    {
    }

    public Image glyphImage(char c)
    {
        int n = charIndex(c);
        // For example, a mapped number 7 loads char7.png from the cache; 0 yields null, and the
        // glyph draws its character instead.
        return n > 0 ? this.resources.getImage(new StringBuilder().append("char").append(n).append(".png").toString()) : null;
    }

    public void setMode(byte mode)
    {
    }

    public void setX(int x)
    {
    }

    public void draw(Graphics g, int scrollX, int scrollY)
    {
        int i;
        // Phases 0 to 2 draw the same way, box first so the glyphs appear over it; phase 3 draws
        // nothing.
        switch (this.phase) {
        case 0:
        case 1:
            this.frame.draw(g, scrollX, scrollY);
            for (i = 0; i < this.glyphs.length; i++) {
                this.glyphs[i].draw(g, scrollX, scrollY);
            }
            break;
        case 2:
            this.frame.draw(g, scrollX, scrollY);
            for (i = 0; i < this.glyphs.length; i++) {
                this.glyphs[i].draw(g, scrollX, scrollY);
            }
            break;
        }
    }

    /**
     * Scaled rendering through Painter. It follows the same phase rule as draw and passes the
     * scale factors to the box and to each glyph.
     */
    public void paint(Graphics g, int scrollX, int scrollY, float sx, float sy)
    {
        int i;
        switch (this.phase) {
        case 0:
        case 1:
            this.frame.drawScaled(g, scrollX, scrollY, sx, sy);
            for (i = 0; i < this.glyphs.length; i++) {
                this.glyphs[i].drawScaled(g, scrollX, scrollY, sx, sy);
            }
            break;
        case 2:
            this.frame.drawScaled(g, scrollX, scrollY, sx, sy);
            for (i = 0; i < this.glyphs.length; i++) {
                this.glyphs[i].drawScaled(g, scrollX, scrollY, sx, sy);
            }
            break;
        }
    }

    public int getWidth()
    {
        return 0;
    }

    public void setState(byte state)
    {
    }

    public void setY(int y)
    {
    }

    public int getHeight()
    {
        return 0;
    }

    public void setLevel(byte level)
    {
    }

    public void setScale(int scale)
    {
    }

    public void setPhase(byte phase)
    {
    }

    public void setTimer(int timer)
    {
    }

    public byte getStatus()
    {
        return 0;
    }

    public void setDepth(int d)
    {
    }

    public void setAlpha(int alpha)
    {
    }

    public boolean isFinished()
    {
        return this.finished;
    }

    public int getX()
    {
        return 0;
    }

    public int getY()
    {
        return 0;
    }

    public int getLife()
    {
        return 0;
    }

    public byte getGroup()
    {
        return 0;
    }

    /**
     * Background box behind the text, placed once from the creature and faded by its own phase: 0
     * fading in, 1 fading out, 2 done.
     */
    private class FrameBox
    {
        byte phase;
        boolean finished;
        int alpha;//透明度
        int fadeSpeed;
        int width;
        int x;
        int y;
        SegmentedBar frameSprite;

        FrameBox(FrameCache cache, Creature c, int width)
        {
            // Alpha stays between 1 and 255. Fading in from 1 in steps of 20 hits the 255 clamp
            // after 13 ticks and stays there until the banner sets phase 1.
            this.alpha = 1;
            this.fadeSpeed = 20;
            this.width = width;
            // x is the creature's horizontal centre and y is 35 above its y; draw shifts left by
            // half the width so the box is centred on x.
            this.x = (c.getX() + (c.getWidth3() >> 1));
            this.y = c.getY() - 35;
            ImageSegment left = new ImageSegment(cache.getImage("frameLeft1.png"));
            ImageSegment mid = new ImageSegment(cache.getImage("frameMiddle1.png"));
            ImageSegment right = new ImageSegment(cache.getImage("frameRight1.png"));
            this.frameSprite = new SegmentedBar(left, mid, right, width);
        }

        public void fade()
        {
            switch (this.phase) {
            case 0:
                this.alpha += this.fadeSpeed;
                if (this.alpha >= 255) {
                    this.alpha = 255;
                }
                break;
            case 1:
                this.alpha -= this.fadeSpeed;
                // The fade-out bottoms out at 1 rather than 0. Reaching it raises finished, which
                // in turn ends the banner.
                if (this.alpha <= 1) {
                    this.alpha = 1;
                    this.phase = 2;
                    this.finished = true;
                }
                break;
            }
        }

        public void draw(Graphics g, int scrollX, int scrollY)
        {
            if (this.frameSprite != null) {
                this.frameSprite.draw(g, 
                        this.x - (this.width >> 1) - scrollX, 
                        this.y - scrollY, this.alpha);
            }
        }

        public void drawScaled(Graphics g, int scrollX, int scrollY, float sx, float sy)
        {
            // As with the glyphs, the anchor x is scaled but the half-width shift is not, and the
            // scroll offset is added.
            this.frameSprite.draw(g, 
                    (int)(this.x * sx - (this.width >> 1) + scrollX), 
                    (int)(this.y * sy + scrollY), this.alpha);
        }
    }
}
