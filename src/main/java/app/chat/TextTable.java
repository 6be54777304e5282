/*
 * Abstract indexed table: subclasses report a row count and, for each index, a value, name, code,
 * flag byte, and enabled and visible state.
 */
package app.chat;

public abstract class TextTable {
   public abstract int count();

   public abstract int getValueAt(int index);

   public abstract String getName(int index);

   public abstract int getCode(int index);

   public abstract boolean isEnabled(int index);

   public abstract byte getFlag(int index);

   public abstract boolean isVisible(int index);
}
