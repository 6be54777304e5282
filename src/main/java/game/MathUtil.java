/*
 * Static integer helpers: a bit-by-bit square root, an inclusive random range, a point distance
 * built on that root, an edge-inclusive rectangle overlap test and an alpha cap over an image's
 * pixels.
 */
package game;

import java.util.Random;
import javax.graphics.Image;

/**
 * 提供常用的算术数学辅助功能。
 */
public class MathUtil
{
    private static Random random = new Random();

    public MathUtil()
    {
    }

    /**
     * 计算并返回一个数的开方数据。
     *
     * @param d 需要开平方的数据，用以计算值的数据。
     */
    public static int sqrt(int d)
    {
        // Digit-by-digit root: bit walks the powers of four from 2^20 down to 1 in 11 steps, and y
        // keeps bit whenever the remainder xx can take y + bit. The floor root is exact for d
        // below 4194304; d = 10 ends with y = 3.
        int xx = d;
        int y = 0;
        int bit = 1 << 20;

        for (int i=0; i<11; i++)
        {
            int zz = y + bit;

            y >>= 1;

            if (zz <= xx)
            {
                xx -= zz;
                y += bit;
            }

            bit >>= 2;
        }

        return y;
    }

    /**
     * 产生一个随机数。该随机数能够在给定最小值和最大值之间，包括最小值和最大值本身。
     *
     * @param min   随机数产生的最小范围值。
     * @param max   随机数产生的最大范围值。
     * @see Random#nextInt()
     */
    public static final int randomRange(int min, int max)
    {
        // abs(nextInt() % n) lies in 0..max-min, so min -3 and max 3 give -3..3; when max <= min
        // the result is min.
        return (max > min?(Math.abs(random.nextInt() % (max - min + 1))):0) + min;
    }

    /**
     * 获取两个坐标点分别的距离。
     *
     * @param x1   X坐标。
     * @param y1   Y坐标。
     * @param x2   X坐标。
     * @param y2   Y坐标。
     */
    public static int distance(int x1, int y1, int x2, int y2)
    {
        // From (0,0) to (3,4): 9 + 16 = 25, root 5. The sum must stay below 4194304 for sqrt to be
        // exact.
        x1 = Math.abs((x1 - x2) * (x1 - x2));
        y1 = Math.abs((y1 - y2) * (y1 - y2));

        return MathUtil.sqrt(x1 + y1);
    }

    /**
     * 判断两个矩形是否相交。
     *
     * <p>rect1XMin至rect1YMax描述第一个矩形的左上角与右下角的坐标，
     * rect2XMin至rect2YMax描述第二个矩形的左上角与右下角的坐标。
     */
    public static boolean rectsOverlap(int rect1XMin, int rect1YMin, int rect1XMax, int rect1YMax, int rect2XMin, int rect2YMin, int rect2XMax, int rect2YMax)
    {
        // The comparisons are strict, so rectangles that only share an edge count as overlapping.
        return !(rect1XMin > rect2XMax ||
                    rect1XMax < rect2XMin ||
                    rect1YMin > rect2YMax ||
                    rect1YMax < rect2YMin);
    }

    /**
     * 读取图像像素，并把每个像素的透明度限制为不超过value。
     */
    public static int[] clampAlpha(Image normal, int value)
    {
        int w = normal.getWidth();
        int h = normal.getHeight();
        int[]   pixels = new int[w * h];

        normal.getPixels(pixels, 0, w, 0, 0, w, h);

        int[]   pixels2 = new int[pixels.length];
        int[]   pixels3 = new int[pixels.length];

        for(int i=0;i<pixels2.length;i++)
        {
            pixels2[i] = pixels[i] & 0xFF000000;
            pixels3[i] = pixels[i] & 0x00FFFFFF;
        }

        // Takes the smaller of the old alpha and value: 200 capped by 128 gives 128. value must be
        // 0..255 to fit the alpha byte.
        for(int i=0;i<pixels.length;i++)
            pixels[i] = (value > (pixels2[i] >>> 24)?pixels2[i]:(value << 24)) | pixels3[i];

        return pixels;
    }
}
