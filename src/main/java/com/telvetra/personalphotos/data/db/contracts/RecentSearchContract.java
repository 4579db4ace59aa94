/*
 * Names the Searches table, whose columns hold a query text q together with an event id, person
 * id, from_tag, label and date, plus _id from BaseColumns.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class RecentSearchContract implements BaseColumns {
	// table and columns names
	public static final String TABLE_NAME = "Searches";
	public static final String COLUMN_QUERY = "q";
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_PERSON_ID = "person_id";
	public static final String COLUMN_FROM_TAG = "from_tag";
	public static final String COLUMN_LABEL = "label";

  public static final String COLUMN_DATE = "date";
}
