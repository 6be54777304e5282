/*
 * A TextTable backed by five independent lists of texts, values, colours, flags and bytes. Numbers
 * are stored as decimal strings and parsed back on each read. Every getter checks its index and
 * returns a fixed default when it is out of range: 0, the empty string, a fixed colour value or
 * false. Removing from one list does not shift the others, so equal indexes in different lists can
 * stop lining up. count reports the size of the text list only.
 */
package app.chat;

import java.util.Vector;

public class MessageBuffer extends TextTable {
   private Vector texts = new Vector();
   private Vector values = new Vector();
   private Vector colors = new Vector();
   private Vector flags = new Vector();
   private Vector bytes = new Vector();

   @Override
   public int count() {
      return this.texts.size();
   }

   public void addByte(byte value) {
      this.bytes.addElement(String.valueOf(value));
   }

   public void addValue(int value) {
      this.values.addElement(String.valueOf(value));
   }

   /**
    * Removes only the first equal entry, and only from the text list.
    */
   public void removeObject(Object item) {
      if(!this.texts.isEmpty()) {
         this.texts.removeElement(item);
      }

   }

   public void addText(String text) {
      this.texts.addElement(text);
   }

   public void addColor(int color) {
      this.colors.addElement(String.valueOf(color));
   }

   public void removeValue(int index) {
      if(!this.values.isEmpty() && index < this.values.size()) {
         this.values.removeElementAt(index);
      }

   }

   public void removeFlag(int index) {
      if(!this.flags.isEmpty() && index < this.flags.size()) {
         this.flags.removeElementAt(index);
      }

   }

   public void removeByte(int index) {
      if(!this.bytes.isEmpty() && index < this.bytes.size()) {
         this.bytes.removeElementAt(index);
      }

   }

   @Override
   public int getValueAt(int index) {
      // Values were written with String.valueOf, so parseInt restores the same int.
      return !this.values.isEmpty() && index < this.values.size()?Integer.parseInt((String)this.values.elementAt(index)):0;
   }

   @Override
   public String getName(int index) {
      return !this.texts.isEmpty() && index < this.texts.size()?(String)this.texts.elementAt(index):"";
   }

   @Override
   public int getCode(int index) {
      return !this.colors.isEmpty() && index < this.colors.size()?Integer.parseInt((String)this.colors.elementAt(index)):16777215;
   }

   @Override
   public boolean isEnabled(int index) {
      return !this.flags.isEmpty() && index < this.flags.size()?Integer.parseInt((String)this.flags.elementAt(index)) != 0:false;
   }

   @Override
   public byte getFlag(int index) {
      // addByte stores String.valueOf(byte), so parsing and casting back restores the original
      // signed byte.
      return !this.bytes.isEmpty() && index < this.bytes.size()?(byte)Integer.parseInt((String)this.bytes.elementAt(index)):0;
   }

   /**
    * Searches stored values for a match with the argument, not an index. An empty list gives
    * false.
    */
   @Override
   public boolean isVisible(int value) {
      boolean found = false;
      if(this.values != null && !this.values.isEmpty()) {
         for(int i = 0; i < this.values.size(); ++i) {
            if(Integer.parseInt((String)this.values.elementAt(i)) == value) {
               found = true;
               break;
            }
         }
      }

      return found;
   }
}
