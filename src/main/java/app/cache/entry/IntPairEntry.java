/*
 * Cache entry holding two small integers and a flag read from a stream; isSatisfied returns the
 * stored flag.
 */
package app.cache.entry;

import io.data.ExtendedDataInput;

import java.io.IOException;

public class IntPairEntry extends CacheEntry
{
	private int u;
	private int v;
	private boolean flag;

	@Override
	public void read(ExtendedDataInput data) throws IOException
	{
		// Both values are read as signed bytes, so each ranges from -128 to 127.
		u=data.readByte();
		v=data.readByte();
		flag=data.readBoolean();
	}
	
	@Override
	public void copyFrom(CacheEntry entry) 
	{
		super.copyFrom(entry);
		IntPairEntry intPairEntry=(IntPairEntry)entry;
		u=intPairEntry.getValue();
		v=intPairEntry.getLimit();		
		// The flag is taken through the source's isSatisfied, which returns its flag field.
		flag=entry.isSatisfied();
	}
	
	@Override
	public boolean isSatisfied()
	{
		return flag;
	}
	public int getValue() {
		return u;
	}


	public int getLimit() {
		return v;
	}

	
}
