/*
 * Lays out and draws one block of rich chat text. setText runs parseText in several steps. It
 * pulls inline ¤RRGGBB codes into colorCodes, then swaps the y and x open markers for numbered
 * close markers followed by the names from yTags and xTags. It wraps the result into glyphRows at
 * the given width and builds one ChatBlock animator per tag. Each frame, drawText walks glyphRows,
 * switches colour at 'α' codes and hands the slots after a close marker to the matching animator
 * until it runs out. Every setText rebuilds glyphRows, colorCodes and the animators together, so
 * they always describe the same text.
 */
package app.chat;

import app.sprite.Sprite;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;
import javax.graphics.Image;

public class RichTextLabel extends Sprite {

   /**
    * ChatReceiver writes xOpenMarker and yOpenMarker into message text. parseText turns each open
    * marker into the matching close marker followed by a tag index.
    */
   public static char xOpenMarker = 950;
   public static char xCloseMarker = 951;
   public static char yOpenMarker = 948;
   public static char yCloseMarker = 949;
   /**
    * Colours nextColor steps through on "Master" lines; frameIndex, frameTicks and reversing hold
    * its position between calls.
    */
   int[] palette = new int[]{16711680, 16744448, 16776960, 65280, 65535, 255, 8388863};
   int frameIndex;
   byte frameTicks;
   boolean reversing;
   private Font font;
   /**
    * One char array per laid-out row; it still holds the 'α'+index and close-marker+digit pairs,
    * which take no width.
    */
   private char[][] glyphRows;
   private int lineHeight;
   /**
    * RGB values parsed from the hex codes, indexed by the char that follows each 'α'.
    */
   private int[] colorCodes;
   private int currentColor;
   private boolean paused;
   private TextCallback animationPool;
   private TextTable yTags;
   private TextTable xTags;
   private ChatBlock[] xAnimators;
   private ChatBlock[] yAnimators;
   private Image prefixIcon;

   RichTextLabel(Font font) {
      this.font = font;
      // Rows are spaced 6 px more than the font's own line height; label height is rows ×
      // lineHeight.
      this.lineHeight = font.getLineHeight() + 6;
   }

   public RichTextLabel(Font font, String text, int width, TextTable yTags, TextTable xTags, TextCallback animationPool) {
      this(font);
      this.animationPool = animationPool;
      this.yTags = yTags;
      this.xTags = xTags;
      this.setText(text, this.posX, this.posY, width);
      this.setRect(this.posX, this.posY, width, this.glyphRows.length * this.lineHeight, 20);
   }

   public RichTextLabel(Image prefixIcon, Font font, String text, int width, TextTable yTags, TextTable xTags, TextCallback animationPool) {
      this(font);
      this.animationPool = animationPool;
      this.prefixIcon = prefixIcon;
      this.yTags = yTags;
      this.xTags = xTags;
      this.setText(text, this.posX, this.posY, width);
      this.setRect(this.posX, this.posY, width, this.glyphRows.length * this.lineHeight, 20);
   }

   /**
    * Moves the animator's current element to this character slot, draws it and advances. Once the
    * animator has no next element it is rewound and -1 is returned, so the following characters
    * draw as plain text again.
    */
   private byte drawAnimated(Graphics graphics, ChatBlock[] blocks, int x, int row, byte index) {
      blocks[index].shiftElement(this.getLeft() + x, blocks[index].getIndex());
      blocks[index].adjustElement(this.getTop() + this.lineHeight * row, blocks[index].getIndex());
      blocks[index].drawCurrent(graphics);
      blocks[index].advance();
      if (!blocks[index].hasNext()) {
         blocks[index].resetIndex();
         index = -1;
      }
      return index;
   }

   /**
    * Fills open markers left to right with entries 0, 1, 2 and so on, stopping when markers or
    * entries run out. With two entries and three markers, the first two are replaced and the third
    * is left as is.
    */
   private String replaceTags(String text, TextTable table, char open, char close) {
      byte index = 0;
      String result = text;
      while (table.count() > 0 && result.indexOf(open) != -1) {
         byte next = (byte)(index + 1);
         result = this.replaceTag(result, table, open, close, index);
         if (next >= table.count()) {
            break;
         }
         index = next;
      }
      return result;
   }

   /**
    * The index is written as decimal digits, and the name's characters become width placeholders
    * where the animator later draws.
    */
   private String replaceTag(String text, TextTable table, char open, char close, byte index) {
      int start = text.indexOf(open);
      return text.substring(0, start) + close + index + table.getName(index) + text.substring(start + 1, text.length());
   }

   // replaces a "¤RRGGBB" code with 'α' followed by the colour's index
   private String extractColor(String text, Vector colors, char marker) {
      // Expects six characters after the ¤. For example, "a¤FF0000b" stores "FF0000" and yields
      // 'a', 'α', the char with value 0, then 'b'.
      int start = text.indexOf('¤');
      colors.addElement(text.substring(start + 1, start + 7));
      return text.substring(0, start) + "α" + marker + text.substring(start + 7, text.length());
   }

