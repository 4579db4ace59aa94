/*
 * Builds the onboarding image list by polling the API over and over. Calling start stores the
 * application and API, then pollOnboarding waits one second and asks for images, passing this
 * object as the callback. Each success adds photo ids not yet in onBoardingImages, preloads the
 * first image once, and polls again while the list is below mMaxOnboardingImages and stop has not
 * been called. A failure schedules a retry after 500 ms, at most twice over the object's life. The
 * UI reads and advances the shown-count, position and displayed-image list through the getters and
 * increase/reset methods of the single shared instance.
 */
package com.telvetra.personalphotos.ui.activities.onboarding;

import android.os.Handler;

import com.bumptech.glide.Glide;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.core.PersonalPhotosAPI;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.service.api.APICallback;
import com.telvetra.personalphotos.service.api.FailureResponse;
import com.telvetra.personalphotos.service.api.NetworkError;
import com.telvetra.personalphotos.service.api.model.BoardingImage;
import com.telvetra.personalphotos.service.v3.model.OnBoardingImage;
import com.telvetra.personalphotos.service.v3.model.responses.OnBoardingResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnBoardingManager implements APICallback<OnBoardingResponse> {

    /**
     * Created on the first getInstance call and reused after that, so list, counters and flags
     * persist between screens.
     */
    private static OnBoardingManager INSTANCE;
    public static final int MIN_ONBOARDING_SHOWN_IMAGES = 4;
    public static final int DEFAULT_MAX_ONBOARDING_IMAGES = 20;
    /**
     * Upper bound on the list size. Polling after a success stops once the size reaches this
     * value.
     */
    private int mMaxOnboardingImages = DEFAULT_MAX_ONBOARDING_IMAGES;
    /**
     * Never reset. Failures 1 and 2 schedule a retry and the third does not, so the whole lifetime
     * allows two retries.
     */
    private int failedRequestsCount = 0;
    /**
     * Read only after a success. A retry already scheduled from a failure still polls after stop.
     */
    private boolean shouldPoll = true;
    private PersonalPhotosAPI ppApi;
    /**
     * Set when the preload is queued, not when it finishes. Later merges skip the preload even if
     * Glide's load fails.
     */
    private boolean preloadedFirstImage = false;
    private int amountShowed = 0;
    private int currentOnBoardingPosition = 0;
    private boolean showImages = false;
    private List<BoardingImage> onBoardingImages = new ArrayList<>();
    /**
     * getDisplayedImages returns this list itself, so changes made by callers are seen by every
     * other caller.
     */
    private ArrayList<String> mDisplayedImages = new ArrayList<>();
    private PhotosApplication app;

    private OnBoardingManager() {}

    /**
     * Called after every successful merge. It does nothing until the list has an element, and
     * after that it does nothing because the flag is set.
     */
    private void cacheFirstImage() {
        if (getOnBoardingImages().size() > 0 && !preloadedFirstImage) {
            Handler mainHandler = new Handler(app.getMainLooper());
            // Preload the first onboarding image through Glide on the main thread
            Runnable cacheRunnable = new Runnable() {
                @Override
                public void run() {
                    // The path is looked up again from the first image's pid when the runnable
                    // runs, not taken from the stored path.
                    Glide.with(app).load(DataManager.getPicDAO(app).getFilePathForHash(getOnBoardingImages().get(0).getPid())).preload();
                }
            };
            mainHandler.post(cacheRunnable);
            preloadedFirstImage = true;
        }


    }

    /**
     * Has no setup of its own. start must run before any poll, because app and ppApi are assigned
     * only there.
     */
    public static OnBoardingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OnBoardingManager();
        }
        return INSTANCE;
    }

    /**
     * Blocks whichever thread calls it for one second before each request, which spaces out the
     * repeated polls. An interrupt only cuts the wait short.
     */
    private void pollOnboarding() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        ppApi.pollOnBoardingImages(app, this);
    }

    public int getAmountShowed() {
        return amountShowed;
    }

    public int getCurrentOnBoardingPosition() {
        return currentOnBoardingPosition;
    }

    public ArrayList<String> getDisplayedImages() {
        return mDisplayedImages;
    }

    public int getMaxOnboardingImages() {
        return mMaxOnboardingImages;
    }

    public List<BoardingImage> getOnBoardingImages() {
        return onBoardingImages;
    }

    public void increaseAmountShowed() {
        this.amountShowed++;
    }

    public void increaseCurrentOnBoardingPosition() {
        this.currentOnBoardingPosition++;
    }

    @Override
    public void onAPIFailure(FailureResponse response) {
        failedRequestsCount++;
        if (failedRequestsCount < 3) {
            // Each retry gets its own Timer thread. With the one-second sleep inside
            // pollOnboarding, the next request goes out about 1.5 s after the failure.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    pollOnboarding();
                }
            };
            timer.schedule(task, 500);
        }
    }

    @Override
    public void onAPISuccess(OnBoardingResponse response) {
        // Merges the response into onBoardingImages, keeping the existing entries and their order.
        for (OnBoardingImage onBoardingImage : response.getOnBoardingImageList()) {
            // Skip images that are already in the list
            boolean shouldAdd = true;
            for (BoardingImage image : onBoardingImages) {
                // The flag ends true only when no stored pid equals the photo id. An empty list
                // leaves it true, so the first response adds everything.
                if (!image.getPid().equals(onBoardingImage.getPhotoId())) {
                    shouldAdd = true;
                } else {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                BoardingImage newImage = new BoardingImage();
                newImage.setHeadline(onBoardingImage.getHeadline());
                newImage.setPid(onBoardingImage.getPhotoId());
                // The path comes from the picture DAO by hash at merge time.
                newImage.setPath(DataManager.getPicDAO(null).getFilePathForHash(onBoardingImage.getPhotoId()));
                onBoardingImages.add(newImage);
            }
        }
        cacheFirstImage();
        // Example: max 20 with 12 images stored polls again, while 20 stored stops. A response of
        // only duplicates leaves the size unchanged, so polling goes on.
        if (onBoardingImages.size() < mMaxOnboardingImages && shouldPoll) {
            pollOnboarding();
        }
    }

    /**
     * Does nothing, so an exception ends the polling chain with no retry.
     */
    @Override
    public void onException(Throwable throwable) {

    }

    /**
     * Also does nothing, so a network failure ends polling too.
     */
    @Override
    public void onNetworkFailure(NetworkError error) {

    }

    public void resetCurrentOnboardingPosition() {
        this.currentOnBoardingPosition = 0;
    }

    public void setMaxOnboardingImages(int maxOnboardingImages) {
        this.mMaxOnboardingImages = maxOnboardingImages;
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
    }

    public boolean showImages() {
        return showImages;
    }

    public void start(PhotosApplication app) {
        this.app = app;
        this.ppApi = app.getCoreServices().getAPI();
        pollOnboarding();
    }

    /**
     * Blocks only the next poll after a success. It cancels neither a request in flight nor a
     * pending failure retry.
     */
    public void stop() {
        shouldPoll = false;
    }
}
