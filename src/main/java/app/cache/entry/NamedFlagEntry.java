/*
 * Cache entry with its own name string and an enabled flag read from a stream; isSatisfied returns
 * the flag.
 */
package app.cache.entry;

import io.data.ExtendedDataInput;

import java.io.IOException;

public class NamedFlagEntry extends CacheEntry
{

	/**
	 * Separate from the base class name: read and copyFrom set this field, while getName still
	 * returns the base one.
	 */
	private String name;
	private boolean enabled;

	@Override
	public void read(ExtendedDataInput data) throws IOException {
		name=data.readUTF();
		enabled=data.readBoolean();
	}


	@Override
	public void copyFrom(CacheEntry entry) 
	{		
		super.copyFrom(entry);
		NamedFlagEntry namedflag=(NamedFlagEntry)entry;
		name=namedflag.getFlagName();
		enabled=entry.isSatisfied();
	}
	
	@Override
	public boolean isSatisfied()
	{
		return enabled;
	}

	public String getFlagName() {
		return name;
	}
}
