/*
 * Declares hooks to prepare, to bind an item to a view, and to unbind a view.
 */
package com.telvetra.personalphotos.ui.adapters.groups;

public interface Binder<V, T> {

	public void prepare();
	
	public void bind(V view, T item);
	
	public void unbind(V view);
	
}
