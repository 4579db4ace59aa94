/*
 * Turns batches of tags read from a cursor into a repeating layout of three-tag groups and single
 * landscape-tag groups. populateItems pulls tags through an internal tag populator, drops tags
 * already cached (recording cover changes instead), and hands the new ones to
 * generateAdapterGroupsFromData. The generator picks the next group type from the last two groups,
 * kept in a two-slot capped list, alternating one landscape group with one or two three-tag
 * groups, and carries unplaced tags into the next batch. Cover changes and rebuilt earlier groups
 * are queued for the caller, who drains them through the getAndClear methods.
 */
package com.telvetra.personalphotos.ui.adapters.groups;

import android.database.Cursor;
import android.text.TextUtils;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.adapters.groups.items.AdapterGroupItem;
import com.telvetra.personalphotos.ui.adapters.groups.items.GroupItemFactory;
import com.telvetra.personalphotos.ui.adapters.groups.items.MyStuffThreeItemGroup;
import com.telvetra.personalphotos.ui.adapters.populator.Populator;
import com.telvetra.personalphotos.ui.adapters.populator.PopulatorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MyStuffTwoItemGroupPattern implements GroupPatternGenerator<MyStuffContainer>, Populator<AdapterGroupItem<MyStuffContainer>> {

	/**
	 * Bound for random repeat counts and the number of recent groups remembered in
	 * mAutoCappedList.
	 */
	private final int MAX_GROUP_REPEATS = 2;
	/**
	 * Tags not placed in a group during one call; prepended to the next call's data and discarded
	 * after the last batch.
	 */
	private List<MyStuffContainer> leftoverTags;
	
	private int mInternalBatchSize;
	private Populator<MyStuffContainer> mInternalPopulator;
	/**
	 * Holds the last two groups across calls: distance 0 is the newest, distance 1 the one before,
	 * both null until groups are made.
	 */
	private AutoCappedList<AdapterGroupItem<MyStuffContainer>> mAutoCappedList;
	
	/**
	 * Set by populateItems when the cursor has at most one batch left; makes the generator flush
	 * leftovers into a final padded group.
	 */
	private boolean isLastGroup = false;
	private boolean isFirstGroupForCursor = false;
	
	/**
	 * Every tag seen so far, by tag id; a tag arriving again is not regrouped, only checked for a
	 * changed cover.
	 */
	private ConcurrentHashMap<Integer, MyStuffContainer> cachedTags;
	/**
	 * Pending changes for the caller: updatedTags and updatedGroups are emptied by their getters,
	 * while changedItems only accumulates.
	 */
	private List<MyStuffContainer> updatedTags;
	private List<Integer> changedItems;
	private List<AdapterGroupItem<MyStuffContainer>> updatedGroups;
	
	/**
	 * Group type to build next and how many more of it; both persist between calls and seed the
	 * next call when no rule resets them.
	 */
	private int nextItemId = -1;
	private int repeatCount = 1;
	
	private boolean ignoreCoverUpdates = false;
	
	public MyStuffTwoItemGroupPattern(int internalBatchSize, String queryTitle, String queryAuto, int sourceId) {
		mInternalBatchSize = internalBatchSize;
		mInternalPopulator = PopulatorFactory.newDefaultTagPopulator(queryTitle, queryAuto, sourceId);
		
		if(mInternalPopulator == null) {
			throw new IllegalArgumentException("Must supply an internal populator");
		}
		
		mAutoCappedList = new AutoCappedList<AdapterGroupItem<MyStuffContainer>>(MAX_GROUP_REPEATS);
		
		leftoverTags = new ArrayList<MyStuffContainer>();
		
		cachedTags = new ConcurrentHashMap<Integer, MyStuffContainer>();
		updatedTags = new ArrayList<MyStuffContainer>();
		updatedGroups = new ArrayList<AdapterGroupItem<MyStuffContainer>>();
		
		// Any non-empty title or auto query turns off cover updates for cached tags;
		// setIgnoreCoverUpdates can change this later.
		ignoreCoverUpdates = !TextUtils.isEmpty(queryTitle) || !TextUtils.isEmpty(queryAuto) ? true : false;
	}
	
	/**
	 * Returns how many tags the new group took, or 0 if findItems reported no match; a matched
	 * group's tags are removed from tags so they are not reused, and the group becomes the newest
	 * in the capped list.
	 */
	private int populateAndAddGroupItem(List<AdapterGroupItem<MyStuffContainer>> groupList, int id, List<MyStuffContainer> tags) {
		int itemCount = 0;
		AdapterGroupItem<MyStuffContainer> item = GroupItemFactory.newTagGroupItemForId(id);
		if(item.findItems(tags)) {
			tags.removeAll(item.getAllItemsAsList());
			groupList.add(item);
			mAutoCappedList.add(item);
			itemCount = item.getCurrentItemCount();
		}
		return itemCount;
	}
	
	@Override
	public List<AdapterGroupItem<MyStuffContainer>> generateAdapterGroupsFromData(List<MyStuffContainer> data) {
		List<AdapterGroupItem<MyStuffContainer>> tempAdapterGroupList = new ArrayList<AdapterGroupItem<MyStuffContainer>>();
		
		// Read before earlier-group and leftover tags are prepended, so the loop stops after
		// consuming as many tags as this batch brought; e.g. 5 new tags plus 2 leftovers stop once
		// at least 5 are grouped.
		int dataSize = data.size();
		
		Random rand = new Random();
		
		/* If this is the first time we're being called, take a guess at what type we should fetch */
		if(mAutoCappedList.getItemFromBackWithDistance(0) == null) {
			// First call: the capped list is still all null, so start with three-tag groups
			// repeated 1 or 2 times, since nextInt(2) gives 0 or 1.
			nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY;
			repeatCount = rand.nextInt(MAX_GROUP_REPEATS) + 1;
		} else {
			/* Otherwise, check previous group */
			AdapterGroupItem<MyStuffContainer> previousGroup = mAutoCappedList.getItemFromBackWithDistance(0);
			
			switch(previousGroup.getItemViewType()) {
				case GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE:
					nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY;
					repeatCount = rand.nextInt(MAX_GROUP_REPEATS) + 1;
					break;
					
				case GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY:
					/* If the previous three-item group is incomplete, try to fill it with the new data */
					if(previousGroup.getCurrentItemCount() < previousGroup.getRequiredItemCount()) {
						Logger.d("MyStuffFlow", "Group generator found incomplete previous item");						
						// Null padding slots are dropped so only real tags go back into data, at
						// the front so findItems tries them first.
						List<MyStuffContainer> previousGroupItems = new ArrayList<MyStuffContainer>(previousGroup.getAllItemsAsList());
						Iterator<MyStuffContainer> itr = previousGroupItems.iterator();
						while(itr.hasNext()) {
							MyStuffContainer container = itr.next();
							if(container == null) {
								itr.remove();
							}
						}
						
						data.addAll(0, previousGroupItems);
						
						// The group is emptied and rebuilt from the combined list; if findItems
						// fails, it is force-filled from the front of data, padded with nulls.
						previousGroup.clear();
						
						if(previousGroup.findItems(data)) {
							Logger.d("MyStuffFlow", "Group generator fixed incomplete previous item");
						} else {
							Logger.d("MyStuffFlow", "Group generator failed to fix incomplete previous item");
							((MyStuffThreeItemGroup)previousGroup).forceFillItems(data);
						}
						
						// Whatever the rebuilt group now holds is taken out of data so those tags
						// are not placed twice.
						data.removeAll(previousGroup.getAllItemsAsList());
						
						// The caller learns of the rebuilt earlier group through
						// getAndClearPendingUpdatedGroups.
						updatedGroups.add(previousGroup);
					}
					
					// Two three-tag groups in a row force a landscape group next; otherwise
					// nextInt(2) picks one more three-tag group (1) or a landscape group (0). With
					// only one group so far, the choice stays as the last call left it.
					if(mAutoCappedList.getItemFromBackWithDistance(1) != null) {
						if (mAutoCappedList.getItemFromBackWithDistance(1).getItemViewType() == GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY) {
							nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE;
							repeatCount = 1;
						} else {
							int randomCount = rand.nextInt(MAX_GROUP_REPEATS);
							if(randomCount > 0) {
								nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY;
								repeatCount = randomCount;
							} else {
								nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE;
								repeatCount = 1;
							}
						}
					}
					break;
					
				// Any other type leaves nextItemId and repeatCount as the previous call left them.
				default:		
					break;
			}
		}
		
		/* If there are any tags left over, add them to the front of the list */
		if(leftoverTags.size() > 0) {
			// Unplaced tags from earlier calls go first so they are grouped before the new ones.
			data.addAll(0, leftoverTags);
			leftoverTags.clear();
		}
		
		int retryCount = 0;
		
		// Each group built lowers dataSize by the tags it took and uses up one repeat; a failed
		// attempt counts toward retryCount instead.
		while(dataSize > 0) {
			if(repeatCount > 0) {
				int count = populateAndAddGroupItem(tempAdapterGroupList, nextItemId, data);
				if(count > 0) {
					dataSize -= count;
					repeatCount--;
					retryCount = 0;
				} else {
					retryCount++;
					// Two failures in a row end the loop; the remaining tags wait in leftoverTags.
					if(retryCount == 2) {
						break;
					} else {
						/* Couldn't populate group, lets try the other layout */
						AdapterGroupItem<MyStuffContainer> previousItem = mAutoCappedList.getItemFromBackWithDistance(0);
						// A failed three-tag try that follows nothing or another three-tag group
						// switches to one landscape group; any other failure switches to three-tag
						// groups with an effectively unlimited repeat, ending only on failure or
						// when dataSize runs out.
						if(nextItemId == GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY && (previousItem == null || previousItem.getItemViewType() == GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY)) {
							nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE;
							repeatCount = 1;
						} else {
							nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY;
							repeatCount = Integer.MAX_VALUE;
						}
					}
				}
			} else {
				// Repeats used up: one landscape group follows three-tag groups, and one or two
				// three-tag groups follow a landscape group.
				if(nextItemId == GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY) {
					nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE;
					repeatCount = 1;
				} else {
					nextItemId = GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY;
					repeatCount = rand.nextInt(MAX_GROUP_REPEATS) + 1;
				}
			}
		}
		
		// Everything still in data, including tags passed over by the groups made, is kept for the
		// next call.
		leftoverTags.addAll(data);
		
		// On the last batch, leftovers go into one three-tag group force-filled from their front;
		// e.g. two leftovers give slots tag, tag, null and a count of 2.
		if(leftoverTags.size() > 0 && isLastGroup) {
			Logger.d("MyStuffFlow", "leftoverTags: " + leftoverTags.size());
			AdapterGroupItem<MyStuffContainer> item = GroupItemFactory.newTagGroupItemForId(GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY);
			((MyStuffThreeItemGroup)item).forceFillItems(leftoverTags);
			
			tempAdapterGroupList.add(item);
			mAutoCappedList.add(item);
			leftoverTags.clear();
			data.clear();
		}
		
		// Nothing is carried past the last batch.
		if(isLastGroup) {
			leftoverTags.clear();
		}
		
		return tempAdapterGroupList;		
	}

	/**
	 * Returns a copy of the tags whose cover changed since the last drain, then empties the queue.
	 */
	public List<MyStuffContainer> getAndClearPendingUpdateTags() {
		List<MyStuffContainer> pendingList = new ArrayList<MyStuffContainer>(updatedTags);
		updatedTags.clear();
		return pendingList;
	}
	
	/**
	 * Same copy-then-clear pattern for earlier groups that were rebuilt with new tags.
	 */
	public List<AdapterGroupItem<MyStuffContainer>> getAndClearPendingUpdatedGroups() {
		List<AdapterGroupItem<MyStuffContainer>> pendingList = new ArrayList<AdapterGroupItem<MyStuffContainer>>(updatedGroups);
		updatedGroups.clear();
		return pendingList;
	}
	
	/**
	 * Null until the first populateItems call; holds every tag id whose cover was updated, and
	 * this class never clears it.
	 */
	@Override
	public List<Integer> getChangedItemsIds() {
		return changedItems;
	}

	/**
	 * Reports the internal tag populator's count, not a count of groups built here.
	 */
	@Override
	public int getTotalItemCount() {
		return mInternalPopulator.getTotalItemCount();
	}

	/**
	 * The internal populator reads mInternalBatchSize tags; requestedBatchSize only decides
	 * whether this is the last batch.
	 */
	@Override
	public List<AdapterGroupItem<MyStuffContainer>> populateItems(Cursor cursor, int requestedBatchSize) {
		Logger.d("MyStuffFlow", "populating groups, " + "cursor start pos: " + cursor.getPosition() + " requestedBatchSize: " + requestedBatchSize + " cursor count: " + cursor.getCount());
		
		/* Mark this as the last group when the cursor has at most one batch left */
		if(cursor.getCount() - 1 - cursor.getPosition() <= requestedBatchSize) {
			Logger.d("MyStuffFlow", "setting is last group to true");
			// E.g. 100 rows at position 80 leave 19 after the current row; with a batch of 20 this
			// is the last batch.
			isLastGroup = true;
		} else {
			Logger.d("MyStuffFlow", "setting is last group to false");
			isLastGroup = false;
		}
		
		/* Let this generator know if it is going to be populating adapter item 0 */
		if(cursor.getPosition() == 0) {
			isFirstGroupForCursor = true;
		} else {
			isFirstGroupForCursor = false;
		}
		
		// Created lazily, so getChangedItemsIds returns null before any population.
		if(changedItems == null) {
			changedItems = new ArrayList<Integer>();
		}
		
		/* Pull tags from internal tag populator */
		List<MyStuffContainer> moreTags = mInternalPopulator.populateItems(cursor, mInternalBatchSize);

		Logger.d("MyStuffFlow", "received tags from tag populator: " + moreTags.size());
		/* Iterate through returned tags and update them if needed */
		Iterator<MyStuffContainer> itr = moreTags.iterator();
		while(itr.hasNext()) {
			MyStuffContainer newTag = itr.next();
			
			/* If we already have a copy in memory */
			if(cachedTags.containsKey(newTag.getTagId())) {
				MyStuffContainer oldTag = cachedTags.get(newTag.getTagId());
				if(oldTag != null) {
					// Covers are compared by hash, ignoring case; a changed cover is copied onto
					// the cached object, the one earlier groups hold, unless the old cover is
					// landscape and the new one is not, or cover updates are ignored.
					if(!oldTag.getCover().getHash().equalsIgnoreCase(newTag.getCover().getHash())) {
						/* Only update if a landscape cover is not replaced by a non-landscape one */
						if(!(oldTag.getCoverOrientation() == Tag.CoverOrientation.LANDSCAPE && newTag.getCoverOrientation() != Tag.CoverOrientation.LANDSCAPE)) {
							if(!ignoreCoverUpdates) {
								oldTag.setCover(newTag.getCover());
								updatedTags.add(oldTag);
								changedItems.add(oldTag.getTagId());
							}
						}
					}
				}
				// A tag already seen never reaches the generator again, changed or not.
				itr.remove();
			} else {
				// First sighting: cached and left in the batch to be grouped.
				cachedTags.put(newTag.getTagId(), newTag);
			}
		}
		/* Send remaining fetched tags to group generator */
		Logger.d("MyStuffFlow", "sending tags to group generator: " + moreTags.size());
		return generateAdapterGroupsFromData(moreTags);
	}
	
	/**
	 * Overrides the choice made in the constructor from the query strings.
	 */
	public void setIgnoreCoverUpdates(boolean ignoreUpdate) {
		ignoreCoverUpdates = ignoreUpdate;
	}

}