   // splits the text into rows that fit the width; '$' forces a line break
   private void parseText(String text, int width) {
      // Colour codes are extracted before any tag is replaced, so the index chars count from 0 in
      // order of appearance.
      Vector colors = new Vector();
      char marker = 0;
      while (text.indexOf('¤') != -1) {
         text = this.extractColor(text, colors, marker);
         marker++;
      }
      if (this.yTags != null) {
         text = this.replaceTags(text, this.yTags, yOpenMarker, yCloseMarker);
      }
      if (this.xTags != null) {
         text = this.replaceTags(text, this.xTags, xOpenMarker, xCloseMarker);
      }
      this.colorCodes = new int[colors.size()];
      for (int i = 0; i < colors.size(); i++) {
         this.colorCodes[i] = Integer.parseInt((String)colors.elementAt(i), 16);
      }
      int length = text.length();
      Vector segments = new Vector();
      Vector widths = new Vector();
      // The first row starts with the prefix icon's width plus 10 already used, matching the x
      // offset drawText applies on row 0.
      int lineWidth = this.prefixIcon != null ? this.prefixIcon.getWidth() + 10 : 0;
      String current = "";
      for (int index = 0; index < length; index++) {
         if (text.charAt(index) == '$') {
            segments.addElement(current);
            widths.addElement(String.valueOf(lineWidth));
            lineWidth = 0;
            current = "";
         } else if (text.charAt(index) == 'α') {
            String pair = current + text.charAt(index);
            index++;
            current = pair + text.charAt(index);
            if (index == length - 1) {
               segments.addElement(current);
               widths.addElement(String.valueOf(lineWidth));
               break;
            }
         } else if (text.charAt(index) == xCloseMarker) {
            String pair = current + text.charAt(index);
            index++;
            current = pair + text.charAt(index);
            if (index == length - 1) {
               segments.addElement(current);
               widths.addElement(String.valueOf(lineWidth));
               break;
            }
         } else if (text.charAt(index) == yCloseMarker) {
            String pair = current + text.charAt(index);
            index++;
            current = pair + text.charAt(index);
            if (index == length - 1) {
               segments.addElement(current);
               widths.addElement(String.valueOf(lineWidth));
               break;
            }
         } else {
            // A character that doesn't fit starts a new row with itself. For example, at width 100
            // with 95 used, a 10 px char closes the row at 95 and opens the next at 10. Empty text
            // gives no rows and height 0.
            int charWidth = this.font.charWidth(text.charAt(index));
            if (lineWidth + charWidth <= width) {
               lineWidth += charWidth;
               current = current + text.charAt(index);
               if (index == length - 1) {
                  segments.addElement(current);
                  widths.addElement(String.valueOf(lineWidth));
               }
            } else {
               segments.addElement(current);
               widths.addElement(String.valueOf(lineWidth));
               lineWidth = 0 + charWidth;
               current = "" + text.charAt(index);
               if (index == length - 1) {
                  segments.addElement(current);
                  widths.addElement(String.valueOf(lineWidth));
               }
            }
         }
      }
      this.glyphRows = new char[segments.size()][];
      for (int i = 0; i < this.glyphRows.length; i++) {
         this.glyphRows[i] = ((String)segments.elementAt(i)).toCharArray();
      }
      // y animators get argument 2 and their own tag name. x animators below get argument 1, the
      // tag's enabled flag and the first y name as label, or "" when there are no y tags.
      if (this.yTags != null && this.yTags.count() > 0) {
         this.yAnimators = new ChatBlock[this.yTags.count()];
         for (int i = 0; i < this.yAnimators.length; i++) {
            this.yAnimators[i] = new ChatBlock();
            this.yAnimators[i].addChars(
               this.yTags.getName(i).toCharArray(), 2, this.yTags.getValueAt(i), this.yTags.getCode(i), this.font, this.lineHeight, 20, this.animationPool, this.yTags.getName(i)
            );
         }
      }
      if (this.xTags != null && this.xTags.count() > 0) {
         this.xAnimators = new ChatBlock[this.xTags.count()];
         String yLabel = "";
         if (this.yTags != null && this.yTags.count() > 0) {
            yLabel = this.yTags.getName(0);
         }
         for (int i = 0; i < this.xAnimators.length; i++) {
            this.xAnimators[i] = new ChatBlock();
            this.xAnimators[i]
               .addStyledChars(
                  this.xTags.getName(i).toCharArray(),
                  1,
                  this.xTags.getValueAt(i),
                  this.xTags.getCode(i),
                  this.xTags.isEnabled(i),
                  this.font,
                  this.lineHeight,
                  20,
                  this.animationPool,
                  yLabel
               );
         }
      }
   }

   /**
    * The rect is reset to the given x and y, and its height follows the new row count.
    */
   public void setText(String text, int x, int y, int width) {
      this.parseText(text, width);
      this.setRect(x, y, width, this.glyphRows.length * this.lineHeight, 20);
   }

