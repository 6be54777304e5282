/* Stand-in for the telvovex log SDK, which can't be had here: holds the entity a request sends. */
package com.telvovex.plugin.core;

public class EntityHolder<T> {
	private T entity;

	public void setEntity(T entity) {
		this.entity = entity;
	}

	public T getEntity() {
		return entity;
	}
}
