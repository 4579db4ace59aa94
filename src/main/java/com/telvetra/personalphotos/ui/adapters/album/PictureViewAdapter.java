/*
 * Pager adapter for full-screen viewing of the media supplied by PictureViewCoordinator. getView
 * reuses or inflates a page and shows a play overlay for videos; in dev mode it instead fetches a
 * picture's tags in the background and then starts the image load. The first page built while the
 * activity still holds first-image info is loaded at that stored size and reports completion to
 * the activity. That info is nulled as it is used, so at most one page takes that path, and the
 * rest delegate to the activity's loadViaRequestManager. instantiateItem and destroyItem keep
 * currentActiveViews keyed by position, which getItemPosition consults. Destroyed pages have their
 * Glide request cleared and their attacher cleaned up.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.DevUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;
import com.telvetra.personalphotos.ui.activities.album.FlowLayout;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.activities.album.TagsMatchesDialog;
import com.telvetra.personalphotos.ui.custom.RecyclingPagerAdapter;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PictureViewAdapter extends RecyclingPagerAdapter {
	private PictureViewCoordinator currentCoordinator;
	private SparseArray<View> currentActiveViews;
	/**
	 * The activity is held weakly so the adapter does not keep it alive. Every use checks get()
	 * for null and skips the work if it has gone.
	 */
	private WeakReference<PictureViewActivity> pictureViewActivity;
	private RequestManager mRequestManager;

	public PictureViewAdapter(PictureViewCoordinator pictureViewCoordinator, PictureViewActivity activity) {
		this.currentCoordinator = pictureViewCoordinator;
		this.currentActiveViews = new SparseArray<>();
		this.pictureViewActivity = new WeakReference<>(activity);
		this.mRequestManager = Glide.with(activity);
	}

	private LayoutInflater mInflater;

	/**
	 * The inflater is created once from the first context it is given and reused for pages and tag
	 * views alike.
	 */
	private LayoutInflater getInflater(Context context) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		return mInflater;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		super.destroyItem(container, position, view);
		// Only View pages are tracked. Clearing Glide stops a pending load from landing in a page
		// that may be recycled for another position.
		if(view instanceof View){
			currentActiveViews.remove(position);
			ImageView imageView = (ImageView) ((View) view).findViewById(R.id.image);
			Logger.d("AllocFlow","clearing destroyed image view");
			Glide.clear(imageView);
			if(pictureViewActivity.get()!=null)
				pictureViewActivity.get().cleanupAttacherForImage(imageView);
		}
	}

	@Override
	public int getCount() {
		return currentCoordinator.getSize();
	}

	public SparseArray<View> getCurrentActiveViews() {
		return currentActiveViews;
	}

	@Override
	public int getItemPosition(Object object) {
		// A page still registered in currentActiveViews keeps its place. Any other object is
		// reported as gone, so the pager rebuilds it after a data change.
		if (currentActiveViews != null && object instanceof View){
			int posInArray = currentActiveViews.indexOfValue((View) object);
			if (posInArray >= 0 && posInArray < currentActiveViews.size())
				return -1; // POSITION_UNCHANGED
		}
		return -2; // POSITION_NONE
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = getInflater(container.getContext()).inflate(R.layout.picture_view_item, container, false);
		}
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		final View videoExtra = convertView.findViewById(R.id.video_extra);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		DisplayableMedia itemToDisplay = currentCoordinator.getItem(position);
		// Recycled pages may carry an earlier item's state, so the video overlay is set VISIBLE or
		// GONE on every call. The play listener is rebound to capture the current video.
		if(itemToDisplay instanceof Video){
			final Video video;
			video = (Video)itemToDisplay;
			videoExtra.setVisibility(View.VISIBLE);
			View playIcon = videoExtra.findViewById(R.id.play_icon);
			playIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri uri = Uri.fromFile(new File(video.getDisplayableUri()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setDataAndType(uri, "video/*");
					if(pictureViewActivity.get() != null){
						pictureViewActivity.get().startActivity(intent);
					}
				}
			});
			TextView videoDuration = (TextView) videoExtra.findViewById(R.id.video_length_textview);
			videoDuration.setText(video.getVideoLength());
		}else{
			videoExtra.setVisibility(View.GONE);
			// In dev mode a Picture shows its own tags and a NearDuplicate shows its cover's tags.
			// Other types show none.
			if(DevUtils.DEV_MODE){
				if(itemToDisplay instanceof Picture)
					setTags(convertView,(Picture)itemToDisplay);
				else if(itemToDisplay instanceof NearDuplicate)
					setTags(convertView,((NearDuplicate) itemToDisplay).getCover());
			}
		}
		ViewCompat.setTransitionName(imageView, "pictureview_" + position);
		if(pictureViewActivity.get()!=null){
			PictureViewActivity localPhotoActivity = pictureViewActivity.get();
			// This is a Tuple of a model string and a {width, height} array, the same shape
			// PersonPhotoViewHolder stores on a successful load.
			Tuple<String, int[]> firstUriInfo = pictureViewActivity.get().getFirstImageInfo();
			if(firstUriInfo != null) {
				// The info is nulled before loading, so any later getView call, such as for
				// neighbouring pages, takes the normal path.
				localPhotoActivity.nullFirstBmpInfo();
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// override decodes the bitmap at the stored size. For example, a 360x360 grid cell
				// gives a 360x360 bitmap.
				localPhotoActivity.mRequestManager.load(firstUriInfo.getFirst()).asBitmap().priority(Priority.IMMEDIATE).
						override(firstUriInfo.getSecond()[0],
								firstUriInfo.getSecond()[1]).listener(new RequestListener<String, Bitmap>() {
					@Override
					public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
						//always fire any error
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource,
												   String model,
												   com.bumptech.glide.request.target.Target<Bitmap> target,
												   boolean isFirstResource,
												   boolean isFromMemoryCache) {
						// Completion is reported only on success. Both callbacks return false, so
						// Glide still sets the bitmap or the error itself.
						if(pictureViewActivity.get()!=null)
							pictureViewActivity.get().onFinishLoadingImage(position, imageView,false);
						//always fire this resourceready
						return false;
					}
				}).into(imageView);
			}else{
				setScaleTypeAndLoadViaRequestManager(imageView, position);
			}
		}else{
			setScaleTypeAndLoadViaRequestManager(imageView, position);
		}
		return convertView;
	}

	/**
	 * Initiates the full load of the image via the activity's request manager.
	 * */
	private void setScaleTypeAndLoadViaRequestManager(ImageView imageView, int position) {
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Nothing loads when the activity is gone or the coordinator has no item at this position.
		if(pictureViewActivity.get()!=null && currentCoordinator.getItem(position)!= null)
			pictureViewActivity.get().loadViaRequestManager(currentCoordinator.getItem(position),imageView, position);
	}

	private void setTags(View view, final Picture pic) {
		final FlowLayout custom_layout = (FlowLayout) view.findViewById(R.id.flow_layout);
		// The page's tag holds the tag task started for its previous use. cancel(true) stops that
		// task's onPostExecute from filling this page with another picture's tags.
		if(view.getTag() != null)
			((AsyncTask)view.getTag()).cancel(true);
		AsyncTask tempTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				String pacHash = pic.getHash();
				List<String> allTagsForPic = new ArrayList<>();
				// A null hash, or an activity already gone, yields the "***NO HASH***" label. An
				// empty DAO result yields "***NO TAGS***".
				if(pacHash != null && PictureViewAdapter.this.pictureViewActivity.get() != null){
					allTagsForPic = DataManager.getTaggedPicsDAO(PictureViewAdapter.this.pictureViewActivity.get().getApplicationContext()).getAllTagsForPic(pacHash);
					if(allTagsForPic.isEmpty())
						allTagsForPic.add("***NO TAGS***");
				}else{
					allTagsForPic.add("***NO HASH***");
				}

				return allTagsForPic;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				if(PictureViewAdapter.this.pictureViewActivity.get() != null) {
					PictureViewActivity localRef = PictureViewAdapter.this.pictureViewActivity.get();
					if (o != null) {
						// Old tag views are removed first, so a rebinding never stacks tags. All
						// labels share one LayoutParams instance.
						custom_layout.removeAllViews();
						List<String> tagsList = (List) o;
						FlowLayout.LayoutParams centerParam = new FlowLayout.LayoutParams(10, 5);
						for (int i = 0; i < tagsList.size(); i++) {
							String indexTag = tagsList.get(i);
							TextView indexTV = (TextView) getInflater(localRef).inflate(R.layout.tag, null, false);
							indexTV.setLayoutParams(centerParam);
							indexTV.setText(indexTag);
							indexTV.bringToFront();
							custom_layout.addView(indexTV);
						}
						// Tapping the tag area opens TagsMatchesDialog for this picture's hash.
						custom_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (PictureViewAdapter.this.pictureViewActivity.get() != null)
									TagsMatchesDialog.getDialog(pic.getHash()).show(PictureViewAdapter.this.pictureViewActivity.get().getSupportFragmentManager(), "");
							}
						});
					}
				}
			}
		};
		tempTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The task is stored on the page so the next setTags call for the same page can cancel it.
		view.setTag(tempTask);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Registering the page by position makes it visible to getItemPosition and
		// getCurrentActiveViews until destroyItem removes it.
		Object view = super.instantiateItem(container, position);
		if(view instanceof View){
			currentActiveViews.put(position, (View) view);
		}
		return view;
	}
}
