/*
 * Turns cursor rows into grid items and buffers displayable media for a shared list. populateItem
 * reads a row's type column and builds an image, video, near-duplicate or event item from it.
 * Media passed to addMediaItem first goes into a pending list. It reaches the list returned by
 * getMedia only when updateMediaSynchronously swaps the pending list out.
 */
package com.telvetra.personalphotos.ui.adapters.populator;

import android.database.Cursor;

import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.VideoDAO;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.ui.adapters.model.EventItem;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.model.ImageItem;
import com.telvetra.personalphotos.ui.adapters.model.NearDuplicateItem;
import com.telvetra.personalphotos.ui.adapters.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractMediaPopulator {

	/**
	 * Copy-on-write, so readers of getMedia can iterate while a batch is being appended.
	 */
	protected final List<DisplayableMedia> mMediaList = new CopyOnWriteArrayList<DisplayableMedia>();
    /**
     * Volatile because updateMediaSynchronously replaces the whole list, and addMediaItem writes
     * to whichever list is current.
     */
    protected volatile List<DisplayableMedia> mMediaToAddList = new ArrayList<DisplayableMedia>();

	protected int mOffset = 0;
	
	/**
	 * The column indexes start at -1, meaning not yet looked up, and are then reused for later
	 * rows.
	 */
	int idxType = -1;
	
	int idxExternalId = -1;
	
    int idxConf = -1;

    private void populateStandardColumnIndexes(Cursor cursor) {
        idxType = cursor.getColumnIndex("type");
        idxExternalId = cursor.getColumnIndex("external_id");
    }
	
	public void addMediaItem(DisplayableMedia mediaItem) {
        this.mMediaToAddList.add(mediaItem);
    }
	
	public List<DisplayableMedia> getMedia() {
		return mMediaList;
	}

	public GridObject populateItem(Cursor cursor) {
		Picture picture;
		Event event;
		GridObject item = null;
		MediaItemType type = MediaItemType.IMAGE;
		// The lookup runs only while both indexes are still -1; if the cursor has neither column,
		// it is repeated on each call.
		if (idxType == -1 &&
				idxExternalId == -1) {			
			populateStandardColumnIndexes(cursor);
		}		
		// Without a type column every row is read as an image. The stored integer is used as a
		// MediaItemType ordinal, so the enum's order must match the stored values.
		if (idxType != -1) {
			type = MediaItemType.values()[cursor.getInt(idxType)];
		}
		switch (type) {
		case IMAGE:
			picture = PicDAO.getPicture(cursor, false);			
			item =  new ImageItem(picture);
			break;
		case VIDEO:			
			item = new VideoItem(VideoDAO.getVideo(cursor, false));
			break;			
		case NEAR_DUPLICATE:
			picture = PicDAO.getPicture(cursor, false);			
			// Near-duplicate and event rows take their id from the external_id column.
			NearDuplicate nearDuplicate = new NearDuplicate(picture, cursor.getLong(idxExternalId));
			item =  new NearDuplicateItem(nearDuplicate);
			break;
		case EVENT:
			picture = PicDAO.getPicture(cursor, false);
			long eventId = cursor.getLong(idxExternalId);
			// The event name is fetched by id through the events DAO for every event row.
			event = new Event(picture, eventId, DataManager.getEventsDAO(null).getEventNameById(null, eventId));
			item = new EventItem(event);
			break;
		default:
			break;
		}
		return item;
	}

	/**
	 * Moves all items added since the last call into the media list at once.
	 * If nothing was added, the media list is left unchanged.
	 */
	public void updateMediaSynchronously() {
		// A fresh list is swapped in before copying, so items added during addAll go to the new
		// list and are moved by the next call.
		List<DisplayableMedia> addedMediaItems = mMediaToAddList;
        mMediaToAddList = new ArrayList<DisplayableMedia>();
        this.mMediaList.addAll(addedMediaItems);
	}
}
