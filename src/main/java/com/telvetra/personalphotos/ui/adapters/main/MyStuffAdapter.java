/*
 * Feeds grouped "my stuff" tiles (tags or people with a cover image) from a cursor into a
 * RecyclerView, using MyStuffTwoItemGroupPattern as the populator that turns cursor rows into
 * landscape or three-slot groups in batches. The base queued-cursor adapter drives population;
 * this class supplies the batch size, binds the two group layouts and reacts when a population
 * pass ends. At that point it asks the populator which groups and which tags changed, maps them to
 * adapter positions against a snapshot of mData, and posts notifyItemChanged for those positions
 * on the UI handler. Clicks on any tile go through one shared listener that reads the
 * MyStuffContainer stored as the view's tag and forwards it to TagCallback. setContext must be
 * called before view holders are created, since each holder keeps the Glide RequestManager it was
 * given at creation.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsee.Appsee;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.Cleanable;
import com.telvetra.personalphotos.ui.adapters.AbstractQueuedCursorAdapter;
import com.telvetra.personalphotos.ui.adapters.groups.MyStuffTwoItemGroupPattern;
import com.telvetra.personalphotos.ui.adapters.groups.items.AdapterGroupItem;
import com.telvetra.personalphotos.ui.adapters.groups.items.GroupItemFactory;
import com.telvetra.personalphotos.ui.adapters.groups.items.MyStuffLandscapeGroup;
import com.telvetra.personalphotos.ui.adapters.groups.items.MyStuffThreeItemGroup;
import com.telvetra.personalphotos.ui.adapters.populator.Populator;
import com.telvetra.personalphotos.ui.adapters.populator.PopulatorListener;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStuffAdapter extends AbstractQueuedCursorAdapter<RecyclerView.ViewHolder, AdapterGroupItem<MyStuffContainer>>
{
	/**
	 * Set when a population pass ends with the populator no longer running; false while more
	 * batches are still expected.
	 */
	private boolean isFinishedPopulating = false;

	private MyStuffTwoItemGroupPattern tagGroupItemPopulator;

	private TagCallback mCallback;
	private RequestManager mRequestManager;

	private LayoutInflater mInflater;

	private String mFilterSources;
	private String mFilterTypes;

	/**
	 * Volatile because it is set by callers and read inside a runnable posted to the UI handler
	 * after items are added.
	 */
	private volatile PopulatorListener mAdditionalListener;

	private View.OnClickListener onClickListener;

	public MyStuffAdapter(String filterSources, String filterTypes, int surroundingsRadius, final TagCallback callback)
	{
		mFilterSources = filterSources;
		mFilterTypes = filterTypes;
		// Must run after the two filter fields are assigned, because getBatchSize reads them to
		// choose between 100 and 15.
		tagGroupItemPopulator = new MyStuffTwoItemGroupPattern(getBatchSize(), filterSources, filterTypes, surroundingsRadius);

		mCallback = callback;

		onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The container was stored on the clicked view by bind, so every clickable tile
				// carries one; a tag takes precedence over a person, and a container with neither
				// does nothing.
				MyStuffContainer container = (MyStuffContainer) v.getTag();
				if (container.getTag() != null)
				{
					final Tag tag = container.getTag();

					Map<String, Object> map = new HashMap<>();
					map.put("name", tag.getLabel());
					// Records an analytics event with the tag label before notifying the callback,
					// so the event is logged even when no callback is set.
					Appsee.addEvent("Tag Clicked", map);
					if (mCallback != null)
					{
						mCallback.onTagClicked(tag);
					}
				}
				else if (container.getPerson() != null)
				{
					Person person = container.getPerson();

					HashMap<String, Object> map = new HashMap<>();
					Appsee.addEvent("Person Clicked");
					if (mCallback != null)
					{
						mCallback.onPersonClicked(person);
					}
				}
			}
		};
	}

	public MyStuffAdapter(String filterSources, String filterTypes, int surroundingsRadius, TagCallback callback, Cursor cursor)
	{
		this(filterSources, filterTypes, surroundingsRadius, callback);
		// A cursor that is null, closed or already past its last row is ignored and the adapter
		// starts empty.
		if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast())
		{
			changeCursor(cursor, true);
		}
	}

	@Override
	public int getBatchSize()
	{
		// An unfiltered view loads 100 rows per batch; if either sources or types filter is
		// non-empty, only 15 are loaded per batch.
		if (TextUtils.isEmpty(mFilterSources) && TextUtils.isEmpty(mFilterTypes))
		{
			return 100;
		}

		return 15;
	}

	public Tuple<String, String> getFilterInfo()
	{
		return new Tuple<>(mFilterSources, mFilterTypes);
	}

	@Override
	public int getItemViewType(int position)
	{
		// The view type comes from the group item itself, so it matches the group ids handled in
		// onCreateViewHolder and onBindViewHolder.
		return getItemAt(position).getItemViewType();
	}

	@Override
	public Populator<AdapterGroupItem<MyStuffContainer>> getPopulator()
	{
		return tagGroupItemPopulator;
	}

	public int getTagsCount()
	{
		// Counts individual containers seen by the populator, not the number of groups shown in
		// the list.
		return tagGroupItemPopulator.getTotalItemCount();
	}

	public boolean isFinishedPopulating()
	{
		return isFinishedPopulating;
	}

	@Override
	protected void itemsAddedDispatch(final List<AdapterGroupItem<MyStuffContainer>> newItems, List<Integer> positions)
	{
		super.itemsAddedDispatch(newItems, positions);
		// Posted at the front of the UI queue so the extra listener learns of the new groups
		// before other pending UI work; updated indices are always passed as null here.
		PhotosApplication.getUiHandler().postAtFrontOfQueue(new Runnable()
		{
			@Override
			public void run()
			{
				if (mAdditionalListener != null)
				{
					mAdditionalListener.onItemsPopulated(newItems, null);
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Positions queued for refresh are rebound without fade-in animation, so updating an
		// already visible tile does not flash it again.
		boolean isAnimate = !getPositionsToRefresh().contains(position);

		// View types other than the two group ids bind nothing.
		switch (getItemViewType(position))
		{
			case GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE:
			{
				((TagLandscapeViewHolder) holder).bind((MyStuffLandscapeGroup) getItemAt(position), isAnimate);
				break;
			}

			case GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY:
			{
				((ThreeTagViewHolder) holder).bind((MyStuffThreeItemGroup) getItemAt(position), isAnimate);
				break;
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

		// Stays null for an unknown view type, so only the two group ids may be produced by
		// getItemViewType.
		RecyclerView.ViewHolder holder = null;

		switch (viewType)
		{
			case GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE:
			{
				View view = inflater.inflate(R.layout.item_mystuff_landscape_tag, viewGroup, false);
				// mRequestManager is read here, so a holder created before setContext keeps a null
				// request manager for its whole life.
				holder = new TagLandscapeViewHolder(view, onClickListener, mRequestManager);
				break;
			}

			case GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY:
			{
				View view = inflater.inflate(R.layout.item_mystuff_three_tags, viewGroup, false);
				holder = new ThreeTagViewHolder(view, onClickListener, mRequestManager);
				break;
			}
		}

		return holder;
	}

	@Override
	public void onItemsPopulated(List<AdapterGroupItem<MyStuffContainer>> newItems, List<Integer> updatedIndices)
	{
		super.onItemsPopulated(newItems, updatedIndices);
	}

	@Override
	public void onPopulationComplete()
	{
		super.onPopulationComplete();

		// A pass may complete while the populator is still running further batches, in which case
		// the adapter is not yet finished.
		if (isPopulatorRunning())
		{
			isFinishedPopulating = false;
		}
		else
		{
			isFinishedPopulating = true;
		}

		List<Integer> indicesNeedUpdating = new ArrayList<>();

		// The populator hands over its pending lists and clears them, so each change is reported
		// by only one completion pass.
		List<MyStuffContainer> updatedTagsCopy = tagGroupItemPopulator.getAndClearPendingUpdateTags();

		Logger.d("MyStuffFlow", "onPopulationComplete, updated tags length: " + updatedTagsCopy.size());
		// Positions are found against a copy of mData so the searches are not affected if the list
		// changes while they run.
		List<AdapterGroupItem<MyStuffContainer>> itemsCopy = new ArrayList<>(mData);

		List<AdapterGroupItem<MyStuffContainer>> updatedItems = tagGroupItemPopulator.getAndClearPendingUpdatedGroups();

		Logger.d("MyStuffFlow", "onPopulationComplete, updated groups length: " + updatedItems.size());
		// Groups are matched by reference identity; each updated group adds the first index where
		// that same object sits, and a group no longer in the list adds nothing.
		for (AdapterGroupItem<MyStuffContainer> updatedItem : updatedItems)
		{
			boolean found = false;

			for (int i = 0; i < itemsCopy.size(); i++)
			{
				if (updatedItem == itemsCopy.get(i))
				{
					found = true;
				}

				if (found)
				{
					indicesNeedUpdating.add(i);
					break;
				}
			}
		}

		// Tags are matched by tag id inside each group's containers; the first group holding a
		// matching id supplies the index. A group can be added once for its own update and again
		// for a tag inside it, so the same index may be notified twice.
		for (MyStuffContainer updatedTag : updatedTagsCopy)
		{
			for (int i = 0; i < itemsCopy.size(); i++)
			{
				boolean foundInInner = false;
				for (MyStuffContainer currTag : itemsCopy.get(i).getAllItemsAsList())
				{
					// A null container in a group or a null updated tag never matches; it is only
					// logged.
					if (currTag != null && updatedTag != null)
					{
						if (updatedTag.getTagId() == currTag.getTagId())
						{
							foundInInner = true;
							break;
						}
					}
					else
					{
						if (currTag == null)
						{
							Logger.d("MyStuffFlow", "iterating inner over group with index: " + i);
						}
						else if (updatedTag == null)
						{
							Logger.d("MyStuffFlow", "iterating inner, but outer updated tag is null");
						}
					}
				}

				if (foundInInner)
				{
					indicesNeedUpdating.add(i);
					break;
				}
			}
		}

		// Copied into a final list so the posted runnable can read it on the UI thread, where
		// notifyItemChanged must run.
		final List<Integer> uiUpdateIndices = new ArrayList<>(indicesNeedUpdating);
		PhotosApplication.getUiHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				for (Integer indexToUpdate : uiUpdateIndices)
				{
					Logger.d("MyStuffFlow", "updating group at index: " + indexToUpdate);
					notifyItemChanged(indexToUpdate);
				}
			}
		});
	}

	public void setAdditionalListener(PopulatorListener additionalListener)
	{
		mAdditionalListener = additionalListener;
	}

	public void setContext(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// Sets the RequestManager that onCreateViewHolder hands to each new holder for image
		// loading.
		mRequestManager = Glide.with(context);
	}

	public void updateDataWithCache(Cursor cursor)
	{
		Logger.d("MyStuffFlow", "update data with cache started");
		// Pending population work for the old cursor is cancelled before the new cursor is queued,
		// so batches from the two cursors do not interleave.
		cancelAll();
		postNextCursor(cursor);
	}

	/**
	 * Holds up to three tag tiles in one row; each tile has a parent view, a cover image, a label
	 * and an overlay that fades in once the image loads.
	 */
	private static class ThreeTagViewHolder extends RecyclerView.ViewHolder implements Cleanable
	{
		private View firstTagParent;
		private ImageView firstTagImage;
		private TextView firstTagText;
		private View firstTagOverlay;

		private View secondTagParent;
		private ImageView secondTagImage;
		private TextView secondTagText;
		private View secondTagOverlay;

		private View thirdTagParent;
		private ImageView thirdTagImage;
		private TextView thirdTagText;
		private View thirdTagOverlay;

		private View.OnClickListener onClickListener;

		private RequestManager mGlideRequestManager;

		ThreeTagViewHolder(View itemView, View.OnClickListener clickListener, RequestManager glideRequestManager)
		{
			super(itemView);
			mGlideRequestManager = glideRequestManager;

			onClickListener = clickListener;

			firstTagParent = itemView.findViewById(R.id.first_tag);
			firstTagText = (TextView) firstTagParent.findViewById(R.id.tv_name);
			firstTagImage = (ImageView) firstTagParent.findViewById(R.id.iv_picture);
			firstTagOverlay = firstTagParent.findViewById(R.id.overlay);

			secondTagParent = itemView.findViewById(R.id.second_tag);
			secondTagText = (TextView) secondTagParent.findViewById(R.id.tv_name);
			secondTagImage = (ImageView) secondTagParent.findViewById(R.id.iv_picture);
			secondTagOverlay = secondTagParent.findViewById(R.id.overlay);

			thirdTagParent = itemView.findViewById(R.id.third_tag);
			thirdTagText = (TextView) thirdTagParent.findViewById(R.id.tv_name);
			thirdTagImage = (ImageView) thirdTagParent.findViewById(R.id.iv_picture);
			thirdTagOverlay = thirdTagParent.findViewById(R.id.overlay);
		}

		/**
		 * Fills one tile: the container is stored on parentView for the shared click listener, and
		 * the label and overlay are hidden until the cover image is ready.
		 */
		private void internalBind(final View parentView, final TextView tvTagName, ImageView imageView, final View overlay, MyStuffContainer tag, boolean canAnimate)
		{
			tvTagName.setText(tag.getLabel());

			tvTagName.setTypeface(CustomTypefaceManager.getInstance(parentView.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_SEMI_BOLD));

			parentView.setTag(tag);
			parentView.setOnClickListener(onClickListener);

			//Set the overlay to 0 alpha on group new item assignment.
			overlay.animate().cancel();
			overlay.setAlpha(0f);

			//Set the text to invisible
			tvTagName.setVisibility(View.INVISIBLE);

			// Without a displayable cover no load is started, so the label stays invisible and the
			// overlay stays at alpha 0 for that tile.
			if (tag.getCover() != null && !TextUtils.isEmpty(tag.getCover().getDisplayableUri()))
			{
				DrawableRequestBuilder requestBuilder = mGlideRequestManager.load(tag.getCover().getDisplayableUri());

				// GIFs are never cross-faded, and other images skip the fade when the position is
				// being refreshed.
				if (tag.getCover().getFileType() == FileType.GIF || !canAnimate)
				{
					requestBuilder.dontAnimate();
				}

				// GIFs cache the source data on disk while other images cache the transformed
				// result.
				if (tag.getCover().getFileType() == FileType.GIF)
				{
					requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				}
				else
				{
					requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
				}

				requestBuilder.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>()
				{
					@Override
					public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource)
					{
						// Returning false lets Glide continue its default handling of the failure.
						return false;
					}

					@Override
					public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
					{
						// Returning false below lets Glide still place the drawable in the
						// ImageView; the label and a 350 ms overlay fade appear only after that.
						tvTagName.setVisibility(View.VISIBLE);
						overlay.animate().alpha(1f).setDuration(350);
						return false;
					}
				});

				requestBuilder.into(imageView);
			}
		}

		public void bind(MyStuffThreeItemGroup item, boolean canAnimate)
		{
			long startTime = System.currentTimeMillis();

			// An empty slot is made INVISIBLE, not GONE, so the other tiles keep their place in
			// the row.
			if (item.getTag(0) != null)
			{
				internalBind(firstTagParent, firstTagText, firstTagImage, firstTagOverlay, item.getTag(0), canAnimate);
				firstTagParent.setVisibility(View.VISIBLE);
			}
			else
			{
				firstTagParent.setVisibility(View.INVISIBLE);
			}

			if (item.getTag(1) != null)
			{
				internalBind(secondTagParent, secondTagText, secondTagImage, secondTagOverlay, item.getTag(1), canAnimate);
				secondTagParent.setVisibility(View.VISIBLE);
			}
			else
			{
				secondTagParent.setVisibility(View.INVISIBLE);
			}

			if (item.getTag(2) != null)
			{
				internalBind(thirdTagParent, thirdTagText, thirdTagImage, thirdTagOverlay, item.getTag(2), canAnimate);
				thirdTagParent.setVisibility(View.VISIBLE);
			}
			else
			{
				thirdTagParent.setVisibility(View.INVISIBLE);
			}

			Logger.d("ThreeItemGroupBind", "total time taken to bind: " + (System.currentTimeMillis() - startTime));
		}

		@Override
		public void cleanupReferences()
		{
			// Clears any Glide request or image still attached to each of the three image views.
			if (firstTagImage != null)
			{
				Glide.clear(firstTagImage);
			}

			if (secondTagImage != null)
			{
				Glide.clear(secondTagImage);
			}

			if (thirdTagImage != null)
			{
				Glide.clear(thirdTagImage);
			}
		}
	}

	/**
	 * Shows one full-width tag tile with a cover image and a label, and has no overlay fade.
	 */
	private static class TagLandscapeViewHolder extends RecyclerView.ViewHolder implements Cleanable
	{
		private View.OnClickListener onClickListener;

		private View root;
		private ImageView tagImage;
		private TextView tagText;
		private View overlay;

		private RequestManager mGlideRequestManager;

		TagLandscapeViewHolder(View itemView, View.OnClickListener clickListener, RequestManager glideRequestManager)
		{
			super(itemView);
			onClickListener = clickListener;

			root = itemView.findViewById(R.id.landscape_tag);
			tagText = ((TextView) root.findViewById(R.id.tv_name));
			tagImage = ((ImageView) root.findViewById(R.id.iv_picture));
			overlay = root.findViewById(R.id.overlay);

			mGlideRequestManager = glideRequestManager;
		}

		public void bind(MyStuffLandscapeGroup item, boolean canAnimate)
		{
			// The landscape group always supplies one container, which is stored on root for the
			// shared click listener.
			final MyStuffContainer tag = item.getLandscapeTag();

			root.setTag(tag);
			root.setOnClickListener(onClickListener);
			tagText.setVisibility(View.INVISIBLE);

			tagText.setText(tag.getLabel());
			tagText.setTypeface(CustomTypefaceManager.getInstance(root.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_SEMI_BOLD));

			// As in the three-tile holder, without a displayable cover the label stays invisible.
			if (tag.getCover() != null && !TextUtils.isEmpty(tag.getCover().getDisplayableUri()))
			{
				DrawableRequestBuilder requestBuilder = mGlideRequestManager.load(tag.getCover().getDisplayableUri());

				if (tag.getCover().getFileType() == FileType.GIF || !canAnimate)
				{
					requestBuilder.dontAnimate();
				}

				if (tag.getCover().getFileType() == FileType.GIF)
				{
					requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				}
				else
				{
					requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
				}

				// The landscape cover is never taken from or kept in Glide's memory cache.
				requestBuilder.skipMemoryCache(true);

				requestBuilder.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>()
				{
					@Override
					public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource)
					{
						return false;
					}

					@Override
					public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
					{
						// The label appears once the image or its thumbnail is ready; returning
						// false keeps Glide's default placement.
						tagText.setVisibility(View.VISIBLE);
						return false;
					}
				});

				// A copy at 20% of the full size is requested as a thumbnail and shown while the
				// full image loads.
				requestBuilder.thumbnail(0.2f)
						.into(tagImage);
			}
		}

		@Override
		public void cleanupReferences()
		{
			if (tagImage != null)
			{
				Glide.clear(tagImage);
			}
		}
	}

	/**
	 * Receives the tag or person behind a clicked tile; onClick calls at most one of these per
	 * click.
	 */
	public interface TagCallback
	{
		void onTagClicked(Tag tag);

		void onPersonClicked(Person person);
	}
}
