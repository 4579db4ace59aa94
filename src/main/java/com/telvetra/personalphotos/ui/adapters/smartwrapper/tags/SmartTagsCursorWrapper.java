/*
 * Turns a tag cursor into the grid list that an adapter reads: an optional section header followed
 * by tags, filled in stages. The cursor constructor reads the first BATCH_COUNT rows at once in
 * init, then DefaultPopulator reads the rest on a background job and posts batches to the main
 * thread through mHandler, where they are appended to mData and mTags and the listener is told.
 * updateDataWithCache hands over a new cursor; if a fetch is still running it waits as the pending
 * cursor until checkForPendingUpdates starts CachePopulator on it. CachePopulator adds only tag
 * ids missing from cachedTags and refreshes covers that changed.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper.tags;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.model.Section;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartTagsCursorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class SmartTagsCursorWrapper {

	/**
	 * Maps tag id to its wrapped entry; the first entry for an id is kept, and later cursors are
	 * compared against it. It is created only in init, so only the cursor constructor sets it up.
	 */
	private ConcurrentHashMap<Integer, WrappedTag> cachedTags;
	/**
	 * Number of rows read synchronously in init, and the batch size the background jobs post with.
	 */
	public static final int BATCH_COUNT = 9;

	/**
	 * Cursor received by updateDataWithCache while a fetch was running; checkForPendingUpdates
	 * swaps it into mCursor when that fetch ends.
	 */
	private Cursor mPendingCursor;
	Handler mHandler;
	CachePopulator mCachePopulator;
	DefaultPopulator mDefaultPopulator;
	Cursor mCursor;
	PicDAO picDAO;
	List<GridObject> mData;
	List<Tag> mTags;
	SmartTagsCursorListener mListener;
	Context mContext;
	String title;
	boolean displayTitle;

	String filterSources;
	String filterTypes;
	boolean userFilters;
	int threshold;

	/**
	 * Counts header rows placed before the tags; it is 1 when a title section is shown.
	 */
	int offset = 0;
	/**
	 * Starts at the cursor's row count and drops by one for each row skipped, or already cached in
	 * the cache pass, so it estimates the final tag count before all rows are read.
	 */
	private int futureCount = 0;
	private boolean isPendingUpdate;
	/**
	 * Volatile because background jobs and the main thread both read and write it.
	 */
	private volatile boolean isCurrentFetchComplete;

	int idxCoverHash;
	int idxTagId;
	int idxLabel;
	int idxCoverUri;
	int idxTotal;
	int idxMeta;
	int idxCatId;
	/**
	 * -1 means the column indexes are not resolved yet; initIndexes checks only this field.
	 */
	int idxViewType = -1;
	int idxHorizontalCover;

	public SmartTagsCursorWrapper(Context context, Cursor cursor, SmartTagsCursorListener listener,
			String title, boolean displayTitle, String filterSources, String filterTypes, int threshold) {
		this(context, listener, title, displayTitle, filterSources, filterTypes, threshold);
		mCursor = cursor;
		init();
	}

	/**
	 * With any user filter the threshold is forced to 1, so any tag with a matching picture is
	 * kept; e.g. threshold 5 with filterSources "x" becomes 1. Both filter strings must be
	 * non-null, since isEmpty is called on them.
	 */
	protected SmartTagsCursorWrapper(Context context, SmartTagsCursorListener listener, String title,
			boolean displayTitle, String filterSources, String filterTypes, int threshold) {
		mListener = listener;
		this.title = title;
		this.filterSources = filterSources;
		this.filterTypes = filterTypes;
		mHandler = new Handler(Looper.getMainLooper());
		picDAO = DataManager.getPicDAO(null);
		this.userFilters = (!filterSources.isEmpty() || !filterTypes.isEmpty());
		this.threshold = this.userFilters ? 1 : threshold;
		this.displayTitle = displayTitle;
		mData = new CopyOnWriteArrayList<>();
		mTags = new ArrayList<>();
	}

	/**
	 * Builds the list straight from the given tags: the section header is always added, and no
	 * cursor or background job is used.
	 */
	public SmartTagsCursorWrapper(Context context, List<Tag> tags, SmartTagsCursorListener listener,
			String title, boolean displayTitle, String filterSources, String filterTypes, int threshold) {
		this(context, listener, title, displayTitle, filterSources, filterTypes, threshold);
		mData = new CopyOnWriteArrayList<>();
		mTags = new ArrayList<>(tags);
		mData.add(new Section(this.title));
		for (Tag t : mTags) {
			mData.add(new WrappedTag(t));
		}
	}

	/**
	 * Runs on the main thread; it reports the appended range as start and count before clearing
	 * the passed lists. E.g. with 10 items and a batch of 9, the listener gets (10, 9).
	 */
	private void addTmpDataAndRefresh(List<GridObject> mDataToAdd, List<Tag> mTagsToAdd) {
		int inc = mDataToAdd.size();
		int pos = mData.size();
		mData.addAll(mDataToAdd);
		mListener.onDataCountChanged(pos, inc);
		mDataToAdd.clear();
		mTags.addAll(mTagsToAdd);
		mTagsToAdd.clear();
	}

	/**
	 * Called when a fetch ends. An open pending cursor replaces the current one and starts a cache
	 * pass; otherwise the listener is told population is complete.
	 */
	private void checkForPendingUpdates() {
		if (isPendingUpdate && mPendingCursor != null && !mPendingCursor.isClosed()) {
			isPendingUpdate = false;
			if (!mCursor.isClosed()){
				mCursor.close();
			}
			mCursor = mPendingCursor;
			mPendingCursor = null;
			submitCachePopulator();
		} else {
			mListener.onDataPopulationComplete();
		}
	}

	/**
	 * Returns a random confidence-1 picture of the tag matching the filters, or null when none
	 * match or the list already contains the current cover.
	 */
	private Picture getRandomLowFAFilteredCover(Tag wrappedTag, String sources,
			String types) {
		List<Picture> lowFAPictures = DataManager.getPicDAO(null).getPicturesByTagIDAndConf(
				wrappedTag.getTagId(), 1, TagContract.ORDER_BY.SCORE, sources, types);
		Random rand = new Random();
		return (!lowFAPictures.contains(wrappedTag.getCover()) && lowFAPictures.size() > 0) ? lowFAPictures
				.get(rand.nextInt(lowFAPictures.size())) : null;
	}

	/**
	 * Reads at most BATCH_COUNT rows here; e.g. 20 rows gives 9 now and 11 for DefaultPopulator,
	 * which resumes from the cursor position this loop leaves.
	 */
	private void init() {
		int goTo = 0;
		List<GridObject> dataToAdd = new ArrayList<>();
		List<Tag> tagsToAdd = new ArrayList<>();

		if (mCursor.isClosed()) {
			Logger.e("SmartTagsCursorWrapperFlow", "cursor is closed on init!");
			// Marking the fetch complete lets updateDataWithCache swap in a new cursor at once
			// instead of queueing it.
			isCurrentFetchComplete = true;
		} else {

			if (displayTitle) {
				dataToAdd.add(new Section(this.title));
				offset++;
			}

			mCursor.moveToFirst();
			futureCount = mCursor.getCount();
			int count = mCursor.getCount();
			cachedTags = new ConcurrentHashMap<>(count);
			goTo = (count <= BATCH_COUNT ? count : BATCH_COUNT);
			for (int i = 0; i < goTo; i++) {
				Tag t = readTag();
				if (t != null) {
					WrappedTag tag = new WrappedTag(t);
					if (userFilters) {
						updateCoverToFiltered(tag);
					}
					dataToAdd.add(tag);
					tagsToAdd.add(t);
					if (cachedTags.get(tag.getTag().getTagId()) == null) {
						cachedTags.put(tag.getTag().getTagId(), tag);
					}
				} else {
					futureCount--;
				}
				mCursor.moveToNext();
			}

			// add the batch to the models collection
			mData.addAll(dataToAdd);
			dataToAdd.clear();
			mTags.addAll(tagsToAdd);
			tagsToAdd.clear();

			// read the remaining tags in the background
			mDefaultPopulator = new DefaultPopulator();
			// The job shares mCursor and continues from its current row rather than starting over.
			MyJobManager.getInstance().sendOnDeviceJob(mContext, mDefaultPopulator, true);

		}
	}

	/**
	 * Resolved once per wrapper, so a later cursor passed to updateDataWithCache must have the
	 * same column layout.
	 */
	private void initIndexes() {
		if (idxViewType == -1) {
			idxCoverHash = mCursor.getColumnIndex("chash");
			idxLabel = mCursor.getColumnIndex("label");
			idxTagId = mCursor.getColumnIndex("tid");
			idxCoverUri = mCursor.getColumnIndex("uri");
			idxTotal = mCursor.getColumnIndex("total");
			idxMeta = mCursor.getColumnIndex("meta1");
			idxCatId = mCursor.getColumnIndex("cid");
			idxViewType = mCursor.getColumnIndex("view_type");
			idxHorizontalCover = mCursor.getColumnIndex("horizontal_cover");
		}
	}

	/**
	 * Reads the current row and returns null when the tag's total, or its filtered count under
	 * user filters, is below threshold. The view_type and horizontal_cover ints are used as enum
	 * ordinals and must be in range.
	 */
	private Tag readTag() {
		Tag tag = null;
		// resolve the column indexes only once
		initIndexes();

		String metaName = mCursor.getString(idxMeta);

		int catId = mCursor.getInt(idxCatId);
		int tagId = mCursor.getInt(idxTagId);
		int totalCount = mCursor.getInt(idxTotal);
		String labelName = mCursor.getString(idxLabel);
		Tag.ViewType viewType = Tag.ViewType.values()[mCursor.getInt(idxViewType)];

		// holds the tag's total items in the correct user-filter context
		int tempTotal = totalCount;

		// when the user sets filters, fetch the count of tagged images
		// matching those filters
		if (userFilters) {
			tempTotal = DataManager.getTaggedPicsDAO(null).getLowFAImageCountForTagID(tagId, filterSources,
					filterTypes);
		}

		if (tempTotal < threshold) {
			// tag isn't dense enough, go on.
		} else {
			tag = new Tag(tagId);
			tag.setTotalItems(tempTotal);
			tag.setViewType(viewType);
			tag.setLabel(labelName);
			tag.setCategoryId(catId);
			tag.setMeta1(metaName);
			tag.setTagId(tagId);

			Picture cover = new Picture();
			cover.setDisplayableUri(mCursor.getString(idxCoverUri));
			cover.setHash(mCursor.getString(idxCoverHash));
			tag.setCover(cover);
			tag.setCoverOrientation(Tag.CoverOrientation.values()[mCursor.getInt(idxHorizontalCover)]);
		}

		return tag;
	}

	/**
	 * Clearing the flag first makes calls to updateDataWithCache during this pass queue their
	 * cursor as pending.
	 */
	private void submitCachePopulator() {
		// fire up a background job to re-read the tags from the new cursor.
		isCurrentFetchComplete = false;
		futureCount = mCursor.getCount();
		mCursor.moveToFirst();
		mCachePopulator = new CachePopulator();
		MyJobManager.getInstance().sendOnDeviceJob(mContext, mCachePopulator, true);
	}

	/**
	 * Only WrappedTag items are touched, and the cover is replaced only when a filtered cover is
	 * found.
	 */
	private void updateCoverToFiltered(GridObject wrappedTag) {
		if (wrappedTag instanceof WrappedTag) {
			WrappedTag t = (WrappedTag) wrappedTag;
			Picture myCover = getRandomLowFAFilteredCover(((WrappedTag) wrappedTag).getTag(), filterSources,
					filterTypes);
			if (myCover != null) {
				t.getTag().setCover(myCover);
			}
		}
	}

	/**
	 * Posted on EventBus after each batch is appended to the list.
	 */
	public class SmartTagsCursorItemCountChange {

	}

	/**
	 * Reads the rest of the initial cursor after init's first batch.
	 */
	private class DefaultPopulator extends LocalJob {

		public DefaultPopulator() {
			super(new Params(Priority.HIGH.ordinal()).addTags("TagsPopulator", "MAIN"), RetryPolicies.NEVER);
		}

		@Override
		public void onRun() throws Throwable {
			List<GridObject> dataToAdd = new ArrayList<>();
			List<Tag> tagsToAdd = new ArrayList<>();
			int counter = 0;
			while (!mCursor.isAfterLast()) {
				Tag t = readTag();
				if (t != null) {
					WrappedTag tag = new WrappedTag(t);
					if (userFilters) {
						updateCoverToFiltered(tag);
					}
					dataToAdd.add(tag);
					tagsToAdd.add(t);
					if (cachedTags.get(tag.getTag().getTagId()) == null) {
						cachedTags.put(tag.getTag().getTagId(), tag);
					}
				} else {
					futureCount--;
				}
				mCursor.moveToNext();
				counter++;
				// Every BATCH_COUNT rows read, skipped rows included, the pending lists are copied
				// and posted; the copies are needed because the local lists are cleared and reused
				// before the runnable runs.
				if (counter % BATCH_COUNT == 0) {
					final int pos = mData.size();
					final List<GridObject> batchData = new ArrayList<>(dataToAdd);
					final List<Tag> batchTags = new ArrayList<>(tagsToAdd);
					dataToAdd.clear();
					tagsToAdd.clear();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							addTmpDataAndRefresh(batchData, batchTags);
							EventBus.getDefault().post(new SmartTagsCursorItemCountChange());
						}
					});
					counter = 0;
				}
			}
			// After the last row the cursor is closed; the final partial batch is posted with the
			// lists themselves, since nothing writes to them afterwards.
			mCursor.close();

			if (dataToAdd.size() > 0) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						addTmpDataAndRefresh(dataToAdd, tagsToAdd);
						EventBus.getDefault().post(new SmartTagsCursorItemCountChange());
					}
				});
			}

			// Runs on the job thread, not through mHandler.
			isCurrentFetchComplete = true;
			checkForPendingUpdates();

		}

	}

	/**
	 * Reads a replacement cursor: new tag ids are appended, and a cached tag whose cover hash
	 * differs gets the new cover and has its mData position recorded for onDataChanged.
	 */
	private class CachePopulator extends LocalJob {

		public CachePopulator() {
			super(new Params(Priority.HIGH.ordinal()).addTags("TagsPopulator", "CACHE"), RetryPolicies.NEVER);
		}

		@Override
		public void onRun() throws Throwable {
			try {
				int counter = 0;
				List<GridObject> dataToAdd = new ArrayList<>();
				List<Tag> tagsToAdd = new ArrayList<>();
				List<Integer> updateThesePositions = new ArrayList<>();
				while (!mCursor.isClosed() && !mCursor.isAfterLast()) {
					Tag tr = readTag();
					if (tr != null) {
						WrappedTag catTag = new WrappedTag(tr);
						WrappedTag possibleCachedTag = cachedTags.get(catTag.getTag().getTagId());
						if (possibleCachedTag == null) {
							if (userFilters) {
								updateCoverToFiltered(catTag);
							}
							cachedTags.put(catTag.getTag().getTagId(), catTag);
							dataToAdd.add(catTag);
							tagsToAdd.add(tr);
							counter++;
						} else {
							if (!possibleCachedTag.getTag().getCover().getHash()
									.equals(catTag.getTag().getCover().getHash())) {
								possibleCachedTag.getTag().setCover(catTag.getTag().getCover());
								// Linear scan for the first TAG item with this id; the cast relies
								// on TAG items being WrappedTag.
								for (int j = 0; j < mData.size(); j++) {
									GridObject gObject = mData.get(j);
									if (gObject.getType() == GridObject.Type.TAG) {
										if (((WrappedTag) gObject).getTag().getTagId() == possibleCachedTag
												.getTag().getTagId()) {
											updateThesePositions.add(j);
											break;
										}
									}
								}

							}
							futureCount--;
						}
					} else {
						futureCount--;
					}

					if (!mCursor.isClosed()) {
						mCursor.moveToNext();
					}

					// counter counts only new tags, so a row adding nothing leaves it at 0 and 0 %
					// 9 == 0 posts a batch that may be empty but carries changed-cover positions.
					if (counter % BATCH_COUNT == 0) {
						final int pos = mData.size();
						final List<GridObject> batchData = new ArrayList<>(dataToAdd);
						final List<Tag> batchTags = new ArrayList<>(tagsToAdd);
						final List<Integer> batchPositions = new ArrayList<>(updateThesePositions);
						dataToAdd.clear();
						tagsToAdd.clear();
						updateThesePositions.clear();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								addTmpDataAndRefresh(batchData, batchTags);
								mListener.onDataChanged(batchPositions);
								batchPositions.clear();
								EventBus.getDefault().post(new SmartTagsCursorItemCountChange());
							}
						});
						counter = 0;
					}
				}
				mCursor.close();

				if (dataToAdd.size() > 0) {
					final int pos = mData.size();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							addTmpDataAndRefresh(dataToAdd, tagsToAdd);
							mListener.onDataChanged(updateThesePositions);
							updateThesePositions.clear();
							EventBus.getDefault().post(new SmartTagsCursorItemCountChange());
						}
					});
				}

				// Posted after the batch runnables, so on the same main looper it runs after them.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mListener.onDataPopulationComplete();
						isCurrentFetchComplete = true;
						checkForPendingUpdates();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("CachePopulatorFlow", "error: " + e.getMessage());
				if (!mCursor.isClosed()) {
					mCursor.close();
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						isCurrentFetchComplete = true;
						checkForPendingUpdates();
					}
				});
			}
		}
	};

	/**
	 * Stops both background jobs and closes the current and pending cursors.
	 */
	public void close() {
		MyJobManager.getInstance().stopOnDeviceJob(mContext, mCachePopulator);
		MyJobManager.getInstance().stopOnDeviceJob(mContext, mDefaultPopulator);
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		if (mPendingCursor != null && !mPendingCursor.isClosed()) {
			mPendingCursor.close();
		}
	}

	public int getCount() {
		return mData.size();
	}

	public int getFutureCount() {
		return futureCount;
	}

	/**
	 * Returns null past the end instead of throwing.
	 */
	public GridObject getItemAt(int position) {
		return position < mData.size() ? mData.get(position) : null;
	}

	public List<Tag> getTags() {
		return mTags;
	}

	public int getTagsCount() {
		return mTags.size();
	}

	/**
	 * With no fetch running the new cursor is used at once; otherwise it replaces any earlier
	 * pending cursor, which is closed, so only the newest waits.
	 */
	public void updateDataWithCache(Cursor cursor) {
		if (isCurrentFetchComplete) {
			if (!mCursor.isClosed()){
				mCursor.close();
			}
			mCursor = cursor;
			submitCachePopulator();
		} else {
			if (mPendingCursor != null && !mPendingCursor.isClosed()) {
				mPendingCursor.close();
			}
			mPendingCursor = cursor;
			isPendingUpdate = true;
		}
	}

}
