/*
 * Timed effect displaying 7.png; its lifetime is handled by TimedEffect.
 */
package game.ui.timer;

import javax.graphics.Image;

public class TimedIcon7 extends TimedEffect {

    private int row;
    private byte slot;

    public TimedIcon7(int skill, int level, long duration) {
        this(level, duration, 0, 0, 20);
        // Only the skill's low 8 bits survive the byte cast.
        this.slot = (byte) skill;
    }

    public TimedIcon7(int level, long duration, int posx, int posy, int align) {
        super(duration, posx, posy, align);
        this.row = level;
    }

    @Override
    public Image createIcon() {
        return loadImage("7.png", 14);
    }
}
