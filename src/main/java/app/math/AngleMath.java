/*
 * Integer trigonometry on whole degrees, with table values and results in a fixed point where 1024
 * is one. sinScaled and cosScaled go through sin, which folds any angle onto cosTable indices
 * 0..90, then multiply and shift right by 10. angleBetween finds the octant of the vector from a
 * to b and turns its smaller-over-larger ratio into degrees with atanIndex, which scans sinTable.
 */
package app.math;

public class AngleMath {
    private static final short[] sinTable = {0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024};
    private static final short[] cosTable = {0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024};

    /**
     * Folds the angle by quadrant and picks the sign: sin(200) gives -cosTable[20], while sin(-30)
     * stays -30 after the remainder, recurses as sin(330) and gives -cosTable[30].
     */
    private static final int sin(int degrees) {
        degrees %= 360;
        return degrees < 0 ? sin(degrees + 360) : degrees <= 90 ? cosTable[degrees] : degrees <= 180 ? cosTable[180 - degrees] : degrees <= 270 ? -cosTable[degrees - 180] : -cosTable[360 - degrees];
    }

    public static final int sinScaled(int degrees, int multiplier) {
        // Multiplying before shifting keeps precision, so sinScaled(90, 100) is 1024*100 >> 10 =
        // 100.
        return sin(degrees) * multiplier >> 10;
    }

    public static final int angleBetween(int xa, int ya, int xb, int yb) {
        int delta_x = xb - xa;
        int delta_y = yb - ya;
        // Zero deltas return 0 and equal magnitudes return the exact diagonal. The smaller
        // magnitude is always passed as the rise, so atanIndex never divides by zero; for example
        // (0,0) to (0,5) gives 90 - atanIndex(0,5) = 90.
        return delta_x >= 0 && delta_y > 0 ? delta_x < delta_y ? 90 - atanIndex(delta_x, delta_y) : delta_x > delta_y ? atanIndex(delta_y, delta_x) : delta_x == delta_y ? 45 : 90 : delta_x < 0 && delta_y >= 0 ? Math.abs(delta_x) < delta_y ? 90 + atanIndex(delta_x, delta_y) : Math.abs(delta_x) > delta_y ? 180 - atanIndex(delta_y, delta_x) : Math.abs(delta_x) == delta_y ? 135 : 180 : delta_x <= 0 && delta_y < 0 ? Math.abs(delta_x) < Math.abs(delta_y) ? 270 - atanIndex(delta_x, delta_y) : Math.abs(delta_x) > Math.abs(delta_y) ? 180 + atanIndex(delta_y, delta_x) : Math.abs(delta_x) == Math.abs(delta_y) ? 225 : 270 : delta_x > 0 && delta_y < 0 ? delta_x < Math.abs(delta_y) ? 270 + atanIndex(delta_x, delta_y) : delta_x > Math.abs(delta_y) ? 360 - atanIndex(delta_y, delta_x) : 315 : 0;
    }

    public static final int cosScaled(int degrees, int multiplier) {
        return sin(90 + degrees) * multiplier >> 10;
    }

    private static final int atanIndex(int rise, int run) {
        // Because callers keep |rise| below |run|, the ratio stays under 1024, so the scan always
        // finds an entry before the table ends.
        int ratio = (Math.abs(rise) << 10) / Math.abs(run);

        for(int i = 0; i < sinTable.length; ++i) {
            if (ratio <= sinTable[i]) {
                return i;
            }
        }

        return 0;
    }
}
