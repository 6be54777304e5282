/*
 * Shows a number that floats upward from a point until it passes a limit line, drawing each digit
 * from a ten-glyph image strip. On the first advance it also adjusts the target Creature's move
 * steps by the number: subtracting it for type 0 and adding it for type 1. After that, each
 * advance raises the number by speed pixels and marks it finished once y drops below limit.
 */
package game.effect2;

import app.FrameCache;
import app.engine.GameCanvas;
import game.Sprite;
import game.Tickable;
import game.battle2.Creature;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class DamageNumber
implements Effect, Tickable, Sprite {

    public DamageNumber (FrameCache fcSource, int iNumber, int iAbsX, int iAbsY,
            int iLimit, Creature rDest, byte bytType, int iColor) {
        number = iNumber;
        x = iAbsX; y = iAbsY;
        limit = iLimit;
        dest = rDest;
        type = bytType;
        // The rise distance is kept so setY can move the start point and the limit together.
        range = iAbsY - iLimit;

        // Colour 1 picks the green strip, 2 picks the blue strip, and 0 or any other value picks
        // the default strip.
        switch (iColor) {
        case 0:
            img = fcSource.getImage("number.png");
            break;
        case 1:
            img = fcSource.getImage("numbergreen.png");
            break;
        case 2:
            img = fcSource.getImage("numberblue.png");
            break;
        default:
            img = fcSource.getImage("number.png");
        }

        // The strip holds ten equal digit cells side by side, so one cell is a tenth of its width.
        // draw expects digit d to sit d cells from the left.
        wCharacter = img.getWidth() / 10;
        hCharacter = img.getHeight();
    }

    @Override
    public void advance () {
        if (!reported) {
            reported = true;
            // Types other than 0 and 1 skip the report. The reported flag makes the report happen
            // only once, even though advance runs every tick.
            if (type == 0) {
                dest.addMoveSteps(-number);
            }
            else if (type == 1) {
                dest.addMoveSteps(number);
            }
        }

        // Example: with y at 100, limit 70 and speed 2, y is 70 after 15 advances, which is not
        // yet below the limit. It becomes 68 on the 16th advance, which sets finished.
        y -= speed;
        if (y < limit) {
            finished = true;
        }
    }

    @Override
    public void draw (Graphics grDest, int iScreenOffsetX, int iScreenOffsetY) {
        buffer = String.valueOf(number);

        // Centres the text on x. For 42 with 8-pixel cells, strX is x minus 8.
        int strX = x - wCharacter*buffer.length()/2;
        for (int i = 0; i < buffer.length(); ++i) {
            //Clip to one digit cell and shift the digit strip under it
            grDest.clipRect(
                    wCharacter*i + strX - iScreenOffsetX, y - iScreenOffsetY,
                    wCharacter, hCharacter);
            // Shifting the strip left by the digit times the cell width puts that digit's glyph
            // under the clip. For the 4 in 42, the strip starts 32 pixels left of its cell.
            grDest.drawImageAligned(
                    img, wCharacter*i + strX -
                    wCharacter*Integer.parseInt(String.valueOf(buffer.charAt(i)))
                    - iScreenOffsetX, y - iScreenOffsetY, 20);
        }
        // Restores a full-screen clip so later drawing is not confined to the last digit cell.
        grDest.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    @Override
    public int getZOrder () {
        return 0;
    }

    @Override
    public int getLayer () {
        return 0;
    }

    @Override
    public void reset () {
    }

    @Override
    public void setLevel (byte bytLayer) {
    }

    @Override
    public void setMode (byte iMode) {
    }

    @Override
    public void setState (byte bytStatus) {
    }

    @Override
    public void setScale (int iScale) {
    }

    @Override
    public void setPhase (byte bytPhase) {
    }

    @Override
    public void setTimer (int iTimer) {
    }

    @Override
    public boolean isFinished () {
        return finished;
    }

    @Override
    public byte getStatus () {
        return 0;
    }

    @Override
    public void setAlpha(int iOpacity) {
    }

    @Override
    public int getX () {
        return x;
    }

    @Override
    public int getLife () {
        return 0;
    }

    @Override
    public int getY () {
        return y;
    }

    @Override
    public void setX (int x) {
        this.x = x;
    }

    @Override
    public void setY (int y) {
        // Moves the limit along with y so the remaining rise stays equal to range. With range 30,
        // setY(200) sets limit to 170.
        limit = y - range;
        this.y = y;
    }

    @Override
    public void setDepth(int depth) {
    }

    @Override
    public int getWidth () {
        return 0;
    }

    @Override
    public int getHeight () {
        return 0;
    }

    @Override
    public byte getGroup () {
        return 0;
    }

    //Private
    private int number;
    private int x;
    private int y;
    private int limit;
    private Creature dest;
    private byte type;
    private Image img;

    private int wCharacter;
    private int hCharacter;

    private boolean finished;
    private String buffer;

    private int speed = 2;
    private boolean reported = false;
    private int range;

}
