/*
 * Shows a swipeable full-screen pager over the media list held by the PictureViewCoordinator
 * singleton, whose index is kept equal to the page on screen and read by the title, menu, share,
 * delete and transition code. onCreate postpones the shared-element enter transition, and the
 * first image delivered by loadViaRequestManager releases it, through onFinishLoadingImage or the
 * failure callback. Back presses are ignored until enterTransitionEnded is set. Single taps
 * outside the visible toolbar toggle immersive mode and the action bar. Edit, share and delete act
 * on the current item; deletions go through MediaStore, shrink the coordinator list and are
 * reported back in the activity result and in a sticky EventBus event.
 */
package com.telvetra.personalphotos.ui.activities.album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsee.Appsee;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.core.services.MediaDeleteService;
import com.telvetra.personalphotos.core.utils.MediaUtils;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.adapters.album.PictureViewAdapter;
import com.telvetra.personalphotos.ui.transitions.TransitionListenerAdapter;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;
import com.telvetra.personalphotos.ui.utils.UIUtils;
import com.crashlytics.android.Crashlytics;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own page-change listener so that onPageSelected keeps the coordinator index and the
 * date title in step with swipes; the listener is removed in onDestroyCleanup and in
 * onBackPressed.
 */
public class PictureViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    /**
     * Both extras must be present for processIntent to keep the transitioning image's path and
     * dimensions; if either is missing, the enter transition is released at once.
     */
    public static final String EXTRA_INITIAL_IMAGE_PATH = "extra_initial_image_path";
    public static final String EXTRA_INITIAL_IMAGE_DIMENSIONS = "extra_initial_image_dimensions";
    /**
     * Keys shared by onSaveInstanceState and onCreate, and by the result intent built in
     * setActivityResultForTransition.
     */
    public static final String STATE_INITIAL_POS = "initial_pos";
    public static final String STATE_CURRENT_POS = "current_pos";
    public static final String STATE_MEDIA_LIST = "media_list";
    public static final String STATE_ENTER_TRANSITION_ENDED = "enterTransitionEnded";
    /**
     * Result extra holding a PictureRemovedEvent, added only when at least one item was deleted.
     */
    public static final String EXTRA_PICTURE_REMOVED = "extra_picture_removed";
    /**
     * Describes the deletions made in one visit to this screen; Serializable so it can travel as
     * an intent extra as well as being posted on EventBus.
     */
    public static class PictureRemovedEvent implements Serializable {
        /**
         * Process-wide counter bumped in postRemovedEventIfAny before each sticky post; the event
         * object itself does not carry it.
         */
        public static AtomicInteger eventId = new AtomicInteger(0);

        /**
         * Each index is the pager position at the moment of deletion, counted in the list already
         * shortened by earlier deletions, so deleting position 2 twice records [2, 2]; entry i
         * pairs with removedItems entry i.
         */
        private List<Integer> removedIndexes;
        public List<DisplayableMedia> removedItems;
        public PictureRemovedEvent(List<Integer> removedIndexes, List<DisplayableMedia> removedItems) {
            this.removedIndexes = removedIndexes;
            this.removedItems = removedItems;
        }

        public List<Integer> getRemovedIndexes() {
            return removedIndexes;
        }

        public List<DisplayableMedia> getRemovedItems() {
            return removedItems;
        }

        public void setRemovedIndexes(List<Integer> removedIndexes) {
            this.removedIndexes = removedIndexes;
        }

        public void setRemovedItems(List<DisplayableMedia> removedItems) {
            this.removedItems = removedItems;
        }

         public boolean shouldRemoveItemFromInner = false;
    }

    MenuItem mActionDelete;
    MenuItem mActionEdit;
    MenuItem mActionShare;

    private Bitmap firstBmp;
    /**
     * Layout flags that let content draw under the status and navigation bars without hiding them;
     * showSystemUI restores exactly this set, and hideSystemUI adds the hide and immersive flags
     * on top.
     */
    private final int baseSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Download dialog for sharing pictures not on local storage; shown on the UI thread and
     * dismissed through the UI handler from the download thread.
     */
    ProgressDialog mProgressDialog;
    /**
     * One PhotoViewAttacher per image that finished loading; entries leave singly through
     * cleanupAttacherForImage or all at once through cleanupAttacherList.
     */
    private List<PhotoViewAttacher> mAttacherList = new ArrayList<>();
    /**
     * Path and dimensions of the shared-element image taken from the intent extras; null when the
     * extras are absent or after nullFirstBmpInfo.
     */
    private Tuple<String, int[]> transitioningImageInfo;
    /**
     * Intrinsic size of the image most recently delivered to any page by Glide; the share download
     * decodes to this size.
     */
    int currHeight;
    int currWidth;
    /**
     * Set by the edit, share and delete actions; once true, finishAfterTransition finishes
     * directly instead of running the return transition.
     */
    boolean shared;
    private ProgressDialog mDeleteProgressDialog;
    private ViewPager mPager;
    private PictureViewAdapter pictureViewAdapter;
    private Toolbar mToolbar;
    /**
     * Toggled by single taps; onCreate sets it false, so the first tap takes the show path.
     */
    private boolean isSystemUIShowing = true;
    private GestureDetectorCompat systemUIGestureDetector;
    /**
     * Coordinator index at first launch, kept across recreation; -1 until onCreate runs. Only this
     * page waits on the enter transition and gets the placeholder in loadViaRequestManager.
     */
    private int initialStartingPosition = -1;
    /**
     * Set by finishAfterTransition; tells mExitCallback to remap the shared element to the current
     * page's image.
     */
    private boolean mIsReturning = false;
    /**
     * Filled together in the delete handler, one entry in each list per deletion, and passed by
     * reference into every PictureRemovedEvent.
     */
    private List<Integer> removedItemIndexes = new ArrayList<>();
    private List<DisplayableMedia> removedItems = new ArrayList<>();
    /**
     * Limits the placeholder reuse in loadViaRequestManager to one load; reset by onNewIntent.
     */
    private boolean finishedLoadingFirstImage = false;
    /**
     * Blocks onBackPressed while false; set by processIntent without image extras, by
     * onFinishLoadingImage, by rejected shared elements, or restored from saved state.
     */
    private boolean enterTransitionEnded;
    /**
     * Set after a successful delete so the next shared-element mapping drops every element; the
     * flag clears itself when used.
     */
    private boolean clearExitTranstion = false;
    public RequestManager mRequestManager;
    /**
     * Keeps initPager to one run per intent: onStart checks it and onNewIntent clears it.
     */
    private boolean pagerInitialized = false;

    /**
     * Registered as the enter callback in onCreate; the framework consults it again when this
     * activity returns, and that is when mIsReturning reroutes the mapping.
     */
    private final SharedElementCallback mExitCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            Logger.d("TransitionFlow", "onMapSharedElements(isReturning=" + mIsReturning + ") " + PictureViewActivity.class.getSimpleName());
            // After a delete the names and views are emptied, so no element animates on the next
            // mapping.
            if (clearExitTranstion) {
                clearExitTranstion = false;
                names.clear();
                sharedElements.clear();
            } else if (mIsReturning) {
                ImageView selectedViewHolder = null;
                View childView = pictureViewAdapter.getCurrentActiveViews().get(PictureViewCoordinator.getInstance().getIndex());
                if (childView != null) {
                    selectedViewHolder = (ImageView) (childView.findViewById(R.id.image));
                }
                if (selectedViewHolder != null) {
                    names.clear();
                    sharedElements.clear();
                    names.add(ViewCompat.getTransitionName(selectedViewHolder));
                    sharedElements.put(ViewCompat.getTransitionName(selectedViewHolder), selectedViewHolder);
                }
            }

        }

        @Override
        public void onRejectSharedElements(List<View> rejectedSharedElements) {
            super.onRejectSharedElements(rejectedSharedElements);
            // Rejected elements mean there is no element animation to wait for, so the transition
            // is marked ended here and back presses are accepted.
            enterTransitionEnded = true;
        }

        @Override
        public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        }

        @Override
        public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
        }
    };
    /**
     * Updated by onConfigurationChanged; onBackPressed uses it to request portrait before leaving
     * landscape.
     */
    private int currOrientation = Configuration.ORIENTATION_PORTRAIT;

    SimpleDateFormat simpleDateFormat;

    public PictureViewActivity() {
        super();
    }

    /**
     * Storage media get share, delete and edit; media from any other location get share only. If
     * the coordinator has no item at its index, visibility is left as it was. Runs when the menu
     * is built and on each page selection.
     */
    private void adjustActions()
    {
        if(PictureViewCoordinator.getInstance().getItem(PictureViewCoordinator.getInstance().getIndex()) !=null) {

            if (PictureViewCoordinator.getInstance().getItem(PictureViewCoordinator.getInstance().getIndex()).getMediaLocation() == MediaLocation.STORAGE) {
                mActionShare.setVisible(true);
                mActionDelete.setVisible(true);
                mActionEdit.setVisible(true);
            } else {
                mActionShare.setVisible(true);
                mActionDelete.setVisible(false);
                mActionEdit.setVisible(false);
            }
        }
    }

    /**
     * Wires the pager and toolbar and builds the tap detector; a non-empty tag_name extra replaces
     * the title and gives the bar a translucent background.
     */
    private void assignViews() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(0);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        String tagName = getIntent().getStringExtra("tag_name");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if (!TextUtils.isEmpty(tagName)) {
            actionBar.setTitle(tagName);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_thirty_percent)));
        }

        systemUIGestureDetector = new GestureDetectorCompat(PictureViewActivity.this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent event) {
                        return true;
                    }


                    // Only a confirmed single tap toggles the bars, so the first tap of a double
                    // tap does not.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        toggleDecorAndActionBarVisibility();
                        return true;
                    }
                });


    }

    /**
     * Adds pinch and double-tap zoom to the image and records the attacher so it can be cleaned up
     * later.
     */
    private void attachPictureViewHandler(final ImageView image) {
        PhotoViewAttacher attacher = new PhotoViewAttacher(image);
        mAttacherList.add(attacher);
    }

    /**
     * Detaches zoom from every tracked image, puts each image still referenced back on FIT_CENTER
     * scaling, then empties the list.
     */
    private void cleanupAttacherList() {
        for (PhotoViewAttacher attacher : mAttacherList) {
            ImageView image = attacher.getImageView();
            attacher.cleanup();
            if (image != null) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        mAttacherList.clear();
    }

    /**
     * Makes position the coordinator index and sets the title and subtitle from that item's date.
     * If the item lookup or the date read throws, Long.MIN_VALUE is formatted instead. The bar
     * update goes through runOnUiThread, so callers need not be on the UI thread.
     */
    private void coordinateDateForPosition(int position) {
        PictureViewCoordinator.getInstance().setIndex(position);
        long currentDate = Long.MIN_VALUE;
        try {
            currentDate = PictureViewCoordinator.getInstance().getItem(position).getDate();
        } catch (Exception e) {
        }
        final String[] date = OSUtils.millisecondsToPictureViewDateTitle(currentDate, "MMM dd, yyyy");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(date[0]);
                    getSupportActionBar().setSubtitle(date[1]);
                }
            }
        });

    }

    /**
     * When the last item was deleted the screen is left through onBackPressed; the dialog is then
     * dismissed if it was ever created.
     */
    private void hideDeleteProgressDialog() {
        if (PictureViewCoordinator.getInstance().getSize() == 0) {
            onBackPressed();
        }
        if (mDeleteProgressDialog != null) {
            mDeleteProgressDialog.dismiss();
        }
    }

    /**
     * In IMMERSIVE (non-sticky) mode a swipe from a screen edge brings the bars back and clears
     * the hide flags, which the listener below detects.
     */
    private void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Fires when the status bar is visible again, shows the action bar and then unregisters
        // itself, so it acts once per hide.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The status bar became visible again
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Show the ActionBar
                    getSupportActionBar().show();
                    // Stop the listener
                    decorView.setOnSystemUiVisibilityChangeListener(null);
                }
            }
        });
    }

    /**
     * Builds the adapter over the coordinator and selects the coordinator's index. A second
     * listener re-runs adjustActions on each selection, alongside this activity's own
     * onPageSelected.
     */
    private void initPager() {
        pictureViewAdapter = new PictureViewAdapter(PictureViewCoordinator.getInstance(), this);
        mPager.addOnPageChangeListener(this);
        // The title is set directly because setCurrentItem reports no selection when the target
        // equals the current page, as with index 0.
        coordinateDateForPosition(PictureViewCoordinator.getInstance().getIndex());
        mPager.setAdapter(pictureViewAdapter);
        Logger.d("PictureViewFlow", "initPager(): setting index : "+PictureViewCoordinator.getInstance().getIndex());
        mPager.setCurrentItem(PictureViewCoordinator.getInstance().getIndex());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                adjustActions();
            }
        });
    }

    /**
     * Unhooks this listener and empties the adapter's cached page views before dropping the
     * adapter; both steps are null-guarded, so a second call only repeats the listener removal.
     */
    private void onDestroyCleanup() {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(this);
        }
        if (pictureViewAdapter != null) {
            pictureViewAdapter.getCurrentActiveViews().clear();
            pictureViewAdapter = null;
        }
    }

    /**
     * Posted sticky so a subscriber that registers later still receives it; nothing is posted if
     * no item was deleted.
     */
    private void postRemovedEventIfAny() {
        if (removedItemIndexes.size() > 0) {
            PictureRemovedEvent.eventId.incrementAndGet();
            EventBus.getDefault().postSticky(new PictureRemovedEvent(removedItemIndexes, removedItems));
        }
    }

    /**
     * With both image extras there is an image to wait for; without them the postponed enter
     * transition is released immediately and back presses are accepted.
     */
    private void processIntent()
    {
        if (getIntent().hasExtra(EXTRA_INITIAL_IMAGE_PATH) && getIntent().hasExtra(EXTRA_INITIAL_IMAGE_DIMENSIONS)) {
            transitioningImageInfo = new Tuple<>(getIntent().getStringExtra(EXTRA_INITIAL_IMAGE_PATH), getIntent().getIntArrayExtra(EXTRA_INITIAL_IMAGE_DIMENSIONS));
        } else {
            supportStartPostponedEnterTransition();
            enterTransitionEnded = true;
        }
    }


    /**
     * Reads TransitionManager's private static sRunningTransitions field by reflection and removes
     * this window's decor view key from the current thread's map, so that map no longer refers to
     * this activity's views. Does nothing below Lollipop; a missing or inaccessible field is only
     * logged.
     */
    private static void removeActivityFromTransitionManager(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            Field transitioningViewsField = TransitionManager.class.getDeclaredField("sRunningTransitions");
            transitioningViewsField.setAccessible(true);
            ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
                    (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>)transitioningViewsField.get(null);

            // Either the thread-local slot or the weak reference may be empty; both mean there is
            // no map to clean.
            if (runningTransitions.get() == null || runningTransitions.get().get() == null) {
                Logger.d("TransitionLeakFlow", "no running transitions data");
                return;
            }

            WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> weakRef = runningTransitions.get();
            ArrayMap<ViewGroup, ArrayList<Transition>> map = weakRef.get();
            View decorView = activity.getWindow().getDecorView();
            if (map.containsKey(decorView)) {
                map.remove(decorView);
                Logger.d("TransitionLeakFlow", "removed decor view");
            } else {
                Logger.d("TransitionLeakFlow", "failed to remove decor view");
            }
        } catch (NoSuchFieldException e) {
            Logger.d("TransitionLeakFlow", "exception e : " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.d("TransitionLeakFlow", "exception e : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Gives the caller the current and starting positions; the removal event is attached only if
     * something was deleted.
     */
    private void setActivityResultForTransition() {

        Intent data = new Intent();
        data.putExtra(STATE_CURRENT_POS, PictureViewCoordinator.getInstance().getIndex());
        data.putExtra(STATE_INITIAL_POS, initialStartingPosition);
        if (removedItemIndexes.size() > 0) {
            data.putExtra(EXTRA_PICTURE_REMOVED, new PictureRemovedEvent(removedItemIndexes, removedItems));
        }
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Any exception from changing the system UI or the action bar, including a null action bar, is
     * logged and sent to Crashlytics instead of propagating.
     */
    private void setDecorAndActionBarVisibility(boolean menuVisible) {
        ActionBar actionBar = getSupportActionBar();
        try {
            if (menuVisible) {
                showSystemUI();
                actionBar.show();
            }
            else {
                hideSystemUI();
                actionBar.hide();
            }
        } catch (Exception e) {
            Logger.e("SystemUIException", "" + e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Built on first use and reused; not cancelable, so it stays until hideDeleteProgressDialog
     * dismisses it.
     */
    private void showDeleteProgressDialog() {
        if (mDeleteProgressDialog == null) {
            mDeleteProgressDialog = new ProgressDialog(this);
            mDeleteProgressDialog.setIndeterminate(true);
            mDeleteProgressDialog.setMessage("Deleting...");
            mDeleteProgressDialog.setCancelable(false);
        }

        mDeleteProgressDialog.show();
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(baseSystemUiVisibility);
    }

    private void toggleDecorAndActionBarVisibility() {
        isSystemUIShowing = !isSystemUIShowing;
        setDecorAndActionBarVisibility(isSystemUIShowing);
    }


    /**
     * Matches by reference and cleans at most one attacher; i is used only in the log line. An
     * image with no attacher leaves the list unchanged.
     */
    public void cleanupAttacherForImage(ImageView image) {
        Iterator<PhotoViewAttacher> iterator = mAttacherList.iterator();
        int i = -1;
        while(iterator.hasNext())
        {
            i++;
            PhotoViewAttacher attacher = iterator.next();
            if(attacher.getImageView() == image)
            {
                attacher.cleanup();
                iterator.remove();
                Logger.d("MemoryLeakFlow", "cleaned photo view attacher at position: " + i);
                break;
            }
        }
    }

    /**
     * Feeds each touch to the tap detector, except touches inside the toolbar's hit rectangle
     * while the action bar is showing, so toolbar buttons don't toggle the bars; every event still
     * goes on to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        Rect rectf = new Rect();
        if (mToolbar != null) {
            mToolbar.getHitRect(rectf);
            if (rectf.contains((int) event.getRawX(), (int) event.getRawY()) && getSupportActionBar().isShowing()) {
            } else {
                systemUIGestureDetector.onTouchEvent(event);
            }

        } else {
            systemUIGestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Sets the result first; after an edit, share or delete it finishes plainly, without the
     * shared-element return animation.
     */
    @Override
    public void finishAfterTransition() {
        mIsReturning = true;
        setActivityResultForTransition();
        if (shared==true)
            super.finish();
        else
            super.finishAfterTransition();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PhotoViewAttacher> getAttacherList()
    {
        return mAttacherList;
    }

    public Bitmap getFirstBmp() {
        return firstBmp;
    }

    /**
     * Path and dimensions from the intent extras, or null.
     */
    public Tuple<String, int[]> getFirstImageInfo() {
        return transitioningImageInfo;
    }

    /**
     * Loads the full-size image for one page into its view through Glide. On success the image
     * size is recorded and onFinishLoadingImage attaches zoom and, for the starting page, releases
     * the enter transition.
     */
    public void loadViaRequestManager(final DisplayableMedia item, final ImageView image, final int position) {


        String imgUri = MediaUtils.getFullSizeUriForMedia(image.getContext(), item);

        com.bumptech.glide.DrawableTypeRequest<String> glideRequest = mRequestManager.load(imgUri);

        // For the starting page, the drawable already in the view is reused once as the
        // placeholder, so the view does not go blank while the full image loads.
        if (position == initialStartingPosition && image.getDrawable() != null && !finishedLoadingFirstImage) {
            glideRequest.placeholder(image.getDrawable());
            finishedLoadingFirstImage = true;
        }

        // Every load skips the memory cache; only URIs ending in .gif keep their source data in
        // the disk cache, and all other loads are not disk-cached.
        glideRequest.priority(Priority.HIGH)
                .dontAnimate()
                .fitCenter()
                .skipMemoryCache(true)
                .diskCacheStrategy(imgUri.endsWith(".gif") ? com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE : com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {

                        if (e != null) {
                            Logger.d("PictureViewFlow", "exception for model: " + model + " e: " + e.getMessage() + " position: " + position);
                            Crashlytics.logException(e);
                        }

                        // A failed load still releases the postponed enter transition, so the
                        // entry animation is not left waiting on an image.
                        supportStartPostponedEnterTransition();
                        // Returning false lets Glide go on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        Logger.d("PictureViewFlow", "image onResourceReady() model: " + model + " position: " + position);
                        currHeight = resource.getIntrinsicHeight();
                        currWidth = resource.getIntrinsicWidth();
                        onFinishLoadingImage(position, image, true);
                        return false;
                    }
                });

        // Storage items first show the same request at 30% size, so a 1000-pixel-wide fit shows
        // about 300 pixels wide first; other items first show their displayable URI.
        if (item.getMediaLocation() == MediaLocation.STORAGE) {

            glideRequest.thumbnail(0.3f);
        } else {

            glideRequest.thumbnail(mRequestManager.load(item.getDisplayableUri()));
        }

        glideRequest.into(image);

    }

    /**
     * Drops the transition image info; getFirstImageInfo then returns null.
     */
    public void nullFirstBmpInfo() {
        this.transitioningImageInfo = null;
    }

    /**
     * Ignored until the enter transition has ended. Otherwise publishes any deletions, drops zoom
     * handlers, hides the current page's spinner, unhooks its drawable's callback, asks for
     * portrait if the last reported orientation was landscape, and restores the bars before the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        if (!enterTransitionEnded) {
            return;
        }

        postRemovedEventIfAny();
        cleanupAttacherList();
        if (pictureViewAdapter != null) {
            View view = pictureViewAdapter.getCurrentActiveViews().get(mPager.getCurrentItem());
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
                if (progressBar != null) {

                    progressBar.setVisibility(View.GONE);
                }
                ImageView image = (ImageView) view.findViewById(R.id.image);
                if (image != null) {
                    Logger.d("AllocFlow", "clearing destroyed image view on exit");
                    if (image.getDrawable() != null) {
                        // With the callback cleared, the drawable no longer asks this view to
                        // redraw.
                        image.getDrawable().setCallback(null);
                    }
                }
            }
        }
        if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Before Lollipop the adapter is torn down here; on later versions only the listener is
        // removed, keeping the adapter that mExitCallback still reads to find the current page's
        // view for the return transition.
        if (!isLollipopOrGreater()) {
            onDestroyCleanup();
        } else {
            mPager.removeOnPageChangeListener(this);
        }

        showSystemUI();
        super.onBackPressed();
    }

    /**
     * Only the orientation is recorded; onBackPressed reads it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        currOrientation = newConfig.orientation;
    }

    /**
     * Sets up Glide, analytics, window flags and the shared-element callback, then the layout and
     * views; the pager itself is built later in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestManager = Glide.with(this);

        simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        Appsee.startScreen("Picture View");
        getWindow().getDecorView().setSystemUiVisibility(baseSystemUiVisibility);

        setEnterSharedElementCallback(mExitCallback);

        // A fresh start takes the coordinator index as the starting position and postpones the
        // enter transition until the first image is drawn; a recreation restores both positions
        // and the transition flag from the bundle and does not postpone.
        if (savedInstanceState == null) {
            initialStartingPosition = PictureViewCoordinator.getInstance().getIndex();
            Logger.d("PictureViewFlow", "initial starting position: " + initialStartingPosition);
            supportPostponeEnterTransition();
        } else {

            initialStartingPosition = savedInstanceState.getInt(STATE_INITIAL_POS);
            enterTransitionEnded = savedInstanceState.getBoolean(STATE_ENTER_TRANSITION_ENDED, false);
            PictureViewCoordinator.getInstance().setIndex(savedInstanceState.getInt(STATE_CURRENT_POS));
        }

        processIntent();
        isSystemUIShowing = false;

        setContentView(R.layout.activity_picture_pager);

        assignViews();

        // The layout draws under the status bar because of baseSystemUiVisibility, so the toolbar
        // is shifted down by the status bar height.
        mToolbar.setTranslationY(UIUtils.getStatusBarHeight(this));

    }

    /**
     * Captures the three action items for adjustActions; the menu is rebuilt after each delete
     * attempt through invalidateOptionsMenu.
     */
    @Override


    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_view, menu);
        mActionDelete = menu.findItem(R.id.action_delete);
        mActionEdit = menu.findItem(R.id.action_edit);
        mActionShare = menu.findItem(R.id.action_share);
        adjustActions();
        return true;
    }

    /**
     * The decor view is removed from the running-transitions map after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        onDestroyCleanup();

        super.onDestroy();
        removeActivityFromTransitionManager(this);
    }

    /**
     * Called when a page's image is ready. For the starting page on Lollipop and later, while the
     * enter transition is pending, it releases the postponed transition on the image's next
     * pre-draw, and when the shared-element enter transition ends it attaches zoom or reloads the
     * image, then shows the action bar. In every other case zoom is attached at once when
     * attachHandler is true. enterTransitionEnded is set true on every call, before any deferred
     * listener fires.
     */
    public void onFinishLoadingImage(final int position, final ImageView image, final boolean attachHandler) {
        if (isLollipopOrGreater() && position == initialStartingPosition && !enterTransitionEnded) {
            image.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself, so the transition is released only
                            // once.
                            image.getViewTreeObserver().removeOnPreDrawListener(this);

                            supportStartPostponedEnterTransition();

                            return true;
                        }
                    });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Listener removal happens on both the window's transition and the reported
                // transition, so it acts once.
                getWindow().getSharedElementEnterTransition().addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        getWindow().getSharedElementEnterTransition().removeListener(this);
                        transition.removeListener(this);
                        // With attachHandler false the image gets no zoom handler and is loaded
                        // again through loadViaRequestManager instead.
                        if (attachHandler) {
                            attachPictureViewHandler(image);
                            enterTransitionEnded = true;
                        } else {
                            loadViaRequestManager(PictureViewCoordinator.getInstance().getItem(position), image, position);
                        }
                        if (getSupportActionBar() != null) {
                            // Posted to the UI handler so the action bar is shown after the
                            // transition callback returns.
                            PhotosApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    getSupportActionBar().show();
                                }
                            });
                        }
                    }
                });
            }

        } else {
            if (attachHandler) {
                attachPictureViewHandler(image);
            }
        }
        enterTransitionEnded = true;
    }

    /**
     * Resets the per-intent flags so onStart rebuilds the pager and the new intent's transition
     * info is read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pagerInitialized = false;
        enterTransitionEnded = false;
        finishedLoadingFirstImage = false;
        processIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        HashMap<String, Object> properties = new HashMap<>();
        switch (id) {
            case android.R.id.home:
                 {
                    onBackPressed();
                    return true;
                }

            case R.id.action_edit:
            {
                // Marks that an action was taken, so finishAfterTransition later skips the return
                // animation.
                shared=true;
                properties.put("Action", "Edit");
                Appsee.addEvent("PictureView Action", properties);

                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(Uri.parse("file://"+PictureViewCoordinator.getInstance().getItem(mPager.getCurrentItem()).getDisplayableUri()), "image/*");
                startActivity(Intent.createChooser(intent, "Edit image..."));
                return true;
            }

            case R.id.action_share:
            {
                shared=true;
                properties.put("Action", "Share");
                Appsee.addEvent("PictureView Action", properties);

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");

                // The path comes from the pager's current item while the location check below uses
                // the coordinator index; onPageSelected writes that index, so the two normally
                // agree.
                final String path = PictureViewCoordinator.getInstance().getItem(mPager.getCurrentItem()).getDisplayableUri();

                DisplayableMedia currentMedia = PictureViewCoordinator.getInstance().getItem(PictureViewCoordinator.getInstance().getIndex());

                if (PictureViewCoordinator.getInstance().getItem(PictureViewCoordinator.getInstance().getIndex()).getMediaLocation() == MediaLocation.STORAGE) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                    startActivity(Intent.createChooser(intent, null));
                } else {
                    // Media not on local storage is downloaded to a file before sharing
                    if(currentMedia instanceof Picture) {
                        // Only pictures are downloaded; other media outside storage fall through
                        // without starting a share.
                        mProgressDialog = new ProgressDialog(PictureViewActivity.this);
                        mProgressDialog.setMessage("Downloading image...");
                        mProgressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Blocking Glide fetch on a background thread, decoded at
                                    // currWidth by currHeight; a failure here reaches the outer
                                    // catch and shows the toast.
                                    Bitmap bmp = Glide.with(PictureViewActivity.this).load(path).asBitmap().into(currWidth, currHeight).get();

                                    File file;
                                    File root = Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS);
                                    File bmpFolder = new File(root.getPath() + File.separator
                                            + "Rediscover");

                                    if (!bmpFolder.exists()) {
                                        bmpFolder.mkdirs();
                                    }

                                    // A fixed file name, so each share overwrites the previous
                                    // download.
                                    final String fname = "pic.jpg";
                                    file = new File(bmpFolder, fname);

                                    try {
                                        FileOutputStream out = new FileOutputStream(file);
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The intent is only filled in here and handed to the UI
                                    // thread afterwards through the post below.
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                    // Dismissing the dialog and starting the chooser must happen
                                    // on the UI thread, hence the post.
                                    PhotosApplication.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {

                                            mProgressDialog.dismiss();
                                            startActivity(Intent.createChooser(intent, null));

                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    PhotosApplication.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {

                                            mProgressDialog.dismiss();
                                            Toast.makeText(PictureViewActivity.this, "Cannot share this file", Toast.LENGTH_SHORT).show();

                                        }
                                    });


                                }

                            }
                        }).start();
                    }
                }
                return true;
            }

            case R.id.action_delete:
            {
                shared=true;
                properties.put("Action", "Delete");
                Appsee.addEvent("PictureView Action", properties);
                // The delete runs only after the user confirms; Cancel just closes the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set dialog message
                alertDialogBuilder
                        .setMessage("Delete Image?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                showDeleteProgressDialog();

                                // Finds the MediaStore row whose DATA column equals the item's
                                // path, in the video or image table chosen by type, and deletes it
                                // by id; items of any other type are not deleted. isMediaDeleted
                                // is true only if that delete removed a row.
                                DisplayableMedia item = PictureViewCoordinator.getInstance().getItem(mPager.getCurrentItem());

                                File fdelete = new File(item.getDisplayableUri());
                                Uri mediaStoreUri = null;
                                Cursor cursor = null;
                                ContentResolver contentResolver = null;
                                boolean isMediaDeleted = false;
                                String[] projection = new String[]{MediaStore.Images.Media._ID};

                                String[] selectionArgs = new String[]{
                                        fdelete.getAbsolutePath()
                                };
                                if (item instanceof Video) {
                                    mediaStoreUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                } else if (item instanceof Picture) {
                                    mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                }
                                if (mediaStoreUri != null) {
                                    contentResolver = getContentResolver();
                                    cursor = contentResolver.query(mediaStoreUri, projection, MediaStore.MediaColumns.DATA + " = ?", selectionArgs, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        long id1 = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                                        Uri uri = ContentUris.withAppendedId(mediaStoreUri, id1);
                                        int rowsDeleted = contentResolver.delete(uri, null, null);
                                        isMediaDeleted = rowsDeleted > 0;
                                    }
                                }
                                // Closed on every path, including when no row matched.
                                if (cursor != null) {
                                    cursor.close();
                                }

                                // Records the position and item, makes the next exit mapping empty
                                // and removes the item from the coordinator.
                                if (isMediaDeleted) {
                                    int itemPosition = mPager.getCurrentItem();
                                    removedItemIndexes.add(itemPosition);

                                    removedItems.add(item);
                                    clearExitTranstion = true;
                                    // Keeps the index in range: with 5 items, deleting position 4
                                    // moves to 3, while deleting position 2 stays at 2, which now
                                    // holds the former item 3. Deleting the only item gives -1 and
                                    // size 0, which hideDeleteProgressDialog turns into leaving
                                    // the screen.
                                    int prevSize = PictureViewCoordinator.getInstance().getSize();
                                    PictureViewCoordinator.getInstance().remove(itemPosition);
                                    if (itemPosition == prevSize - 1) {
                                        itemPosition--;
                                    }
                                    PictureViewCoordinator.getInstance().setIndex(itemPosition);

                                    // Cached page views and attachers belong to the old positions,
                                    // so they are dropped before the adapter is told the data
                                    // changed.
                                    cleanupAttacherList();
                                    if (pictureViewAdapter.getCurrentActiveViews() != null) {
                                        pictureViewAdapter.getCurrentActiveViews().clear();
                                    }
                                    pictureViewAdapter.notifyDataSetChanged();
                                    mPager.setCurrentItem(PictureViewCoordinator.getInstance().getIndex());
                                    Logger.d("PictureViewActivity", "deleted image status: " + isMediaDeleted);
                                    // Database cleanup runs off the UI thread with the whole
                                    // removedItems list so far; the dialog is closed back on the
                                    // UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            MediaDeleteService.onImagesDeleted((PhotosApplication) getApplication(),
                                                    MediaDeleteService.removeDeletedMediaFromDB(getApplicationContext(), removedItems));
                                            PhotosApplication.getUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    hideDeleteProgressDialog();


                                                }
                                            });
                                        }
                                    }).start();

                                } else {
                                    // On failure nothing is recorded and the coordinator list is
                                    // left as it was.
                                    Toast.makeText(PictureViewActivity.this, "Cannot delete this media at the moment", Toast.LENGTH_SHORT).show();
                                    hideDeleteProgressDialog();
                                }
                                // Rebuilds the menu, so adjustActions runs again for the item now
                                // current.
                                invalidateOptionsMenu();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();

                return true;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Keeps the coordinator index and the title on the selected page; menu visibility is handled
     * by the listener added in initPager.
     */
    @Override
    public void onPageSelected(int position) {
        coordinateDateForPosition(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the two positions and the transition flag that onCreate reads back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INITIAL_POS, initialStartingPosition);

        outState.putInt(STATE_CURRENT_POS, PictureViewCoordinator.getInstance().getIndex());

        outState.putBoolean(STATE_ENTER_TRANSITION_ENDED, enterTransitionEnded);

    }

    /**
     * The pager is built here, after onCreate has set up the views, and only once per intent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!pagerInitialized) {
            initPager();
            pagerInitialized = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only stored; getFirstBmp returns it unchanged.
     */
    public void setFirstBmp(Bitmap bmp) {
        this.firstBmp = bmp;
    }
}
