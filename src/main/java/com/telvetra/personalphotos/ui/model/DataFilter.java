/*
 * Contract for item filters: filter tests an item, and applyIndex may record on it that this
 * filter matched.
 */
package com.telvetra.personalphotos.ui.model;

public interface DataFilter<T>
{
	public void applyIndex(T data);

	public boolean filter(T data);
}
