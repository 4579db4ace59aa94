/*
 * Watches the MediaStore image and video tables, internal and external, for changes. After one
 * second with no further changes it starts MediaIndexerService, flagged as started by a content
 * observer. Each of the four observers feeds postMediaChanged, which debounces through a
 * main-looper Handler built in onCreate. The observers are registered in onCreate after that
 * Handler exists and unregistered in onDestroy. The service returns START_STICKY and gives bound
 * clients access to itself through LocalBinder.
 */
package com.telvetra.personalphotos.core.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.telvetra.personalphotos.common.logger.Logger;

public class StorageMonitorService extends Service {
    private static final String TAG = "StorageMonitorFlow";
    public Handler mHandler;

    /**
     * The what code of the debounced message; only this code triggers a database update.
     */
    public static final int MESSAGE_MEDIA_CHANGED = 53;

    private ContentResolver mResolver;

    /**
     * Repeated calls reach onStartCommand again without a second onCreate, so the observers are
     * registered only once per service instance.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, StorageMonitorService.class));
    }

    /**
     * Each observer logs and calls postMediaChanged; the no-uri onChange forwards to the uri
     * variant with null, so both behave the same.
     */
    private ContentObserver mInternalPhotoObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.d(TAG, "Photo Internal Content Observer changed: uri: " + uri + " self? " + selfChange);
            postMediaChanged();
        }
    };

    private ContentObserver mExternalPhotoObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.d(TAG, "Photo External Content Observer changed: uri: " + uri + " self? " + selfChange);
            postMediaChanged();
        }
    };

    private ContentObserver mInternalVideoObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.d(TAG, "Video Internal Content Observer changed: uri: " + uri + " self? " + selfChange);
            postMediaChanged();
        }
    };

    private ContentObserver mExternalVideoObserver = new ContentObserver(mHandler) {

        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.d(TAG, "Video External Content Observer changed: uri: " + uri + " self? " + selfChange);
            postMediaChanged();
        }
    };

    /**
     * Dropping any queued message and posting it again delays the update until one second after
     * the last change. Example: changes at 0, 300 and 600 ms yield a single update at about 1600
     * ms.
     */
    private void postMediaChanged() {
        mHandler.removeMessages(MESSAGE_MEDIA_CHANGED);
        mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_CHANGED, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, which only returns this service instance, so binding
        // works within the same process.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        Logger.d(TAG, "Storage Monitoring Service onCreate()");
        super.onCreate();
        // Main-looper handler, so updateDataBase always runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_MEDIA_CHANGED) {
                    // Drops any copy queued since this message was posted, so this single update
                    // covers those changes too.
                    mHandler.removeMessages(MESSAGE_MEDIA_CHANGED);
                    updateDataBase();
                }
            }
        };
        mResolver = getContentResolver();
        // true means changes to individual item URIs under this table are also reported to this
        // observer.
        mResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                true, // notify for descendants
                mInternalPhotoObserver);
        mResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, // notify for descendants
                mExternalPhotoObserver);
        mResolver.registerContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                true, // notify for descendants
                mInternalVideoObserver);
        mResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true, // notify for descendants
                mExternalVideoObserver);
        Logger.d(TAG, "Storage Monitoring Service onCreate() returns");
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "Storage Monitoring Service onDestroy()");
        super.onDestroy();
        // Matches the four registrations in onCreate; mResolver is set there, so this relies on
        // onCreate having run.
        mResolver.unregisterContentObserver(mInternalPhotoObserver);
        mResolver.unregisterContentObserver(mExternalPhotoObserver);
        mResolver.unregisterContentObserver(mInternalVideoObserver);
        mResolver.unregisterContentObserver(mExternalVideoObserver);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "Storage Monitoring Service onStartCommand()");
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }


    public class LocalBinder extends Binder {
        public StorageMonitorService getService() {
            return StorageMonitorService.this;
        }
    }

    private void postUpdateEventAndStartService() {
        Logger.d("TimelineFlow", "starting media indexer from storage");
        Intent intent = new Intent(this, MediaIndexerService.class);
        // Tells MediaIndexerService that this start came from a storage change.
        intent.putExtra("extra_is_content_observer", true);
        startService(intent);
    }

    private void updateDataBase() {
        Logger.d(TAG, "updateDB start()");
        postUpdateEventAndStartService();
    }

    public static class ContentObserverChanged {

    }

}
