/*
 * Finds stored media whose files no longer exist, removes them from the local database and asks
 * the server to delete their hashes. onHandleIntent checks STORAGE media against the file system,
 * and removeDeletedMediaFromDB returns the removed entries as a map keyed by hash. onImagesDeleted
 * drops their metadata and sends them together with any hashes left over from a failed earlier
 * request. DeleteCallback stores the sent list in shared preferences on any failure and removes it
 * on success, so unsent hashes are sent again on the next run.
 */
package com.telvetra.personalphotos.core.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.MediaDAO;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.service.api.APICallback;
import com.telvetra.personalphotos.service.api.FailureResponse;
import com.telvetra.personalphotos.service.api.NetworkError;
import com.telvetra.personalphotos.service.v3.model.responses.DeletePhotosResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service is responsible for finding deleted media and sending their hashes to the server to delete metadata.
 */

public class MediaDeleteService extends IntentService {

    public static final String TAG = MediaDeleteService.class.getSimpleName();

    private static final String TID = "tid";
    /**
     * Holds a Gson JSON array of hashes whose delete request failed. DeleteCallback writes it, and
     * onImagesDeleted merges it in.
     */
    public static final String PREF_UNDELETED_HASHES = "pref_undeleted_hashes";

    public MediaDeleteService() {
        super(MediaDeleteService.class.getSimpleName());
    }


    /**
     * Removes the metadata of the deleted media and asks the server to delete their hashes.
     */
    public static void onImagesDeleted(PhotosApplication app, HashMap<String, Long> deletedMedia) {
        // The map keys are the hashes; the Long values are not read here.
        List<String> hashes = new ArrayList<>(deletedMedia.keySet());

        // Metadata is removed only for the newly deleted hashes, before any leftovers are merged
        // in.
        DataManager.getMetaDAO(app).removeMetaDataByHash(hashes);

        // Add possible leftover hashes to delete in case the server didn't response for a previous request:
        String jsonHashes = PreferenceManager.getDefaultSharedPreferences(app).getString(PREF_UNDELETED_HASHES, null);
        if (jsonHashes != null) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> undeletedHashes = new Gson().fromJson(jsonHashes, type);
            if (undeletedHashes != null && !undeletedHashes.isEmpty()) hashes.addAll(undeletedHashes);
        }

        if (!hashes.isEmpty()) {
            // Hashes may be null or empty, so they are filtered in here:
            Set<String> cleanHashes = new HashSet<>();
            // For example, ["a", null, "a", ""] ends up as ["a"].
            for (String hash : hashes) {
                if (hash != null && !hash.isEmpty()) cleanHashes.add(hash);
            }
            hashes = new ArrayList<>(cleanHashes); // remove duplicates

            // The callback holds the same filtered list, so a failure stores exactly what was
            // sent.
            app.getCoreServices().getAPI().deleteImages(app, hashes, new DeleteCallback(app, hashes));
        }
    }

    /**
     * Handles the outcome of one delete request. Success removes the pending-hashes preference.
     * Each of the three failure paths overwrites it with this request's hashes, which already
     * include earlier leftovers.
     */
    private static class DeleteCallback implements APICallback<DeletePhotosResponse> {

        private final List<String> hashes;
        PhotosApplication app;

        private DeleteCallback(PhotosApplication app, List<String> hashes) {
            this.hashes = hashes;
            this.app = app;
        }

        private void persistHashesForFutureDeletion() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

            String jsonHashes = new Gson().toJson(hashes);
            // Overwriting instead of appending loses nothing, because the list already contains
            // the earlier leftovers.
            preferences.edit()
                    .putString(PREF_UNDELETED_HASHES, jsonHashes)
                    .apply();
        }

        @Override
        public void onAPISuccess(DeletePhotosResponse response) {
            Logger.d("MediaDeleteService", "Successfully deleted photos: {" + Arrays.deepToString(hashes.toArray()) + "}");
            // Removing the key also drops the leftovers merged into this request, since they were
            // just sent.
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove(PREF_UNDELETED_HASHES).apply();

            TagsDAO tagsDAO = DataManager.getTagsDAO(app);
            List<Integer> tags = new ArrayList<Integer>();

            // Collects the ids of tags whose cover hash is one of the deleted hashes.
            for (String hash : hashes) {
                tags.addAll(tagsDAO.getTagsIdsByCoverHash(hash));
            }

            Logger.d("PollFlow", "starting poll from media delete service");
            // A successful delete is followed by a poll with argument 1.
            PollingHelperV3.getInstance(app.getApplicationContext()).poll(app.getApplicationContext(), 1);

        }

        @Override
        public void onAPIFailure(FailureResponse failureResponse) {
            persistHashesForFutureDeletion();
        }

        @Override
        public void onException(Throwable t) {
            persistHashesForFutureDeletion();
        }

        @Override
        public void onNetworkFailure(NetworkError networkError) {
            persistHashesForFutureDeletion();
        }
    }

    /**
     * Synchronized on the class, so concurrent callers run one at a time. DataManager returns the
     * removed entries keyed by hash.
     */
    public static synchronized HashMap<String, Long> removeDeletedMediaFromDB(Context context, List<DisplayableMedia> items) {
        return DataManager.removeDeletedMediaFromDB(context, items);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d(TAG, "==> Started Media Delete Service");
        long startTime = System.currentTimeMillis();

        MediaDAO dao = DataManager.getMediaDAO(getApplicationContext());
        List<DisplayableMedia> localImages = new ArrayList<>();
        // Only STORAGE media are checked. The displayable uri is used as a file path, and a
        // missing file marks the item as deleted.
        for (DisplayableMedia item : dao.getAllMedia()) {
            if (item.getMediaLocation() == MediaLocation.STORAGE) {
                File itemFile = new File(item.getDisplayableUri());
                if (!itemFile.exists()) {
                    localImages.add(item);
                }
            }
        }

        // Remove the media whose files are gone from the local DB and collect their hashes
        HashMap<String, Long> localMedia = removeDeletedMediaFromDB(getApplicationContext(), localImages);

        // Runs even when nothing was deleted, so pending hashes from a failed request are still
        // sent.
        onImagesDeleted((PhotosApplication) getApplication(), localMedia);
    }
}
