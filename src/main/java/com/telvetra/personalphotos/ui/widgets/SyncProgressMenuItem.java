package com.telvetra.personalphotos.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ActionProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.utils.UploadManager;
import com.telvetra.personalphotos.ui.custom.UploadStatusDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Action-bar item showing the upload progress: a spinner with the uploaded percentage while
 * photos are uploading, the uploaded count once done. A click opens the upload status dialog
 * below the bar. While locked (during onboarding) the holder keeps the status message on screen
 * and clicks are ignored.
 */
public class SyncProgressMenuItem extends ActionProvider {

    private final LockableProgressMessageHolder mHolder;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private View mActionView;
    private boolean isLocked = false;
    private boolean isDialogShowing = false;

    public SyncProgressMenuItem(LockableProgressMessageHolder holder) {
        // The holder's activity is the context the provider and its views are built with.
        super(holder.getSupportActivity());
        mHolder = holder;
    }

    @Override
    public View onCreateActionView() {
        Context context = mHolder.getSupportActivity();
        FrameLayout frame = new FrameLayout(context);
        // 32 dp in pixels, e.g. density 2.0 gives 64 px for both the spinner and the text.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        frame.addView(mProgressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        mProgressText = new TextView(context);
        // The unit is sp, the TextView default.
        mProgressText.setTextSize(10);
        mProgressText.setTextColor(Color.WHITE);
        mProgressText.setGravity(Gravity.CENTER);
        frame.addView(mProgressText, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        mActionView = frame;
        // Sets the current state at once instead of waiting for the next progress change.
        invalidateIcon();
        return frame;
    }

    /**
     * Reads the upload counts again and updates the item; before the view exists it does nothing.
     */
    public void invalidateIcon() {
        if (mProgressBar == null) {
            return;
        }
        int total = UploadManager.getInstance().getTotalImagesAmount();
        int uploaded = UploadManager.getInstance().getTotalUploadedImages();
        // The float division keeps the fraction, e.g. 3 of 8 shows 37% (truncated); with total 0
        // this branch is skipped, so there is no division by zero.
        if (uploaded < total) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressText.setText((int) ((uploaded / (float) total) * 100f) + "%");
        } else {
            mProgressBar.setVisibility(View.GONE);
            // Once everything is uploaded, or nothing is queued, the count replaces the
            // percentage.
            mProgressText.setText(Integer.toString(uploaded));
        }
    }

    public void onProgressChanged() {
        invalidateIcon();
    }

    /**
     * Shows the status message through the holder and keeps it until unLock.
     */
    public void displayAndLock() {
        // Set before the message is shown, so a click in between is already ignored.
        isLocked = true;
        mHolder.showMessage();
    }

    public void unLock() {
        isLocked = false;
    }

    public void hideMessage() {
        mHolder.hideMessage();
    }

    /**
     * Opens the upload status dialog just below the item, at most one at a time.
     */
    public void onItemClick() {
        AppCompatActivity activity = mHolder.getSupportActivity();
        Logger.d("SyncProgressFlow", "onItemClick locked: " + isLocked + " showing: " + isDialogShowing);
        // Clicks are ignored while locked, while a dialog is open, or when the activity is gone or
        // closing.
        if (isLocked || isDialogShowing || activity == null || activity.isFinishing()) {
            return;
        }
        int translationY = 0;
        if (mActionView != null) {
            int[] location = new int[2];
            mActionView.getLocationOnScreen(location);
            // The item's bottom edge on screen, so the dialog opens just below the bar; without
            // the view it opens at 0.
            translationY = location[1] + mActionView.getHeight();
        }
        // Set before showing, so a quick second click does not open another dialog.
        isDialogShowing = true;
        // EventBus refuses a second register of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        UploadStatusDialogFragment.newInstance(translationY)
                .show(activity.getSupportFragmentManager(), UploadStatusDialogFragment.class.getSimpleName());
    }

    /**
     * Delivered on the main thread, the same thread that reads the flag in onItemClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadStatusDismissed(UploadStatusDismissedEvent event) {
        isDialogShowing = false;
        // Unregistered until the next click, so events go only to an open dialog's owner.
        EventBus.getDefault().unregister(this);
    }

    public interface LockableProgressMessageHolder {
        void showMessage();

        void hideMessage();

        AppCompatActivity getSupportActivity();
    }

    /**
     * Posted when the upload status dialog closes.
     */
    public static class UploadStatusDismissedEvent {
    }
}
