/*
 * Keeps Rect objects in a Hashtable keyed by the decimal string of an int id, so each id maps to
 * at most one entry. update changes an existing entry in place, or creates it through put when the
 * id is absent.
 */
package app.ui.team;

import java.util.Hashtable;

public class RectCache {
   private Hashtable cache = new Hashtable();

   public Hashtable getCache() {
      return this.cache;
   }

   public void remove(int pId) {
      // Removing an id that is not cached does nothing.
      if(this.cache.containsKey(String.valueOf(pId))) {
         this.cache.remove(String.valueOf(pId));
      }

   }

   public void put(int pId, int x, int y, int width) {
      Rect rect = new Rect(pId, x, y, width);
      this.cache.put(String.valueOf(pId), rect);
   }

   public void update(int pId, int x, int y, int width) {
      if(this.cache.containsKey(String.valueOf(pId))) {
         Rect rect = (Rect)this.cache.get(String.valueOf(pId));
         rect.setHeight(width);
      } else {
         this.put(pId, x, y, width);
      }

   }
}
