/*
 * Shows a single upload-status notification under one ID stored in default shared preferences. The
 * upload callbacks (start, count change, polling, network error) build the notification from one
 * shared builder, store it in mNotification and set shouldDisplayNotif; all but onStartUpload also
 * post it right away. As a foreground listener, it changes the stored notification's tap action
 * whenever the app switches state: in the background a tap opens SplashActivity, in the foreground
 * it sends a NOTIFICATION_OPEN broadcast. cancel clears the flag and removes the notification, so
 * later state changes do not post it again.
 */
package com.telvetra.personalphotos.ui.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.ForegroundListener;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.service.NetworkStateManager;
import com.telvetra.personalphotos.ui.activities.onboarding.SplashActivity;

import java.util.Random;

public class NotificationManager implements ForegroundListener.Listener{

    /**
     * Created lazily by getInstance; the Context passed on that first call is the one kept for the
     * instance's lifetime.
     */
    private static NotificationManager sInstance = null;

    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    Context mContext;
    Notification mNotification;
    /**
     * Set to true by every upload callback and to false by cancel; the foreground and background
     * callbacks only re-post while it is true.
     */
    boolean shouldDisplayNotif = false;

    /**
     * Every notify and cancel uses this ID, so each new status replaces the previous notification
     * instead of adding another.
     */
    private int ongoingNotificationId = -1;

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static NotificationManager getInstance(Context context){
        if (sInstance == null){
            sInstance = new NotificationManager(context);
        }

        return sInstance;
    }

    private NotificationManager(Context context) {
        mContext = context;
        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationBuilder = new NotificationCompat.Builder(context);
        ongoingNotificationId = getOngoingNotificationId(context);
        // Registration happens once, in the constructor, so the singleton receives every later
        // foreground and background change.
        ForegroundListener.get(mContext).addListener(this);
    }

    private Class<?> getCurrentClass() {
        return SplashActivity.class;
    }

    /**
     * Reads the persisted ID, using -1 to mean unset. On first use it picks a random int and
     * commits it synchronously, so restarts reuse the same ID and can still cancel a notification
     * posted by an earlier process.
     */
    public static int getOngoingNotificationId(Context ctx) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int ongoingNotificationId = prefs.getInt("ongoing_notif_id", -1);
        if (ongoingNotificationId == -1) {
            ongoingNotificationId = new Random().nextInt();
            prefs.edit().putInt("ongoing_notif_id", ongoingNotificationId).commit();
        }
        return ongoingNotificationId;
    }

    private void log(String msg){
    }

    public void cancel() {
        Logger.v("LEFT","cancel: " + ongoingNotificationId);
        shouldDisplayNotif = false;
        // The flag is cleared first so a state change arriving after this cannot post the
        // notification again.
        mNotificationManager.cancel(ongoingNotificationId);
    }

    public int getNotificationId() {
        return ongoingNotificationId;
    }

    @Override
    public void onBecameBackground() {
        if (shouldDisplayNotif){
            // The request code 0 and FLAG_UPDATE_CURRENT match getDefaultNotificationBuilder, so
            // this updates the same PendingIntent instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, getCurrentClass()), PendingIntent.FLAG_UPDATE_CURRENT);
            // The built Notification's contentIntent is changed in place and re-posted, so the tap
            // action follows the app state without rebuilding the content.
            mNotification.contentIntent = pendingIntent;
            mNotificationManager.notify(ongoingNotificationId, mNotification);
        }
    }

    @Override
    public void onBecameForeground() {
        if (shouldDisplayNotif){
            Intent intent = new Intent();
            intent.setAction("com.telvetra.personalphotos.ui.NOTIFICATION_OPEN");
            // Request code 1 keeps this broadcast PendingIntent apart from the activity one that
            // uses code 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.contentIntent = pendingIntent;
            mNotificationManager.notify(ongoingNotificationId, mNotification);
        }

    }

    public Notification onNetworkError() {
        shouldDisplayNotif = true;
        PhotosApplication photosApplication =
                (PhotosApplication) mContext.getApplicationContext();
        NetworkStateManager networkStateManager = photosApplication.getCoreServices().getServiceManager().getNetworkStateManager();
        // Progress (0, 0, false) removes the bar, and the text depends on whether uploads are
        // limited to Wi-Fi.
        mNotification = getDefaultNotificationBuilder()
                .setContentTitle(mContext.getString(R.string.organizing_paused))
                .setOngoing(false)
                .setProgress(0, 0, false)
                .setContentText(networkStateManager.useOnlyWifi() ?
                        mContext.getString(R.string.upload_no_wifi) : mContext.getString(R.string.upload_no_connection))
                .setAutoCancel(true)
                .build();
        // This assignment replaces every flag that build() set with FLAG_AUTO_CANCEL alone.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(ongoingNotificationId, mNotification);
        Logger.v("LEFT","onNetworkError: " + ongoingNotificationId);
        return mNotification;

    }

    public Notification onPolling() {
        shouldDisplayNotif = true;
        // Indeterminate progress (0, 0, true) shows a moving bar without a count.
        mNotification = getDefaultNotificationBuilder().setProgress(0, 0, true)
                .setOngoing(false).setContentTitle(mContext.getString(R.string.hang_tight_no_dots)).setContentText(mContext.getString(R.string.finalizing_photos)).build();
        mNotificationManager.notify(ongoingNotificationId, mNotification);
        return mNotification;

    }

    public Notification onStartUpload() {
        shouldDisplayNotif = true;
        log("Start Upload");
        // This notification is built but not posted; the caller gets it back and decides what to
        // do with it. Only the title is set here, so text and progress left on the shared builder
        // by an earlier call carry over.
        mNotification = getDefaultNotificationBuilder().setContentTitle(mContext.getString(R.string.app_name)).build();
        return mNotification;
    }


    /**
     * Resets the shared builder to the default title, icon and color, with a content intent
     * that opens the app when it is in the background or broadcasts otherwise.
     */
    private NotificationCompat.Builder getDefaultNotificationBuilder() {
        Intent intent = new Intent();
        intent.setAction("com.telvetra.personalphotos.ui.NOTIFICATION_OPEN");
        // The builder is one shared instance, so settings that this method does not reset
        // (progress, ongoing, text, auto-cancel) persist from the previous call unless the caller
        // overrides them.
        mNotificationBuilder.setContentTitle(mContext.getString(R.string.uploading_photos))
                .setContentIntent(ForegroundListener.get().isBackground() ?
                                PendingIntent.getActivity(mContext, 0, new Intent(mContext, getCurrentClass()), PendingIntent.FLAG_UPDATE_CURRENT) :
                                PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .setSmallIcon(R.drawable.app_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.progressbar_accent));
        // Notification categories exist only from Lollipop on, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotificationBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        }
        return mNotificationBuilder;
    }

    public Notification onUploadCountChange(int currentCount, int totalCount) {
        shouldDisplayNotif = true;
        // For example, currentCount 3 and totalCount 10 fill the bar to 3/10 and pass 7 to the
        // count_left string.
        mNotification = getDefaultNotificationBuilder().setProgress(totalCount, currentCount, false)
                .setContentText(mContext.getString(R.string.count_left, totalCount - currentCount))
                .setContentTitle(mContext.getString(R.string.organizing_photos))
                .setOngoing(true)
                .build();

        mNotificationManager.notify(ongoingNotificationId, mNotification);
        Logger.v("LEFT","onUploadCountChange: " + ongoingNotificationId);
        return mNotification;
    }
}
