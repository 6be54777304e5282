/*
 * Cache entry holding rows read from a stream, each a name plus three integers; isSatisfied holds
 * when every row's condition is at least its use value.
 */
package app.cache.entry;

import io.data.ExtendedDataInput;

import java.io.IOException;

public class IntArrayEntry extends CacheEntry
{
	private Object[][] entries;

	@Override
	public void read(ExtendedDataInput data) throws IOException {
		// The row count is a signed byte; each row is stored as name, has, use and condition in
		// that order.
		entries = new Object[data.readByte()][];
		for (int i = 0; i < entries.length; i++) {
			String name = data.readUTF();
			int has = data.readInt();
			int use = data.readInt();
			int condition = data.readInt();
			entries[i] = new Object[] { name, new Integer(has), new Integer(use),new Integer(condition) };
		}
	}
	@Override
	public void copyFrom(CacheEntry entry) 
	{
		super.copyFrom(entry);
		IntArrayEntry objectarrayentry=(IntArrayEntry)entry;
		// Takes the source's row array itself rather than a copy.
		entries=objectarrayentry.getEntries();
	}
	@Override
	public boolean isSatisfied()
	{	
		for (int i = 0; i < entries.length; i++)
		{
			int use = ((Integer) entries[i][2]).intValue();
			int condition = ((Integer) entries[i][3]).intValue();
			// Example: use 5 with condition 3 fails, while use 3 with condition 3 passes; an empty
			// list is satisfied.
			if (condition < use)
				return false;
			
		}
		return true;

	}
	public Object[][] getEntries() {
		return entries;
	}
}
