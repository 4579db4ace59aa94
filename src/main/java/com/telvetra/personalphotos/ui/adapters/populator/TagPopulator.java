/*
 * Reads tag and person rows from a cursor into MyStuffContainer items, one batch at a time. A tag
 * row is kept only when its photo count reaches a threshold. When a source or type filter is set,
 * that count comes from a filtered DAO query, the threshold drops to 1 and the cover becomes a
 * random filtered picture. Person rows are kept as they are, or with filters set only when the
 * person-photo DAO accepts them.
 */
package com.telvetra.personalphotos.ui.adapters.populator;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TagPopulator implements Populator<MyStuffContainer> {

	/**
	 * Starts at -1 and changes only in clearState, which sets it to 0.
	 */
	private volatile int totalItemCount = -1;

	/**
	 * idxTagId doubles as the flag for initIndexes: -1 means the cursor's column indexes have not
	 * been read yet.
	 */
	int idxTagId = -1,
			idxCoverHash, idxMeta, idxCatId, idxLabel, idxCoverUri, idxTotal,
			idxViewType, idxHorizontalCover;

	private List<Tag> allTags = new ArrayList<Tag>();

	private boolean isUserFilters;

	private int mThreshold;

	private String mFilterTypes;

	private String mFilterSources;

	public TagPopulator(String filterSources, String filterTypes, int threshold) {
		this.mFilterSources = filterSources;
		this.mFilterTypes = filterTypes;
		if ((!TextUtils.isEmpty(filterSources))
				|| (!TextUtils.isEmpty(filterTypes))) {
			isUserFilters = true;
		}
		// With any filter set, one matching photo is enough. For example, threshold 5 with both
		// filters empty stays 5, but with a type filter set it becomes 1.
		mThreshold = isUserFilters ? 1 : threshold;
	}

	/**
	 * returns a random representative of a tag, or null if the original cover
	 * is among the candidates or there are no candidates
	 */
	private Picture getRandomLowFAFilteredCover(Tag tag, String sourceFilter,
			String typeFilter) {
		List<Picture> tagRep = DataManager.getPicDAO(null)
				.getPicturesByTagIDAndConf(
						tag.getTagId(),
						1,
						TagContract.ORDER_BY.SCORE, sourceFilter, typeFilter);
		Random r = new Random();
		// A null result makes updateCoverToFiltered keep the tag's current cover. nextInt picks an
		// index from 0 to size-1.
		if (tagRep.contains(tag.getCover()) || tagRep.size() <= 0) {
			return null;
		} else {
			return tagRep.get(r.nextInt(tagRep.size()));
		}
	}

	private void initIndexes(Cursor c) {
		idxCoverHash = c.getColumnIndex("chash");
		idxLabel = c.getColumnIndex("label");
		idxTagId = c.getColumnIndex("tid");
		idxCoverUri = c.getColumnIndex("uri");
		idxTotal = c.getColumnIndex("total");
		idxMeta = c.getColumnIndex("meta1");
		idxCatId = c.getColumnIndex("cid");
		idxViewType = c.getColumnIndex("view_type");
		idxHorizontalCover = c
				.getColumnIndex("horizontal_cover");
	}

	private Tag readTag(Cursor c) {

		String meta1 = c.getString(idxMeta);
		int catId = c.getInt(idxCatId);
		int tagId = c.getInt(idxTagId);
		int photoCount = c.getInt(idxTotal);
		String tagLabel = c.getString(idxLabel);
		// The view type, like the cover orientation below, is stored as an enum ordinal.
		Tag.ViewType viewType = Tag.ViewType
				.values()[c.getInt(idxViewType)];
		// When filtering, the row's total is replaced by the filtered count, and the threshold
		// check below uses that count.
		if (isUserFilters) {
			photoCount = DataManager.getTaggedPicsDAO(null)
					.getLowFAImageCountForTagID(tagId, mFilterSources,
							mFilterTypes);

			Log.d("tagcount", String.valueOf(photoCount));
		}
		Tag tag = null;
		// For example, with threshold 3 a tag whose count is 2 yields null and is left out of the
		// batch.
		if (photoCount >= mThreshold) {
			tag = new Tag(tagId);
			tag.setTotalItems(photoCount);
			tag.setViewType(viewType);
			tag.setLabel(tagLabel);
			tag.setCategoryId(catId);
			tag.setMeta1(meta1);
			tag.setTagId(tagId);
			if (isUserFilters) {
				updateCoverToFiltered(tag);
				tag.setCoverOrientation(Tag.CoverOrientation.UNSPECIFIED);
			} else {
				// An unfiltered tag builds its cover from the row's uri and hash columns without
				// querying for pictures.
				Picture cover = new Picture();
				cover.setDisplayableUri(c.getString(idxCoverUri));
				cover.setHash(c.getString(idxCoverHash));
				tag.setCover(cover);
				tag.setCoverOrientation(Tag.CoverOrientation.values()[c
						.getInt(idxHorizontalCover)]);
			}
		}
		return tag;
	}

	private void updateCoverToFiltered(Tag tag) {
		Picture randomCover = getRandomLowFAFilteredCover(tag, mFilterSources,
				mFilterTypes);
		if (randomCover != null) {
			tag.setCover(randomCover);
		}
	}

	public void clearState() {
		allTags.clear();
		totalItemCount = 0;
	}

	@Override
	public List<Integer> getChangedItemsIds() {
		return null;
	}

	@Override
	public int getTotalItemCount() {
		return totalItemCount;
	}

	@Override
	public List<MyStuffContainer> populateItems(Cursor c, int processSize) {
		List<MyStuffContainer> tags = new ArrayList<MyStuffContainer>();
		if (idxTagId == -1) {
			initIndexes(c);
		}
		// The counter counts rows read, not items returned, so a batch can hold fewer than
		// processSize items when rows are dropped.
		for (int counter = 0; counter < processSize && !c.isAfterLast(); counter++) {
			// category 3 rows describe people rather than tags
			if (c.getInt(c.getColumnIndex("cid")) == CategoryID.FACES) {
				Person personTag = new Person.Builder(c).build();
				// With filters, a person is added only if suitsCriteria accepts it for the source
				// filter; the type filter is not passed for people.
				if (isUserFilters
						&& (DataManager.getPersonPhotoDAO(null)
								.suitsCriteria(personTag.getPersonId(),
										mFilterSources))) {
					MyStuffContainer container = new MyStuffContainer();
					container.setPerson(personTag);
					tags.add(container);
				} else if (!isUserFilters) {
					MyStuffContainer container = new MyStuffContainer();
					container.setPerson(personTag);
					tags.add(container);
				}

			} else {
				Tag tag = readTag(c);
				if (tag != null) {
					MyStuffContainer container = new MyStuffContainer();
					container.setTag(tag);
					tags.add(container);
				}
			}
			// The cursor moves on for every row, kept or dropped, so the caller's loop can detect
			// the end through isAfterLast.
			c.moveToNext();
		}
		return tags;
	}

}
