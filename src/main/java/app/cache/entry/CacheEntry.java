/*
 * Abstract base for cached records keyed by name. Subclasses parse their own payload in read and
 * report a condition through isSatisfied, while this class holds the shared type, level, key and
 * name fields.
 */
package app.cache.entry;

import io.data.ExtendedDataInput;

import java.io.IOException;

//缓存条目
public abstract class CacheEntry {
	private byte type;		//数据类型
	private byte level;		//等级
	private String key;		//键
	private String name;		//名称
	
	//获得数据类型
	public byte getType()
	{
		return type;
	}
	//设置类型
	public void setType(byte type)
	{
		this.type = type;
	}
	//读取数据
	public abstract void read(ExtendedDataInput dis) throws IOException;

	//数据更新,设置其值相等
	public void copyFrom(CacheEntry rhs) 
	{
		type=rhs.getType();
		level=rhs.getLevel();
		key=rhs.getKey();
		name=rhs.getName();
	}

	public void setName(String _name) {
		name=_name;
	}
	public byte getLevel() {
		return level;
	}
	public void setLevel(byte _level) {
		this.level = _level;
	}
	public void setKey(String _key) {
		key=_key;
	}
	public String getName()
	{
		return name;
	}
	public String getKey() {
		return key;
	}
	public abstract boolean isSatisfied();


}
