/*
 * Stores small typed values in named record stores, one value per record position, and reads them
 * back with a caller-supplied default. Each writer opens the store named by key, encodes the value
 * with DataOutputStream, and either overwrites the record at index or appends padding until the
 * value can be appended at that position. Each reader opens the same store and decodes with
 * DataInputStream using the matching layout. Records carry no type tag, so a reader must use the
 * same index and type as the writer. Every reader and writer closes the store in finally, and
 * caught store and I/O errors are printed rather than thrown.
 */
package app.stats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.store.StoreRecordException;
import javax.store.RecordStore;
import javax.store.StoreException;
import javax.store.StoreFullException;
import javax.store.StoreNotFoundException;
import javax.store.StoreClosedException;

import ysj.main.GameActivity;

public class FileStorage {
	
	/**
	 * Stores b as a one-byte record. An index not above the current record count goes to setRecord
	 * and overwrites what is there; a larger index appends instead.
	 */
	public static void writeByte(String key, byte b, int index){
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			byte[] bytes = {b};
			if(index > rms.getNumRecords()) {
				// pad with empty records so the new record lands at the requested index
				int count = rms.getNumRecords();
				// With 2 records and index 5 this runs 5 - 2 - 1 = 2 times, so the value is the
				// fifth record added; with index 3 it runs zero times and the value is simply
				// appended.
				for(int i = 0; i < index - count - 1; i++) {
					rms.addRecord(new byte[]{}, 0, 0);
				}
				rms.addRecord(bytes, 0, bytes.length);
			} else {
				rms.setRecord(index, bytes, 0, bytes.length);
			}
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// rms is still null if openStore threw, so the close is skipped; otherwise the store
			// is closed on every path, after success or after a caught failure.
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Encodes i big-endian in exactly four bytes, e.g. 258 becomes 00 00 01 02, the layout readInt
	 * decodes.
	 */
	public static void writeInt(String key, int i, int index){
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			DataOutputStream dos = new DataOutputStream(baos); 
			dos.writeInt(i);
			byte[] bytes= baos.toByteArray();
			dos.close(); 
			baos.close(); 
			if(index > rms.getNumRecords()) {
				// pad with empty records so the new record lands at the requested index
				int count = rms.getNumRecords();
				for(int k = 0; k < index - count - 1; k++) {
					rms.addRecord(new byte[]{}, 0, 0);
				}
				rms.addRecord(bytes, 0, bytes.length);
			} else {
				rms.setRecord(index, bytes, 0, bytes.length);
			}
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * writeUTF emits a two-byte length followed by modified UTF-8, so "ab" becomes 00 02 61 62; a
	 * string whose encoding exceeds 65535 bytes throws an IOException before the store is touched,
	 * and nothing is written.
	 */
	public static void writeUTF(String key, String s, int index){
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			DataOutputStream dos = new DataOutputStream(baos); 
			dos.writeUTF(s);
			byte[] bytes= baos.toByteArray();
			dos.close(); 
			baos.close(); 
			if(index > rms.getNumRecords()) {
				// pad with empty records so the new record lands at the requested index
				int count = rms.getNumRecords();
				for(int i = 0; i < index - count - 1; i++) {
					rms.addRecord(new byte[]{}, 0, 0);
				}
				rms.addRecord(bytes, 0, bytes.length);
			} else {
				rms.setRecord(index, bytes, 0, bytes.length);
			}
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stores the array as given with no length prefix, so readBytes returns exactly these bytes; a
	 * null array raises NullPointerException, which this method does not catch.
	 */
	public static void writeBytes(String key, byte[] bytes, int index){
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			if(index > rms.getNumRecords()) {
				// pad with empty records so the new record lands at the requested index
				int count = rms.getNumRecords();
				for(int i = 0; i < index - count - 1; i++) {
					rms.addRecord(new byte[]{}, 0, 0);
				}
				rms.addRecord(bytes, 0, bytes.length);
			} else {
				rms.setRecord(index, bytes, 0, bytes.length);
			}
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Layout is a four-byte count, then two bytes per element: {3, -1} becomes 00 00 00 02 00 03
	 * FF FF, eight bytes in all.
	 */
	public static void writeShorts(String key, short[] shorts, int index){
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			DataOutputStream dos = new DataOutputStream(baos); 
			dos.writeInt(shorts.length);
			for(int i = 0; i < shorts.length; i++) {
				dos.writeShort(shorts[i]);
			}
			byte[] bytes= baos.toByteArray();
			dos.close(); 
			baos.close(); 
			if(index > rms.getNumRecords()) {
				// pad with empty records so the new record lands at the requested index
				int count = rms.getNumRecords();
				for(int i = 0; i < index - count - 1; i++) {
					rms.addRecord(new byte[]{}, 0, 0);
				}
				rms.addRecord(bytes, 0, bytes.length);
			} else {
				rms.setRecord(index, bytes, 0, bytes.length);
			}
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Checks for a file named key through GameActivity.instance.openFileInput rather than through
	 * RecordStore; only FileNotFoundException yields false.
	 */
	public static boolean exists(String key) {
		try{
			GameActivity.instance.openFileInput(key);
		} catch (FileNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the first byte of record index. Returns defaultValue if any listed failure is caught.
	 */
	public static byte readByte(String key, byte defaultValue, int index){
		// result starts as defaultValue and is replaced only after a successful read, so every
		// caught failure falls through to the final return with the default.
		byte result = defaultValue;
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			// A blank padding record has no bytes, so reading from it fails and the result stays
			// defaultValue.
			result = new DataInputStream(new ByteArrayInputStream(rms.getRecord(index))).readByte();
			// Returning here still runs finally, so the store is closed before the caller gets the
			// byte.
			return result;
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads a 4-byte int written by writeInt. Returns defaultValue if the record is missing, blank
	 * or shorter than 4 bytes.
	 */
	public static int readInt(String key, int defaultValue, int index) {
		int result = defaultValue;
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			// Only the first four bytes are read; a one-byte record from writeByte ends the stream
			// early, and the resulting EOFException is caught as an IOException, so defaultValue
			// is returned.
			result = new DataInputStream(new ByteArrayInputStream(rms.getRecord(index))).readInt();
			return result;
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Reads a string written by writeUTF. Returns defaultValue if the record is missing, blank or
	 * malformed.
	 */
	public static String readUTF(String key, String defaultValue, int index) {
		String result = defaultValue;
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			// result is assigned only after readUTF completes, and the return after finally hands
			// it back.
			result = new DataInputStream(new ByteArrayInputStream(rms.getRecord(index))).readUTF();
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletion is attempted only when exists finds a file named key; errors from opening or
	 * deleting are printed, not thrown.
	 */
	public static void delete(String key) {
		if(exists(key)) {
			try {
				RecordStore.openStore(key, true);
				RecordStore.deleteStore(key);
			} catch (StoreNotFoundException e) {
				e.printStackTrace();
			} catch (StoreFullException e) {
				e.printStackTrace();
			} catch (StoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the raw record at index, or defaultValue on any caught failure. A padding record comes
	 * back as an empty array.
	 */
	public static byte[] readBytes(String key, byte[] defaultValue, int index) {
		// On failure the caller's own defaultValue array is returned, not a copy, so changes to
		// the result also change that default.
		byte[] result = defaultValue;
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			// The record comes back whole, including any prefix a typed writer added, so a
			// writeInt record yields its four raw bytes.
			result = rms.getRecord(index);
		} catch (StoreClosedException e) {
			e.printStackTrace();
		} catch (StoreRecordException e) {
			e.printStackTrace();
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the count-prefixed layout from writeShorts. Returns defaultValue if the record is blank
	 * or shorter than its count claims.
	 */
	public static short[] readShorts(String key, short[] defaultValue, int index) {
		short[] result = defaultValue;
		RecordStore rms = null;
		try {
			rms = RecordStore.openStore(key, true);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rms.getRecord(index)));
			// The count comes first, as writeShorts wrote it; a count larger than the remaining
			// data makes readShort hit end of stream, and the caught IOException leaves result at
			// defaultValue.
			short[] shorts = new short[dis.readInt()];
			for(int i = 0; i < shorts.length; i++) {
				shorts[i] = dis.readShort();
			}
			dis.close();
			// result is replaced only after the loop finishes, so a partially filled array is
			// never returned.
			result = shorts;
		} catch (StoreNotFoundException e) {
			e.printStackTrace();
		} catch (StoreFullException e) {
			e.printStackTrace();
		} catch (StoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if(rms != null) {
				try {
					rms.closeStore();
				} catch (StoreClosedException e2) {
					e2.printStackTrace();
				} catch (StoreException e2) {
					e2.printStackTrace();
				}
			}
		}
		return result;
	}
}
