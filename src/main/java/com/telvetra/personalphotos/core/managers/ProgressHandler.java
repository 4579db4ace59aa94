/*
 * Throttles upload-progress refreshes and fans them out to registered observers. Each
 * InvalidateProgressEvent on the default EventBus schedules a message on DelayedHandler unless one
 * is already pending. When it fires 500 ms later, notifyProgressObservers reads connectivity and
 * the UploadManager totals, stores whether the upload is complete in default shared preferences,
 * and calls every observer. Bus registration follows the observer list: it starts at construction,
 * is dropped when the last observer leaves and is restored when one is added.
 */
package com.telvetra.personalphotos.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.service.utils.NetworkUtils;
import com.telvetra.personalphotos.service.utils.UploadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgressHandler {

    /**
     * notifyProgressObservers stores true under this key once the uploaded count reaches the
     * total, for example 12 of 12, and also when both counts are 0.
     */
    public static final String PREF_LOCAL_UPLOAD_COMPLETE = "pref_local_upload_complete";

    public interface ProgressObserver {
        public void onProgressUpdated(boolean isConnected, int uploaded, int toUpload);
    }

    public static final int ARG_HANDLER_WHAT = 10;

    private final Context context;
    private final List<ProgressObserver> observerList;
    private final Handler handler;

    /**
     * Used as the message obj, so hasMessages matches only the messages this instance queued.
     */
    private Object token;

    public ProgressHandler(Context context) {
        this.context = context;
        this.observerList = Collections.synchronizedList(new ArrayList<ProgressObserver>());
        // Handler's no-argument constructor binds to the current thread's Looper, so this
        // constructor must run on a thread that has one, and observers are then notified on that
        // thread.
        this.handler = new DelayedHandler(this);
        this.token = new Object();

        EventBus.getDefault().register(this);
    }

    private void notifyProgressObservers() {
        boolean isConnected = NetworkUtils.isConnected(context);

        UploadManager manager = UploadManager.getInstance();
        int uploaded = manager.getTotalUploadedImages();
        int toUpload = manager.getTotalImagesAmount();

        SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sPreferences.edit().putBoolean(PREF_LOCAL_UPLOAD_COMPLETE, uploaded >= toUpload).commit();

        // A synchronizedList must be locked by hand while iterating, or a concurrent register or
        // unregister could throw ConcurrentModificationException. Observers run while the lock is
        // held.
        synchronized (this.observerList) {
            if (!this.observerList.isEmpty()) {
                for (ProgressObserver observer : this.observerList) {
                    observer.onProgressUpdated(isConnected, uploaded, toUpload);
                }
            }
        }
    }

    /**
     * Runs on an EventBus background thread. Events at 0, 100 and 400 ms leave one message pending
     * and yield one notification near 500 ms. An event at 600 ms, after that message ran,
     * schedules another near 1100 ms.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onProgressEvent(InvalidateProgressEvent event) {
        // Coalesce bursts of events into one delayed notification
        if (!this.handler.hasMessages(ARG_HANDLER_WHAT, this.token)) {
            this.handler.sendMessageAtTime(Message.obtain(this.handler, ARG_HANDLER_WHAT, this.token),
                    SystemClock.uptimeMillis() + 500L);
        }
    }

    public void registerProgressObserver(ProgressObserver observer) {
        if (observer != null) {
            synchronized (this.observerList) {
                // contains makes a duplicate registration a no-op. A new observer is answered at
                // once on the calling thread with current values, instead of waiting for the next
                // event.
                if (!this.observerList.contains(observer)) {
                    this.observerList.add(observer);
                    boolean isConnected = NetworkUtils.isConnected(context);
                    UploadManager manager = UploadManager.getInstance();
                    observer.onProgressUpdated(isConnected, manager.getTotalUploadedImages(),
                            manager.getTotalImagesAmount());
                }
            }
            if (!this.observerList.isEmpty() && !EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    public void unregisterProgressObserver(ProgressObserver observer) {
        if (observer != null) {
            synchronized (this.observerList) {
                this.observerList.remove(observer);
            }
            // Unregisters only when no observers remain. A message already queued still runs and
            // then finds an empty list.
            if (EventBus.getDefault().isRegistered(this)
                    && this.observerList.size() == 0) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    private static class DelayedHandler extends Handler {
        /**
         * Weak reference so a queued message does not keep the ProgressHandler reachable. If it
         * has been collected, the message is dropped.
         */
        private WeakReference<ProgressHandler> progressHandlerRef;

        public DelayedHandler(ProgressHandler progressHandler) {
            this.progressHandlerRef = new WeakReference<>(progressHandler);
        }

        @Override
        public void handleMessage(Message message) {
            ProgressHandler progressHandler = progressHandlerRef.get();
            if (progressHandler != null) {
                progressHandler.notifyProgressObservers();
            }
        }
    }

    public static final class InvalidateProgressEvent {
    }
}
