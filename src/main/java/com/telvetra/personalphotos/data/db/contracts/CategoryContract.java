/*
 * Names the Cat table and its name and id columns, next to _ID and _COUNT from BaseColumns.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class CategoryContract implements BaseColumns {
	public static final String TABLE_NAME = "Cat";
	public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ID = "id";
}
