/*
 * Returns one of seven palette colors per call, holding each for three calls (the first color only
 * two) and wrapping back to index 0 after the last.
 */
package game.effect;

public class ColorCycler {

    private byte step;
    private int colorIndex;
    private final int[] palette = {16711680, 16744448, 16776960, 65280, 65535, 255, 8388863};

    public int nextColor() {
        if (step < 2) {
            step++;
        } else {
            step = 0;
            if (colorIndex < palette.length - 1) {
                colorIndex++;
            } else {
                colorIndex = 0;
            }
        }
        return palette[colorIndex];
    }
}