   @Override
   public void draw(Graphics graphics) {
      this.drawText(graphics);
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   /**
    * Colour starts from currentColor and carries across rows, and afterColon stays set once
    * reached, so a code or colon on one row affects the rows after it.
    */
   public void drawText(Graphics graphics) {
      int color = this.currentColor;
      byte animIndex = -1;
      char marker = '0';
      // Master mode reads yTags.getName(0), so a non-null yTags is expected to hold at least one
      // entry.
      int master = this.yTags != null && this.yTags.getName(0).equals("Master") ? 1 : 0;
      int afterColon = 0;
      for (int row = 0; row < this.glyphRows.length; row++) {
         int x = 0;
         if (row == 0 && this.prefixIcon != null) {
            x = this.prefixIcon.getWidth() + 10;
         }
         for (int col = 0; col < this.glyphRows[row].length; col++) {
            if (this.glyphRows[row][col] == 'α') {
               int[] codes = this.colorCodes;
               char[] chars = this.glyphRows[row];
               col++;
               // Index chars past the end of colorCodes leave the colour unchanged.
               if (chars[col] < codes.length) {
                  color = codes[chars[col]];
               }
            } else if (this.glyphRows[row][col] == xCloseMarker) {
               marker = xCloseMarker;
               try {
                  char[] chars = this.glyphRows[row];
                  col++;
                  // Only the one character after the marker is read as the tag index, so indices
                  // work as a single digit 0–9.
                  animIndex = (byte)Integer.parseInt(String.valueOf(chars[col]));
               } catch (Exception e) {
                  // A missing or non-numeric digit blanks the marker in glyphRows for good, so
                  // later frames draw a space there instead of retrying.
                  this.glyphRows[row][col - 1] = ' ';
                  animIndex = -1;
               }
            } else if (this.glyphRows[row][col] == yCloseMarker) {
               marker = yCloseMarker;
               try {
                  char[] chars = this.glyphRows[row];
                  col++;
                  animIndex = (byte)Integer.parseInt(String.valueOf(chars[col]));
               } catch (Exception e) {
                  this.glyphRows[row][col - 1] = ' ';
                  animIndex = -1;
               }
            } else {
               // While an animator is active, each plain character slot draws one animator element
               // instead of the glyph; x still advances by the glyph width, matching parseText.
               if (animIndex >= 0) {
                  if (marker == xCloseMarker) {
                     animIndex = this.drawAnimated(graphics, this.xAnimators, x, row, animIndex);
                  } else if (marker == yCloseMarker) {
                     animIndex = this.drawAnimated(graphics, this.yAnimators, x, row, animIndex);
                  }
               } else {
                  // for "Master" lines the text after the colon cycles through the palette
                  if (master != 0 && afterColon != 0) {
                     graphics.setRgb(this.nextColor());
                  } else {
                     graphics.setRgb(color);
                  }
                  // Only the full-width colon sets afterColon, and the colon itself is still drawn
                  // in the base colour.
                  if (afterColon == 0 && this.glyphRows[row][col] == '：') {
                     afterColon = 1;
                  }
                  graphics.drawChar(this.glyphRows[row][col], this.getLeft() + x, this.getTop() + this.lineHeight * row, 20);
               }
               x += this.font.charWidth(this.glyphRows[row][col]);
            }
         }
      }
      if (this.prefixIcon != null) {
         // The icon is drawn last, at the left edge and half a font line down from the top.
         graphics.drawImageAligned(this.prefixIcon, this.getLeft(), this.getTop() + (this.font.getLineHeight() >> 1), 6);
      }
   }

   public boolean isPaused() {
      return this.paused;
   }

   /**
    * Returns true as soon as one x animator claims the click; later animators are not asked, and
    * hitsY works the same way.
    */
   public boolean hitsX(int x, int y) {
      boolean hit = false;
      if (this.xAnimators != null) {
         for (int i = 0; i < this.xAnimators.length; i++) {
            if (this.xAnimators[i].handleClick(x, y)) {
               return true;
            }
         }
         return hit;
      } else {
         return hit;
      }
   }

   public boolean hitsY(int x, int y) {
      boolean hit = false;
      if (this.yAnimators != null) {
         for (int i = 0; i < this.yAnimators.length; i++) {
            if (this.yAnimators[i].handleClick(x, y)) {
               return true;
            }
         }
         return hit;
      } else {
         return hit;
      }
   }

   // steps back and forth through the palette every 21 calls
   public int nextColor() {
      // frameTicks counts 0 to 20, so the colour moves on every 21st call. At either end the
      // turn-around takes a period of its own, holding the end colour for 42 calls. drawText calls
      // this once per character after the colon, so the speed depends on how many characters are
      // drawn.
      if (this.frameTicks < 20) {
         this.frameTicks = (byte)(this.frameTicks + 1);
      } else {
         this.frameTicks = 0;
         if (!this.reversing) {
            if (this.frameIndex < this.palette.length - 1) {
               this.frameIndex++;
            } else {
               this.reversing = true;
            }
         } else if (this.frameIndex > 0) {
            this.frameIndex--;
         } else {
            this.reversing = false;
         }
      }
      return this.palette[this.frameIndex];
   }

   /**
    * Starting colour for the next drawText, used until the first 'α' code.
    */
   public void setCurrentColor(int color) {
      this.currentColor = color;
   }
}
