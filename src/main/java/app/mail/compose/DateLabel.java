/*
 * Formats a millisecond timestamp once, at construction, as a zero-padded year-month-day
 * hour:minute:second string and draws it in white in the given font. The sprite's size is that
 * string's width and the font's line height.
 */
package app.mail.compose;

import app.engine.GameCanvas;

import app.sprite.Sprite;

import javax.graphics.Font;
import javax.graphics.Graphics;

import java.util.Calendar;
import java.util.Date;

public class DateLabel
  extends Sprite
{
  private Font font;
  private String text;
  
  public DateLabel(Font font, long time)
  {
    this.font = font;
    this.text = formatTime(time);
    setRect(this.posX, this.posY, font.stringWidth(this.text), font.getLineHeight(), this.alignment);
  }
  
  private String formatTime(long time)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(time));
    // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE
    // and SECOND. MONTH counts from 0, hence the +1: a raw 2 becomes 3.
    int[] values = new int[6];
    String[] parts = new String[values.length];
    values[0] = calendar.get(1);
    values[1] = (calendar.get(2) + 1);
    values[2] = calendar.get(5);
    values[3] = calendar.get(11);
    values[4] = calendar.get(12);
    values[5] = calendar.get(13);
    for (int i = 0; i < values.length; i++) {
      // Values below 10 get one leading zero, so 7 becomes "07" and 12 stays "12".
      if (values[i] < 10) {
        parts[i] = ("0" + values[i]);
      } else {
        parts[i] = String.valueOf(values[i]);
      }
    }
    return parts[0] + "-" + parts[1] + "-" + parts[2] + " " + parts[3] + ":" + parts[4] + ":" + parts[5];
  }
  
  @Override
  public void draw(Graphics g)
  {
    g.setRgb(16777215);
    g.setFont(this.font);
    // Drawn 4 px above the sprite's top. The shared default font is put back so later drawing is
    // unaffected.
    g.drawText(this.text, getLeft(), getTop() - 4, 20);
    g.setFont(GameCanvas.defaultFont);
  }
}
