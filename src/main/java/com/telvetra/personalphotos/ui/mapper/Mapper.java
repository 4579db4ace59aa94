/*
 * Base for converters whose translateAll appends translate of every source element to the target
 * collection.
 */
package com.telvetra.personalphotos.ui.mapper;

import java.util.Collection;

public abstract class Mapper<E, T>
{
	public abstract T translate(E e);

	public final void translateAll(Collection<? extends E> from, Collection<? super T> to)
	{
		for (E e : from)
			to.add(translate(e));
	}
}
