/*
 * Runs an onboarding slideshow of the user's photos. A random photo is taken from the DAO for the
 * first screen, and an animated cycle of icons plays while there is nothing to show. A Timer tick
 * picks each next image, first from the manager's ordered list and then at random from the DAO,
 * skipping paths already shown, and posts a Glide load to the UI handler. The load callbacks
 * schedule the next tick, so ticks and loads alternate. The loop ends once enough tags exist and
 * enough images were shown; then the preference is cleared and the parent pager is told to stop
 * onboarding.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.appsee.Appsee;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.ui.activities.onboarding.OnBoardingManager;
import com.telvetra.personalphotos.ui.custom.CustomTypefaceTextView;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class OnBoardingFragment extends FilterableContentFragment {

    /**
     * The tag count must reach this value (the check is `>=`) before onboarding may end.
     */
    public static final int MIN_TAGS_RECEIVED_TO_CANCEL = 8;

    public final static long ERROR_RETRY_TIME = 1000;
    /**
     * Delay in milliseconds before the next tick, used after a successful load and when no image
     * could be found.
     */
    public final static long TIME_BETWEEN_IMAGES = 1850;
    ImageView mImage;
    CustomTypefaceTextView mHeadline;
    CustomTypefaceTextView mEmptyText;
    ImageView mSwappingImage;
    Timer mImageTimer;
    PicDAO mPicDao;
    AnimationDrawable animationDrawable;
    /**
     * currentPath and currentTitle are written on the Timer thread and read in the runnable posted
     * to the UI handler; lastImagePath is the previous image and serves as the thumbnail of the
     * next load.
     */
    String currentPath;
    String currentTitle;
    String lastImagePath;
    private RequestManager mRequestManager;

    /**
     * Written by setup and by the event handler, but read on the Timer's own thread in
     * stopOnboardingIfTagsReceived, hence volatile.
     */
    private volatile boolean enoughTagsReceived = false;

    /**
     * Stays true until the first tick finds a path, so the image chosen at setup is never copied
     * to lastImagePath and the first shown image loads without a thumbnail.
     */
    private boolean mIsFirstImage = true;
    /**
     * Advanced by every getSpectrum call in the cycle YEARS, MONTHS, WEEKS, DAYS, then back to
     * YEARS, so successive searches use different window sizes.
     */
    private SPECTRUM currSpectrum = SPECTRUM.YEARS;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_onboarding;
    }

    @Override
    protected void assignCallback(Activity activity) {

    }

    @Override
    protected void setUpFragmentUI(View root) {
        mRequestManager = Glide.with(this);

        Appsee.startScreen("Intro");
        // Skips the count when an event already found enough tags before the view was built.
        if (!enoughTagsReceived) {
            int threshold = getCoreServices().getCoreConfig().getUIConfig().getAlbumThreshold();
            enoughTagsReceived = DataManager.getTagsDAO(getContext()).getCountOfMyStuffTags(threshold) >= MIN_TAGS_RECEIVED_TO_CANCEL;
        }

        //UI
        mPicDao = DataManager.getPicDAO(getContext());
        mImage = (ImageView) root.findViewById(R.id.image);
        mSwappingImage = (ImageView) root.findViewById(R.id.swapping_image);
        mHeadline = (CustomTypefaceTextView) root.findViewById(R.id.headline);
        mEmptyText = (CustomTypefaceTextView) root.findViewById(R.id.empty_image_text);

        currentPath = null;
        // Loops until the DAO returns a non-null path, for one round of the spectra at most; each
        // pass calls getSpectrum, which moves to the next spectrum and picks a new random window.
        for (int i = 0; currentPath == null && i < SPECTRUM.values().length; i++) {
            long[] spec = getSpectrum();
            String[] obImage = mPicDao.getRandomOnBoardingImage(spec[1], spec[0]);
            currentPath = obImage[0];
            currentTitle = obImage[1];
        }

        // The photo views show only when the manager allows images and a path was found; otherwise
        // the empty text and the icon animation stay visible.
        if (OnBoardingManager.getInstance().showImages() && currentPath != null) {
            mEmptyText.setVisibility(View.GONE);
            mSwappingImage.setVisibility(View.GONE);
            mHeadline.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
            mHeadline.setVisibility(View.GONE);
            mImage.setImageBitmap(null);
        }
        if (currentPath != null) {
            // Fetches the chosen image ahead of the first timed load, without a target.
            mRequestManager.load(currentPath).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).preload();
        }

        Drawable placesDrawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_places_white);
        Drawable sunsetDrawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_ql_sunset_white);
        Drawable eventsDrawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_ql_events_white);
        Drawable travelsDrawable = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_ql_travel_white);

        // SRC_ATOP tints only the opaque pixels, so each white icon keeps its shape in light gray.
        int bucket_color = getActivity().getResources().getColor(R.color.light_gray);

        placesDrawable.setColorFilter(bucket_color, PorterDuff.Mode.SRC_ATOP);
        sunsetDrawable.setColorFilter(bucket_color, PorterDuff.Mode.SRC_ATOP);
        eventsDrawable.setColorFilter(bucket_color, PorterDuff.Mode.SRC_ATOP);
        travelsDrawable.setColorFilter(bucket_color, PorterDuff.Mode.SRC_ATOP);

        // Four frames of 750 ms make a 3-second loop with 250 ms fades; it repeats until
        // animateIconDrawableOut stops it.
        animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(placesDrawable, 750);
        animationDrawable.addFrame(sunsetDrawable, 750);
        animationDrawable.addFrame(eventsDrawable, 750);
        animationDrawable.addFrame(travelsDrawable, 750);
        animationDrawable.setEnterFadeDuration(250);
        animationDrawable.setExitFadeDuration(250);
        mSwappingImage.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // When images are not yet allowed, the first tick waits 1800 ms, so the empty screen and
        // icon loop show first.
        setTimer(OnBoardingManager.getInstance().showImages() ? 0 : 1800);
    }

    /**
     * The base class's list and filter hooks do nothing in this fragment.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void showList() {
    }

    @Override
    public void updateData() {
    }

    @Override
    public void setUnfilteredData() {
    }

    @Override
    public void setFilteredData() {
    }

    @Override
    public boolean hasUnfilteredData() {
        return false;
    }

    /**
     * Only refreshes the flag; the next timer tick is what acts on it.
     */
    @Subscribe
    public void onTagsDownloadUpdate(TagsDownloadUpdate event) {
        int threshold = getCoreServices().getCoreConfig().getUIConfig().getAlbumThreshold();
        enoughTagsReceived = DataManager.getTagsDAO(getContext()).getCountOfMyStuffTags(threshold) >= MIN_TAGS_RECEIVED_TO_CANCEL;
    }

    enum SPECTRUM {
        YEARS,
        MONTHS,
        WEEKS,
        DAYS;

        /**
         * YEARS falls through to the default of 365 days in milliseconds. The `1000l` factor makes
         * the last multiplication a long, so 31,536,000,000 does not overflow int.
         */
        static public long getSpec(SPECTRUM val) {
            long ret = 365 * 24 * 60 * 60 * 1000l;
            switch (val) {
                case MONTHS:
                    ret = 2678400000L;
                    break;
                case WEEKS:
                    ret = DateUtils.WEEK_IN_MILLIS;
                    break;
                case DAYS:
                    ret = DateUtils.DAY_IN_MILLIS;
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    /**
     * Fades the empty text over 100 ms and then removes it. Once it is GONE, later calls do
     * nothing.
     */
    private void animateEmptyViewOut() {
        if (mEmptyText != null && mEmptyText.getVisibility() == View.VISIBLE) {
            mEmptyText.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mEmptyText.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * After the fade the icon animation is stopped too, so its frames stop cycling while hidden.
     */
    private void animateIconDrawableOut() {
        if (mSwappingImage != null && mSwappingImage.getAlpha() != 0.0f && mSwappingImage.getVisibility() == View.VISIBLE) {
            mSwappingImage.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mSwappingImage.setVisibility(View.GONE);
                    animationDrawable.stop();
                }
            }).start();
        }
    }

    /**
     * Returns {end, start} of a time window. The end lies a random whole number of window lengths
     * before now, and the start lies one window length before that. Each call also advances
     * currSpectrum. For example, WEEKS with nextInt(2) returning 1 gives end = now − 1 week and
     * start = now − 2 weeks. YEARS uses nextInt(1), which is always 0, so it covers the last 365
     * days.
     */
    private long[] getSpectrum() {
        long[] ret = new long[2];
        Random random = new Random();
        long milliSec = SPECTRUM.getSpec(currSpectrum);
        int startMilli = 1;
        switch (currSpectrum) {
            case YEARS:
                startMilli = random.nextInt(1);
                currSpectrum = SPECTRUM.MONTHS;
                break;
            case MONTHS:
                startMilli = random.nextInt(10);
                currSpectrum = SPECTRUM.WEEKS;
                break;
            case WEEKS:
                startMilli = random.nextInt(2);
                currSpectrum = SPECTRUM.DAYS;
                break;
            case DAYS:
                startMilli = random.nextInt(5);
                currSpectrum = SPECTRUM.YEARS;
                break;
        }
        // The int multiplier times the long length is computed as a long, so a large multiplier
        // does not overflow.
        ret[0] = System.currentTimeMillis() - (startMilli * milliSec);
        ret[1] = ret[0] - milliSec;
        return ret;
    }

    /**
     * Views are touched only from this runnable on the UI handler, since the Timer thread calls
     * this method.
     */
    private void postUIUpdate() {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {

                    com.bumptech.glide.DrawableRequestBuilder<String> glide = mRequestManager.load(currentPath).centerCrop();
                    if (lastImagePath != null) {
                        // The previous image loads as the thumbnail, so it stays on screen until
                        // the new one is ready.
                        glide.thumbnail(mRequestManager.load(lastImagePath).centerCrop());
                    }
                    glide.animate(R.anim.fade_in_halfway).
                            listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                        boolean isFirstResource) {
                                    if (e != null) {
                                        Logger.e("Glide", "exception: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                    // Schedules the next tick at once. The failed path is already
                                    // in the displayed set, so the random search avoids it.
                                    setTimer(0);
                                    // Returning false lets Glide handle the failure itself.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
                                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                        boolean isFromMemoryCache, boolean isFirstResource) {
                                    animateEmptyViewOut();
                                    animateIconDrawableOut();
                                    OnBoardingManager.getInstance().increaseAmountShowed();
                                    OnBoardingManager.getInstance().setShowImages(true);
                                    // The next tick is counted from when this image is ready, not
                                    // from when its load started.
                                    setTimer(TIME_BETWEEN_IMAGES);
                                    // The full image always updates the headline. Only a
                                    // non-first resource, that is one shown after the thumbnail,
                                    // runs the crossfade.
                                    // Returning true from here tells the request that the
                                    // animation already set the resource.
                                    mHeadline.setText(currentTitle);
                                    // The headline is faded in and raised above the image only
                                    // while it is not fully opaque.
                                    if (mHeadline.getAlpha() != 1.0f) {
                                        mHeadline.setVisibility(View.VISIBLE);
                                        mHeadline.animate().alpha(1.0f).setDuration(300).start();
                                        mHeadline.bringToFront();
                                    }
                                    if (!isFirstResource) {
                                        return new com.bumptech.glide.request.animation.DrawableCrossFadeFactory<com.bumptech.glide.load.resource.drawable.GlideDrawable>().build(false, false).
                                                animate(resource, (com.bumptech.glide.request.animation.GlideAnimation.ViewAdapter) target);
                                    }
                                    return false;
                                }
                            }).centerCrop().into(mImage);
                    // When the view or host is gone, the load callbacks may not run, so the next
                    // tick is scheduled here to keep the loop going.
                    if (mImage == null || !isAdded() || getActivity() == null) {
                        setTimer(TIME_BETWEEN_IMAGES);
                    }
                }
            }
        });
    }

    private boolean resetOnboardingPositionIfNeeded() {
        // Once the position reaches the manager's maximum, it wraps back to the start; this needs
        // an attached activity.
        if (OnBoardingManager.getInstance().getCurrentOnBoardingPosition() >= OnBoardingManager.getInstance().
                getMaxOnboardingImages()
                && getActivity() != null) {
            OnBoardingManager.getInstance().resetCurrentOnboardingPosition();
            return true;
        }
        return false;
    }

    /**
     * Each call cancels the previous Timer and makes a new one-shot Timer in the field. The next
     * image is scheduled only from the load callbacks or from the check after the
     * load, so one tick starts one load.
     */
    private void setTimer(final long period) {
        if (mImageTimer != null) {
            mImageTimer.cancel();
        }
        // Each Timer runs its task on its own thread, which is why the UI work is posted to the
        // handler.
        mImageTimer = new Timer();
        mImageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                OnBoardingManager onBoardingManager = OnBoardingManager.getInstance();
                // The reset runs before the position is read, so the index used below has already
                // wrapped.
                resetOnboardingPositionIfNeeded();
                // Checked before a new image is picked, so once the condition holds no further
                // load starts.
                if (stopOnboardingIfTagsReceived()) {
                    return;
                }
                int currentPosition = onBoardingManager.getCurrentOnBoardingPosition();
                // The image now on screen becomes the thumbnail of the next load.
                if (currentPath != null && !mIsFirstImage) {
                    lastImagePath = currentPath;
                }
                // The manager's list is used in order first; only after the position passes its
                // end does the random DAO search run.
                if (onBoardingManager.getOnBoardingImages().size() > currentPosition) {
                    currentPath = OnBoardingManager.getInstance().getOnBoardingImages().get(currentPosition).getPath();
                    currentTitle = OnBoardingManager.getInstance().getOnBoardingImages().get(currentPosition).getHeadline();
                    onBoardingManager.increaseCurrentOnBoardingPosition();
                } else {
                    String[] obImage = {null, null};
                    // Skips paths that were already shown, for one round of the spectra at most;
                    // without an unseen path the image it shows stays.
                    for (int i = 0; i < SPECTRUM.values().length
                            && (obImage[0] == null || onBoardingManager.getDisplayedImages().contains(obImage[0])); i++) {
                        long[] spec = getSpectrum();
                        obImage = mPicDao.getRandomOnBoardingImage(spec[1], spec[0]);
                    }
                    // If no unseen path was found, currentPath keeps the previous image, which is
                    // then added and loaded again.
                    if (obImage[0] != null && !onBoardingManager.getDisplayedImages().contains(obImage[0])) {
                        currentPath = obImage[0];
                        currentTitle = obImage[1];
                    }
                }
                // With no image at all, the empty text stays and the next tick tries again.
                if (currentPath == null) {
                    setTimer(TIME_BETWEEN_IMAGES);
                    return;
                }
                // Recording the path lets later random searches skip it.
                onBoardingManager.getDisplayedImages().add(currentPath);
                mIsFirstImage = false;
                postUIUpdate();
            }
        }, period);
    }

    private boolean stopOnboardingIfTagsReceived() {
        // Both conditions must hold: enough tags counted, and at least the manager's minimum
        // number of images shown, which onResourceReady counts.
        if (enoughTagsReceived && OnBoardingManager.getInstance().getAmountShowed() >= OnBoardingManager.MIN_ONBOARDING_SHOWN_IMAGES) {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        // Stores false under "show_onboarding" only while a context is still
                        // attached.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                                .putBoolean("show_onboarding", false).apply();
                    }
                    if (getParentFragment() != null && getParentFragment() instanceof MainPagerFragment) {
                        ((MainPagerFragment) getParentFragment()).stopOnBoarding();
                    }
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the Timer stops any pending tick from posting a load after the views are
        // destroyed.
        if (mImageTimer != null) {
            mImageTimer.cancel();
        }
        super.onDestroyView();
    }

    public static class OnboardingCompletedEvent {

    }
}
