/*
 * Wraps a Tag as a grid item of type TAG so tags share one list with section headers.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper.tags;

import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;

public class WrappedTag extends GridObject {

	Tag mTag;

	public WrappedTag(Tag t) {
		super(Type.TAG, -1, -1);
		mTag = t;
	}

	public Tag getTag() {
		return mTag;
	}

}
