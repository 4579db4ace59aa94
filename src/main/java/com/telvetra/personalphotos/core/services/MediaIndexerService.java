/*
 * Indexes the device's images and videos into the local database. Once indexing reports back, it
 * starts the storage monitor, the delete service, the upload service and, when enabled in
 * preferences, the Facebook fetcher. onHandleIntent reads the phone media and passes them to a
 * MediaIndexer, with this service as listener. onMediaIndexed then starts the follow-up services
 * at once, or, if no configuration flag is stored yet, registers on the EventBus and starts them
 * when a ConfigUpdate arrives. The public static flags expose whether indexing is running and
 * whether the last run came from the content observer.
 */
package com.telvetra.personalphotos.core.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.common.events.UpdateFilter;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.FileUtils;
import com.telvetra.personalphotos.core.events.core.ConfigUpdate;
import com.telvetra.personalphotos.core.utils.MediaUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.MediaDAO;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;
import com.telvetra.personalphotos.ui.utils.MediaIndexer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * This Service is responsible for: <p>
 *     - Indexing the media on the device and then starting the delete and upload services
 * </p>
 */

public class MediaIndexerService extends IntentService implements MediaIndexer.MediaIndexerListener {

    public static final String EXTRA_IS_FROM_CONTENT_OBSERVER = "extra_is_content_observer";

    public static final String TAG = "SyncFilesFlow";
    public static final AtomicBoolean isMediaIndexerRunning = new AtomicBoolean(false);
    public static final AtomicBoolean isLastRunContentObserver = new AtomicBoolean(false);

    /**
     * Set in onHandleIntent and read in onMediaIndexed to decide whether to post
     * ContentObserverChanged.
     */
    private boolean isContentObserver;

    public MediaIndexerService() {
        super(MediaIndexerService.class.getSimpleName());
    }

    /**
     * Check whether reading storage files is denied.
     *
     * @return true if the permission is denied
     */
    private boolean isPermissionDenied() {
        // Before Android 6.0 the permission is granted at install time, so there is no runtime
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED;
    }

    private void startMediaDeleteService() {
        Logger.d(TAG, "==> Starting Delete Service");
        startService(new Intent(MediaIndexerService.this, MediaDeleteService.class));
    }

    private void startUploadFileService() {
        Logger.d(TAG, "==> Starting Upload Service");

        StorageMonitorService.start(this);
        PictureUploadService.start(this);
        // Facebook fetching starts only when pref_sync_facebook is true; FacebookFetcher ignores a
        // start while its own fetch is running.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("pref_sync_facebook", false)) {
            Intent fetchFaceBookIntent = new Intent(getApplicationContext(), FacebookFetcher.class);
            startService(fetchFaceBookIntent);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConfigurationDownloaded(ConfigUpdate event) {
        // Unregistering first means only the first ConfigUpdate starts the services. BACKGROUND
        // mode keeps this off the main thread.
        EventBus.getDefault().unregister(this);
        startMediaDeleteService();
        startUploadFileService();
    }

    @Override
    public void onDestroy() {
        // Cleared only when the service is destroyed, not in onMediaIndexed.
        isMediaIndexerRunning.set(false);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset first, so a run that stops at the permission check leaves it false.
        isLastRunContentObserver.set(false);

        if (isPermissionDenied()) {
            Logger.d(TAG, "==>  No Permissions");
            return;
        }

        Logger.d(TAG, "==>  MediaIndexerService onHandle() Started");
        Logger.d("FlickerFlow", "==>  MediaIndexerService onHandle() Started");

        // A null intent counts as not coming from the content observer.
        isContentObserver = intent != null && intent.getBooleanExtra(EXTRA_IS_FROM_CONTENT_OBSERVER, false);
        isLastRunContentObserver.set(isContentObserver);

        isMediaIndexerRunning.set(true);

        List<Picture> imagesFromPhone = MediaUtils.getPhoneImagePaths(getApplicationContext());
        List<Video> videosFromPhone = MediaUtils.getVideosFromPhone(getApplicationContext());

        // The indexer reports to onMediaIndexed whether anything changed; no reference to it is
        // kept here.
        new MediaIndexer(getApplicationContext(), imagesFromPhone, videosFromPhone, this);

    }

    @Override
    public void onMediaIndexed(boolean changed) {
        StorageMonitorService.start(getApplicationContext());

        // PREF_HAS_CONFIG decides whether the follow-up services start now or wait for
        // ConfigUpdate.
        boolean has_config = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("PREF_HAS_CONFIG", false);


        if (has_config) {
            startMediaDeleteService();
            startUploadFileService();
        }else{
            // The isRegistered check avoids the exception EventBus throws when the same subscriber
            // registers twice.
            if(!EventBus.getDefault().isRegistered(MediaIndexerService.this)) {
                EventBus.getDefault().register(MediaIndexerService.this);
            }
        }

        // Posted only for content-observer runs that changed something. It is sticky, so a
        // subscriber that registers later still receives it.
        if (isContentObserver && changed) {
            EventBus.getDefault().postSticky(new StorageMonitorService.ContentObserverChanged());
        }

        MediaDAO mediaDAO = DataManager.getMediaDAO(this);
        // Each path with an unknown file type is classified by FileUtils.getFileType, and the
        // enum's ordinal is stored under the same key. For example, a path typed as the enum's
        // third constant stores 2.
        HashMap<Long, String> fileTypes = mediaDAO.getAllUnknownFileTypesPaths(null);
        HashMap<Long, Integer> fileTypesInt = new HashMap<>();
        for (Iterator<Long> iterator = fileTypes.keySet().iterator(); iterator.hasNext(); ) {
            Long next = iterator.next();
            fileTypesInt.put(next, FileUtils.getFileType(fileTypes.get(next)).ordinal());
        }
        mediaDAO.updateFileTypeByHash(fileTypesInt);

        // Posted without sticky, so only subscribers registered at this moment receive the filter
        // update.
        EventBus.getDefault().post(new UpdateFilter(true));

        Logger.d("FlickerFlow", "media index complete");

        Logger.d(TAG, "MediaIndexerService onHandle() return");
    }
}
