/*
 * Tracks a linear run of guide screens in static state. push shows a guide and increments depth
 * only when the previous guide is marked done in data. pop clears the screen and marks the guide
 * at depth-1 as done. init must run before pop, since data starts null. The data bytes can be
 * persisted under a key built from FeatureGate's prefix.
 */
package app.tutorial.equip;

import app.engine.Component;
import app.game4.GameMain;
import game.tutorial.FeatureGate;
import app.stats.FileStorage;

public class GuideProgress {
   /**
    * Count of guides pushed so far; after two pushes it is 2, and pop then marks data[1].
    */
   public static byte depth = 0;
   private static Component current;
   private static byte[] data;

   public static void pop(Component component) {
      if(current == component) {
         GameMain.pushScreen((Component)null);
         current = null;
         // mark the current guide as completed
         data[depth - 1] = 1;
      }

   }

   public static void load() {
      // data is replaced only when the stored entry exists; otherwise the current array is kept.
      if(FileStorage.exists(FeatureGate.getKeyPrefix() + "_EquipmentBlock")) {
         data = FileStorage.readBytes(FeatureGate.getKeyPrefix() + "_EquipmentBlock", data, 1);
      }

   }

   public static void init() {
      data = new byte[4];
      depth = 0;
   }

   public static void push(Component component) {
      // a guide only starts once the previous one has been completed
      if(depth == 0 || data[depth - 1] == 1) {
         current = component;
         GameMain.pushScreen(current);
         ++depth;
      }

   }

   public static void save() {
      if(data != null) {
         FileStorage.writeBytes(FeatureGate.getKeyPrefix() + "_EquipmentBlock", data, 1);
      }

   }
}
