/*
 * A contract for views that are bound to a MediaItem and later refreshed with one.
 */
package shop.auction;

import app.model.MediaItem;

public interface ItemView {
   void bind(MediaItem item);

   void refresh(MediaItem item);
}
