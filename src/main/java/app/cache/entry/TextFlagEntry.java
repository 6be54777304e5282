/*
 * Cache entry with a text string and an enabled flag read from a stream, in the same layout as
 * NamedFlagEntry; isSatisfied returns the flag.
 */
package app.cache.entry;

import io.data.ExtendedDataInput;

import java.io.IOException;

public class TextFlagEntry extends CacheEntry
{
	private String text;
	private boolean enabled;

	@Override
	public void read(ExtendedDataInput data) throws IOException {
		text=data.readUTF();
		enabled=data.readBoolean();
	}

	@Override
	public void copyFrom(CacheEntry entry) 
	{
		super.copyFrom(entry);
		TextFlagEntry textflag=(TextFlagEntry)entry;
		text=textflag.getText();
		// The flag is copied through the source's isSatisfied.
		enabled=entry.isSatisfied();
	}
	
	@Override
	public boolean isSatisfied()
	{
		return enabled;
	}

	public String getText() {
		return text;
	}	
}
