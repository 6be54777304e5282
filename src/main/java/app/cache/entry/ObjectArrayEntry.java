/*
 * Cache entry holding rows of a name and two byte counts; isSatisfied holds when no row's has
 * value exceeds its condition.
 */
package app.cache.entry;

import io.data.ExtendedDataInput;

import java.io.IOException;

public class ObjectArrayEntry extends CacheEntry
{

	private Object[][] entries;

	@Override
	public void read(ExtendedDataInput data) throws IOException {
		entries = new Object[data.readByte()][];
		for (int i = 0; i < entries.length; i++) {
			// Two UTF strings are read and joined with no separator into one name.
			String name = data.readUTF() + data.readUTF();
			byte has = data.readByte();
			byte condition = data.readByte();
			entries[i] = new Object[] { name, new Integer(has),
					new Integer(condition) };
		}
	}

	@Override
	public void copyFrom(CacheEntry entry) 
	{
		super.copyFrom(entry);
		ObjectArrayEntry objectarrayentry=(ObjectArrayEntry)entry;
		// Takes the source's row array itself rather than a copy.
		entries=objectarrayentry.getEntries();
	}

	@Override
	public boolean isSatisfied()
	{	
		for (int i = 0; i < entries.length; i++)
		{
		
			byte has = ((Integer) entries[i][1]).byteValue();
			byte condition = ((Integer) entries[i][2]).byteValue();
			// Example: has 4 with condition 2 fails, while has 2 with condition 4 passes; an empty
			// list is satisfied.
			if (condition < has)
				return false;
		}
		return true;

	}
	
	public Object[][] getEntries() {
		return entries;
	}

}
