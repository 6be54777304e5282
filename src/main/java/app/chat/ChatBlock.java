/*
 * Holds an ordered list of per-character widgets and a byte cursor for drawing them one at a time.
 * addStyledChars builds ColoredChar entries and addChars builds PlainChar entries, one widget per
 * character. The cursor walks the list: resetIndex, then hasNext, drawCurrent and advance in turn.
 * shiftElement and adjustElement reposition one element by its list index. handleClick routes a
 * tap to the first element under the point.
 */
package app.chat;

import java.util.Enumeration;
import java.util.Vector;
import javax.graphics.Font;
import javax.graphics.Graphics;

public class ChatBlock {
   private byte index;
   private Vector elements = new Vector();

   /**
    * Moves the cursor that drawCurrent reads; call hasNext first, because drawCurrent does not
    * check the range.
    */
   public void advance() {
      ++this.index;
   }

   public void shiftElement(int x, int elementIndex) {
      if(this.elements != null && (this.elements == null || !this.elements.isEmpty())) {
         ((ScrollableWidget)this.elements.elementAt(elementIndex)).setRawPosX(x);
      }

   }

   /**
    * Draws only the element at the cursor. An index at or past the size makes Vector.elementAt
    * throw ArrayIndexOutOfBoundsException.
    */
   public void drawCurrent(Graphics graphics) {
      if(this.elements != null && !this.elements.isEmpty()) {
         ((ScrollableWidget)this.elements.elementAt(this.index)).draw(graphics);
      }

   }

   /**
    * Every character shares the same style, width, colour, listener and text. Only the box width
    * differs, measured per character with font.charWidth.
    */
   public void addStyledChars(char[] chars, int style, int width, int color, boolean underline, Font font, int boxHeight, int anchor, TextCallback listener, String text) {
      for(int i = 0; i < chars.length; ++i) {
         this.elements.addElement(new ColoredChar(chars[i], style, width, color, underline, font.charWidth(chars[i]), boxHeight, anchor, listener, text));
      }

   }

   public void addChars(char[] chars, int style, int width, int color, Font font, int boxHeight, int anchor, TextCallback listener, String text) {
      for(int i = 0; i < chars.length; ++i) {
         this.elements.addElement(new PlainChar(chars[i], style, width, color, font.charWidth(chars[i]), boxHeight, anchor, listener, text));
      }

   }

   public byte getIndex() {
      return this.index;
   }

   public void adjustElement(int y, int elementIndex) {
      if(this.elements != null && (this.elements == null || !this.elements.isEmpty())) {
         ((ScrollableWidget)this.elements.elementAt(elementIndex)).setRawPosY(y);
      }

   }

   public void resetIndex() {
      this.index = 0;
   }

   /**
    * The search stops at the first widget containing the point, even if that widget does nothing.
    * The result is true only when that widget's getPosition() is nonzero and its reset() ran.
    */
   public boolean handleClick(int x, int y) {
      boolean handled = false;
      Enumeration iterator = this.elements.elements();

      while(iterator.hasMoreElements()) {
         ScrollableWidget widget = (ScrollableWidget)iterator.nextElement();
         if(widget.isInside(x, y)) {
            if(widget.getPosition() != 0) {
               widget.reset();
               handled = true;
            }
            break;
         }
      }

      return handled;
   }

   /**
    * With an empty list, size() - 1 is -1, so index 0 gives false. With 3 elements, indexes 0 to 2
    * give true.
    */
   public boolean hasNext() {
      return this.index <= this.elements.size() - 1;
   }
}
