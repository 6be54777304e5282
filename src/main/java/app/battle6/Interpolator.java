/*
 * Static helpers for the battle screens: integer easing toward a target, text width and
 * byte-length measurement that skips inline color markup, number, date and duration formatting,
 * outlined text drawing, and a random range. The drawing helpers set a font or color on the passed
 * Graphics and then reset the font to GameCanvas.defaultFont, not to the caller's font. measure
 * keeps its markup state in a static flag that lasts beyond a single call.
 */
package app.battle6;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import app.engine.GameCanvas;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class Interpolator {

    /**
     * Set by code point 8730 in measure and cleared by the next '#'. It is kept between calls, so
     * a string that opens markup without closing it changes how '#' is measured in the next
     * string.
     */
    static boolean markup = false;
    //逐步逼近目标值，每次缩小一半的差距
    public static int approach(int dest, int value) {
        // With dest 10 and value 0, repeated calls give 5, 7, 8, 9, 10. The step is never below 1
        // and never larger than the gap, so the target is reached exactly and never passed.
        if (value != dest) {
            if (value < dest) {
                value += Math.max(1, (dest - value) >> 1);
            } else {
                value -= Math.max(1, (value - dest) >> 1);
            }
        }
        return value;
    }

    /**
     * Same as approach, but the step is the gap shifted right by shift. With dst 100, value 0 and
     * shift 2 the first step gives 25; shift 0 jumps straight to dst.
     */
    public static int approachShift(int dst, int value,int shift) {
        if (value != dst) {
            if (value < dst) {
                value += Math.max(1, (dst - value) >> shift);
            } else {
                value -= Math.max(1, (value - dst) >> shift);
            }
        }
        return value;
    }
    
    /**
     * Chars below 255 count as one and every other char, including 255, counts as two, so "ab"
     * plus one CJK character gives 4.
     */
    public static int byteLength(String text) {

        char[] str = text.toCharArray();
        int len = 0;

        for (int j = 0; j < str.length; j++) {
            if (str[j] < 255) {
                len += 1;
            } else {
                len += 2;
            }
        }
        return len;
    }

    /**
     * Sums f.charWidth per char but adds nothing for '$', for code point 8730, for a '#' that
     * closes markup, or for char 164 and the six chars after it. Other chars count even inside
     * markup.
     */
    public static int measure(String text, Font f) {

        int length = text.length();
        int width = 0;

        for (int i = 0; i < length; i++) {

            char ch = text.charAt(i);
            // 屏蔽转色标签
            if (ch == 164) {
                // Together with the loop's i++ this skips seven chars: the tag char plus a
                // six-digit color such as the "00FF00" that formatProgress writes.
                i = i + 6;
            }
            else if (ch == '$') {

            }
            else if (ch == 8730) {
                markup = true;
            }
            else if (markup && ch == '#') {
                markup = false;

            }
            else{
                width += f.charWidth(text.charAt(i));
            }
        }
        return width;

    }

    /** An amount for display, as plain digits. */
    public static String format(long amount) {
        return String.valueOf(amount);
    }

    /**
     * Calendar.getInstance uses the default time zone. Each part is zero-padded to two digits,
     * giving yy-MM-dd; for example, month 3 becomes "03".
     */
    public static String formatDate(long date) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(date));
        int y, m, d;
        // Year modulo 100 keeps only the last two digits.
        y = c.get(Calendar.YEAR) % 100;
        m = c.get(Calendar.MONTH) + 1;
        d = c.get(Calendar.DAY_OF_MONTH);

        int[] datePart = new int[] {
            y, m, d};
        String[] strArray = new String[datePart.length];

        for (int i = 0; i < datePart.length; i++) {
            if (datePart[i] < 10) {
                strArray[i] = "0" + datePart[i];
            } else {
                strArray[i] = String.valueOf(datePart[i]);
            }
        }

        String strDate = strArray[0] + "-" + strArray[1] + "-" + strArray[2];

        return strDate;
    }
    
    public static void drawOutlined(Graphics g, String text, int x, int y,
            int anchor, int color, int outlineColor) {
        // 先在(x+1,y+1)位置用描边颜色绘制文本
        g.setRgb(outlineColor);
        g.drawText(text, x + 1, y + 1, anchor);

        // 然后在(x,y)位置绘制实际颜色的文本
        g.setRgb(color);
        g.drawText(text, x, y, anchor);
    }
    /**
     * The font is reset to GameCanvas.defaultFont afterwards, not to whatever font g had before.
     */
    public static void drawText(Graphics g, Font f, String text, int x, int y,
            int anchor) {

      g.setFont(f);
      g.drawText(text, x, y, anchor);
      g.setFont(GameCanvas.defaultFont);
    }
    //用指定字体绘制带描边的文字
    public static void drawTextWithFrame(Graphics g, Font f, String text,
            int x, int y, int anchor, int color, int outlineColor) {
        g.setFont(f);
        drawOutlined(g, text, x, y, anchor,color,outlineColor);
        g.setFont(GameCanvas.defaultFont);
    }
    
    // 为获得最大值为10000的时候，则显示"永不磨损"
    public static String formatProgress(int cur, int max) {
       
        StringBuffer buffer = new StringBuffer();
        // A max of 0 or less yields "-/-" before any division.
        if(max <=0 ){
            buffer.append("-/-");
        }else{
            if(max ==10000){
                buffer.append("¤FFE384永不磨损");
            }else{
                /**
                 * 格式化进度条时，根据当前值所占的比例，进行红   黄   绿的区别，
                 */
                int ratio = cur*100/max;
                
                buffer.append("¤");
                // ratio uses integer division, so cur 30 and max 100 give 30 and the text
                // "¤E3170D30¤FFFFFF/100". A ratio of exactly 100 takes the white branch; only
                // values above 100 turn green.
                if (ratio > 100 ){
                    //绿
                    buffer.append("00FF00");
                }else if (ratio < 25){
                    //红
                    buffer.append("FF0000");
                }else if (ratio < 50){
                    //暗红
                    buffer.append("E3170D");
                }else if (ratio < 75){
                    //黄
                    buffer.append("FFFF00");
                }else{
                    //白
                    buffer.append("FFFFFF");
                }
                
               buffer.append(cur).append("¤FFFFFF").append("/"+max);         
            }
        }   
        
        return buffer.toString();
    }
    
    /**
     * Hours are taken modulo 24, so whole days drop out. 3725000 ms gives "01:02:05", and anything
     * under one second gives "00:00:00".
     */
    public static String formatDuration(long millis) {
        String duration ;
        long t = millis / 1000;
        if (t > 0) {
            StringBuffer builder = new StringBuffer();
            int h, m, s;
            
            h = (int) (t / 3600) % 24;
            m = (int) (t / 60) % 60;
            s = (int) (t % 60);
            
            if(h > 0){
                builder.append((h < 10 ? "0" + h : h)+":");
            }else{
                builder.append("00:");
            }          
            builder.append((m < 10 ? "0" + m : m)+":").append((s < 10 ? "0" + s : s));
            
            duration = builder.toString();
        } else {
            duration = "00:00:00";
        }

        return duration;
    }
    
    /**
     * The outline is one pixel thick; drawDiagonalBorder does the same with two.
     */
    public static void drawBorder(Graphics g, Font f, String text, int x, int y,
            int anchor, int color, int outlineColor) {
        
      g.setFont(f);

      g.setRgb(outlineColor);
      // 四个方向绘制描边效果
      g.drawText(text, x - 1, y - 1, anchor); // 左上角
      g.drawText(text, x - 1, y + 1, anchor); // 左下角
      g.drawText(text, x + 1, y - 1, anchor); // 右上角
      g.drawText(text, x + 1, y + 1, anchor); // 右下角

      // 绘制实际颜色的文本
      g.setRgb(color);
      g.drawText(text, x, y, anchor);
      
      g.setFont(GameCanvas.defaultFont);

    }
    
    final private static Random RANDOM = new Random();
    /**
     * nextInt() % (end + 1) lies in -end..end and abs folds it to 0..end. The result is therefore
     * between start and start + end inclusive, and an end of 0 or less always returns start.
     */
    public final static int randomBetween(int start, int end) {
        int range = end > 0 ? Math.abs(RANDOM.nextInt() % (end + 1)) : 0;
        return start + range;
    }
    
    //将毫秒数转化成天数，小时数，分钟数
    //格式为：x天x小时x分钟
    public static String formatDays(long millis) {
        // 90061000 ms gives "1天1小时1分钟". Leftover seconds are dropped, and input under one second
        // returns an empty string.
        String str = "";
        long t = millis / 1000;
        if (t > 0) {
            StringBuffer builder = new StringBuffer();
            int d, h, m;
            d = (int) (t / (3600 * 24));
            h = (int) (t / 3600) % 24;
            m = (int) (t / 60) % 60;
            builder.append(d + "天").append(h + "小时").append(m + "分钟");
            str = builder.toString();
        }
        return str;
    }
    
    /**
     * Same as drawBorder but with a two-pixel offset, which gives a thicker outline.
     */
    public static void drawDiagonalBorder(Graphics g, Font f, String text, int x, int y,
            int anchor, int color, int outlineColor) {
        
      g.setFont(f);

      g.setRgb(outlineColor);
      // 四个方向绘制描边效果
      g.drawText(text, x - 2, y - 2, anchor); // 左上角
      g.drawText(text, x - 2, y + 2, anchor); // 左下角
      g.drawText(text, x + 2, y - 2, anchor); // 右上角
      g.drawText(text, x + 2, y + 2, anchor); // 右下角

      // 绘制实际颜色的文本
      g.setRgb(color);
      g.drawText(text, x, y, anchor);
      
      g.setFont(GameCanvas.defaultFont);

    }
}
