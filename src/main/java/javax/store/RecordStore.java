/*
 * Keeps named lists of byte-array records in app-private files. An index file named recordstore
 * lists every store name, and each store's own file holds a record count followed by
 * length-prefixed records. The static storeCache holds one list per name and is filled from the
 * index on the first open; opening a known name that has a file reloads its list from that file.
 * Records are numbered from 1, and addRecord and setRecord rewrite the whole store file after each
 * change.
 */
package javax.store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ysj.main.GameActivity;

public class RecordStore {
   /**
    * Maps each name to a Vector of byte[]; static, so every instance opened on one name shares one
    * list.
    */
   private static Hashtable storeCache;
   private String storeName;
   private final String indexName = "recordstore";

   private RecordStore(String story) throws IOException {
      storeName = story;
      // Only the first open reads the index, giving each listed name an empty list until its own
      // store is opened.
      if (storeCache == null) {
         storeCache = new Hashtable();
         if (fileExists("recordstore")) {
            DataInputStream reader = new DataInputStream(GameActivity.instance.openFileInput(indexName));
            int count = reader.readInt();

            for (int i = 0; i < count; i++) {
               String name = reader.readUTF();
               storeCache.put(name, new Vector());
            }

            reader.close();
         }
      }

      // A known name with a file replaces its list with the file's records; a known name without a
      // file gets a fresh empty list.
      if (storeCache.containsKey(story)) {
         if (fileExists(story)) {
            DataInputStream reader = new DataInputStream(GameActivity.instance.openFileInput(story));
            Vector records = (Vector) storeCache.get(story);
            records.removeAllElements();
            int total = reader.readInt();

            for (int i = 0; i < total; i++) {
               int len = reader.readInt();
               byte[] record = new byte[len];

               for (int j = 0; j < record.length; j++) {
                  record[j] = reader.readByte();
               }

               records.addElement(record);
            }

            reader.close();
         } else {
            storeCache.put(story, new Vector());
         }
      } else {
         // An unknown name is added and the index is rewritten with every cached name, so the name
         // persists before any record is saved.
         storeCache.put(story, new Vector());
         FileOutputStream out = GameActivity.instance.openFileOutput("recordstore", 0);
         DataOutputStream writer = new DataOutputStream(out);
         writer.writeInt(storeCache.size());

         for (Enumeration keys = storeCache.keys(); keys.hasMoreElements();) {
            writer.writeUTF((String) keys.nextElement());
         }

         writer.close();
      }
   }

   /**
    * The writable flag is not used. Returns null if reading or writing a file fails; callers
    * handle the StoreException family that store operations declare.
    */
   public static RecordStore openStore(String story, boolean writable) throws StoreException {
      RecordStore instance = null;

      try {
         instance = new RecordStore(story);
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      return instance;
   }

   /**
    * Removes only the store file; the name stays in the index and the cache, so a later open gives
    * an empty store.
    */
   public static void deleteStore(String story) {
      try {
         GameActivity.instance.deleteFile(story);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Tests existence by opening the file; FileNotFoundException means it is absent.
    */
   private boolean fileExists(String story) {
      try {
         GameActivity.instance.openFileInput(story);
         return true;
      } catch (FileNotFoundException ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * Writes the count, then each record as an int length and its bytes; mode 0 replaces the
    * previous file.
    */
   private void saveRecords(String story) throws IOException {
      OutputStream out = GameActivity.instance.openFileOutput(story, 0);
      DataOutputStream writer = new DataOutputStream(out);
      Vector records = (Vector) storeCache.get(story);
      writer.writeInt(records.size());

      for (int i = 0; i < records.size(); i++) {
         byte[] record = (byte[]) records.elementAt(i);
         writer.writeInt(record.length);
         writer.write(record);
      }

      writer.close();
      out.close();
   }

   /**
    * Every change is saved when it is made, so closing has nothing left to write.
    */
   public void closeStore() throws StoreException {
   }

   public int getNumRecords() {
      return ((Vector) storeCache.get(storeName)).size();
   }

   /**
    * Copies len bytes starting at off, and bytes past the end of body stay zero. Example: body
    * length 5, off 3 and len 4 copy two bytes and leave two zero. Always returns 0; the new
    * record's number equals getNumRecords() afterwards.
    */
   public int addRecord(byte[] body, int off, int len) throws IOException {
      Vector records = (Vector) storeCache.get(storeName);
      byte[] record = new byte[len];

      for (int i = 0; i < record.length && i + off < body.length; i++) {
         record[i] = body[i + off];
      }

      records.addElement(record);
      saveRecords(storeName);
      return 0;
   }

   /**
    * Indexes below 1 do nothing. An index past the end builds the copy but stores nothing, yet the
    * file is still rewritten.
    */
   public void setRecord(int index, byte[] body, int off, int len) throws IOException {
      if (index >= 1) {
         Vector records = (Vector) storeCache.get(storeName);
         byte[] record = new byte[len];

         for (int i = 0; i < record.length && i + off < body.length; i++) {
            record[i] = body[i + off];
         }

         if (index - 1 < records.size()) {
            records.setElementAt(record, index - 1);
         }

         saveRecords(storeName);
      }
   }

   /**
    * Returns the cached array itself, so a caller's changes to it alter the in-memory record; 0 or
    * an index past the end gives null.
    */
   public byte[] getRecord(int index) {
      if (index < 1) {
         return null;
      } else {
         Vector records = (Vector) storeCache.get(storeName);
         byte[] body = null;
         if (index - 1 < records.size()) {
            body = (byte[]) records.elementAt(index - 1);
         }

         return body;
      }
   }

   /**
    * Clears only the in-memory list. The file keeps its records until the next add or set rewrites
    * it, and opening this name again reloads them.
    */
   public void deleteAllRecords() {
      ((Vector) storeCache.get(storeName)).removeAllElements();
   }
}
