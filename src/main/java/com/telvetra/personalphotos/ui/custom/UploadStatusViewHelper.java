/*
 * Keeps an upload status panel in step with upload progress. startHelping shows the root view and
 * registers the helper with the application's ProgressHandler. Each onProgressUpdated posts one
 * shared Runnable to the root view; that Runnable reads counts from UploadManager, picks a title
 * and message for the complete, offline or in-progress state, and updates the texts and progress
 * bar. onFinishHelping unregisters the observer and removes any pending post, so it pairs with
 * startHelping. The application context is used for string lookups and is cast to
 * PhotosApplication to reach core services.
 */
package com.telvetra.personalphotos.ui.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.service.utils.NetworkUtils;
import com.telvetra.personalphotos.service.utils.UploadManager;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class UploadStatusViewHelper implements ProgressHandler.ProgressObserver {

    /**
     * Created lazily on the first progress update and then reused, so removeCallbacks in
     * onFinishHelping can cancel a pending post of this same instance.
     */
    private ProgressStateRunnable mProgressStateRunnable;
    private ProgressBar messageProgress;
    private TextView messageTitle;
    private TextView messageCountLeft;
    private TextView messageSecondary;
    private View dividerView;
    private View rootView;
    private int mTotalImagesAmount;
    private int mCurrentProgress;
    private int mTotalUploadedImagesAmount;

    /**
     * Application context taken from the root view; string lookups go through it, and it is cast
     * to PhotosApplication to reach core services.
     */
    private Context mAppContext;

    public UploadStatusViewHelper(View rootView) {
        this.mAppContext = rootView.getContext().getApplicationContext();
        this.rootView = rootView;
        assignViews(rootView);
    }

    private void assignViews(View rootView) {
        dividerView = rootView.findViewById(R.id.divider);
        messageTitle = (TextView) rootView.findViewById(R.id.message_title);
        messageTitle.setTypeface(CustomTypefaceManager.getInstance(rootView.getContext()).getTypeface(Typeface.NORMAL));
        messageCountLeft = (TextView) rootView.findViewById(R.id.message_upload_count);
        messageCountLeft.setTypeface(CustomTypefaceManager.getInstance(rootView.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_LIGHT));
        messageSecondary = (TextView) rootView.findViewById(R.id.message_extra);
        messageSecondary.setTypeface(CustomTypefaceManager.getInstance(rootView.getContext()).getTypeface(Typeface.NORMAL));
        messageProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        // Tints the bar's progress drawable with the accent colour; SRC_IN keeps the drawable's
        // shape and replaces its colour.
        messageProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(messageCountLeft.getContext(), R.color.progressbar_accent), PorterDuff.Mode.SRC_IN);
    }

    private void updateCounts() {
        this.mTotalImagesAmount = UploadManager.getInstance().getTotalImagesAmount();
        this.mTotalUploadedImagesAmount = UploadManager.getInstance().getTotalUploadedImages();
        // Percent done, truncated by the int cast: 7 of 9 uploaded gives 0.777 * 100 = 77.7,
        // stored as 77. With a total of zero and zero uploaded, 0f/0f is NaN and the cast gives 0.
        this.mCurrentProgress = (int) (((float) mTotalUploadedImagesAmount / (float) mTotalImagesAmount) * 100f);
    }

    private void updateMessage(String title, String secondary) {

        // Returns without changes if the views were not found in the layout.
        if (messageCountLeft == null || messageTitle == null) {
            return;
        }

        if (secondary == null) {
            messageCountLeft.setVisibility(View.GONE);
        } else {
            messageCountLeft.setVisibility(View.VISIBLE);
            messageCountLeft.setText(secondary);
        }

        messageTitle.setText(title);

        // While uploads remain, the bar shows determinate progress and the count text is visible;
        // setProgress is skipped when the value is unchanged.
        if (mTotalImagesAmount != mTotalUploadedImagesAmount) {
            messageProgress.setVisibility(View.VISIBLE);
            messageProgress.setIndeterminate(false);
            if (messageProgress.getProgress() != mCurrentProgress) {
                messageProgress.setProgress(mCurrentProgress);
            }
            messageSecondary.setVisibility(View.GONE);
            messageCountLeft.setVisibility(View.VISIBLE);
        } else {
            // When every image is uploaded, the bar is hidden but left at 100 of 100, and the
            // message moves from the count text to the secondary text.
            messageProgress.setVisibility(View.GONE);
            messageProgress.setIndeterminate(true);

            if(mTotalImagesAmount == mTotalUploadedImagesAmount) {
                messageSecondary.setVisibility(View.GONE);
                messageProgress.setProgress(100);
                messageProgress.setMax(100);
                messageProgress.setIndeterminate(false);
            } else {
                messageSecondary.setVisibility(View.VISIBLE);
            }
            messageCountLeft.setVisibility(View.GONE);

            if (secondary != null) {
                messageSecondary.setVisibility(View.VISIBLE);
                messageSecondary.setText(secondary);
            }
        }
    }



    public final String getString(int resourceID) {
        return mAppContext.getResources().getString(resourceID);
    }

    public final String getString(int resourceId, Object... formatArgs) {
        return mAppContext.getResources().getString(resourceId, formatArgs);
    }


    public void onFinishHelping() {
        onFinishHelping(false);
    }

    /**
     * Unregisters from the ProgressHandler and removes a queued status refresh; when
     * hideAfterHelping is true it also hides the root view.
     */
    public void onFinishHelping(boolean hideAfterHelping) {
        ((PhotosApplication) mAppContext.getApplicationContext()).getCoreServices().getProgressHandler().unregisterProgressObserver(this);
        rootView.removeCallbacks(mProgressStateRunnable);
        if (hideAfterHelping) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressUpdated(boolean started, int total, int current) {
        if (mProgressStateRunnable == null) {
            mProgressStateRunnable = new ProgressStateRunnable();
        }
        rootView.post(mProgressStateRunnable);
    }

    /**
     * Shows the divider when the layout contains one.
     */
    public void setNonDialogBackground() {
        if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void startHelping() {
        rootView.setVisibility(View.VISIBLE);
        ((PhotosApplication) mAppContext).getCoreServices().getProgressHandler().registerProgressObserver(this);
    }

    /**
     * Chooses the panel state. If every image is uploaded, it shows the complete message. With no
     * network, it shows the paused title with a Wi-Fi-only or no-connection reason, chosen from
     * the network state manager. Otherwise it shows the in-progress title with the number left, so
     * 9 total and 7 uploaded gives a count of 2.
     */
    private class ProgressStateRunnable implements Runnable {

        @Override
        public void run() {
            updateCounts();
            if(mTotalImagesAmount == mTotalUploadedImagesAmount) {
                updateMessage(getString(R.string.organizing_complete), "You're all set!");
            } else if (!NetworkUtils.isConnected(mAppContext)) {
                if(((PhotosApplication)(mAppContext)).getCoreServices().getServiceManager().getNetworkStateManager().useOnlyWifi()) {
                    updateMessage(getString(R.string.organizing_paused), getString(R.string.upload_no_wifi));
                } else {
                    updateMessage(getString(R.string.organizing_paused), getString(R.string.upload_no_connection));
                }
            } else {
                updateMessage(getString(R.string.organizing_photos), getString(R.string.count_left, (mTotalImagesAmount - mTotalUploadedImagesAmount)));
            }
        }
    }
}
