/*
 * Names the Events table and its columns, and builds a table-qualified column list for selects.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class EventsContract {
	public static final String TABLE_NAME = "Events";

	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_EVENT_ID = "event_id";
	public static final String COLUMN_MEDIA_ID = "media_id";
	public static final String COLUMN_COVER_HASH = "cover_hash";
	public static final String COLUMN_EVENT_NAME = "event_name";

	/**
	 * Returns Events._id,Events.event_name,Events.event_id,Events.media_id,Events.cover_hash with
	 * no spaces or SELECT keyword. This is not declaration order, so code that reads cursor
	 * columns by position must follow it.
	 */
	public static String getSelectAllQuery() {
		StringBuilder query = new StringBuilder();
		query.append(TABLE_NAME).append(".").append(COLUMN_ID).append(",")
				.append(TABLE_NAME).append(".").append(COLUMN_EVENT_NAME)
				.append(",").append(TABLE_NAME).append(".")
				.append(COLUMN_EVENT_ID).append(",").append(TABLE_NAME)
				.append(".").append(COLUMN_MEDIA_ID).append(",")
				.append(TABLE_NAME).append(".").append(COLUMN_COVER_HASH);
		return query.toString();
	}
}
