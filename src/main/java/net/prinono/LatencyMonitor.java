/*
 * Estimates reply delay from send timestamps: record adds one per sent command, and removeOldest
 * drops the oldest per received message. averageLatency folds the ages of those still waiting into
 * a running average.
 */
package net.prinono;

import java.util.Enumeration;
import java.util.Vector;

public class LatencyMonitor {
   private final int limit = 10000;
   private Vector timestamps = new Vector();
   private int expired;
   private int average;

   public synchronized void record() {
      timestamps.addElement(new Long(System.currentTimeMillis()));
   }

   public synchronized void removeOldest() {
      if (timestamps.size() != 0) {
         if (timestamps.removeElement(timestamps.firstElement())) {
            expired = 0;
         }
      }
   }

   public synchronized int averageLatency() {
      Enumeration enumeration = this.timestamps.elements();
      int count = 0;
      int total = 0;

      while (enumeration.hasMoreElements()) {
         Long timestamp = (Long)enumeration.nextElement();
         long elapsed = System.currentTimeMillis() - timestamp.longValue();
         total = (int) (total + elapsed);
         if (elapsed > 10000L) {
            timestamps.removeElement(timestamp);
            expired = expired + 1;
         }
         count++;
      }

      // Each timestamp dropped for passing 10 seconds counts as 10000 ms. The sum plus the
      // previous average is divided by count + 1, so ages 100 and 300 with an average of 0 give
      // 400 / 3 = 133.
      total = expired * 10000 + total;
      if (total != 0) {
         this.average = (total + this.average) / ++count;
      }
      return this.average;
   }
}
