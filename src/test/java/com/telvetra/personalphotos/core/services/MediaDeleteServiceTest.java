package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A photo or video removed from the device leaves the database and the server, found as the indexer starts MediaDeleteService;
 * a delete the server did not take is kept and retried by the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDeleteServiceTest extends ServedLibrary {

    private static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (DisplayableMedia media : DataManager.getMediaDAO(RuntimeEnvironment.getApplication()).getAllMedia()) {
            paths.add(media.getDisplayableUri());
        }
        return paths;
    }

    private static int tag(String label) {
        return DataManager.getTagsDAO(RuntimeEnvironment.getApplication()).getTagIdByLabel(label);
    }

    @Test
    public void removedPhotoLeavesDatabaseAndServerAndAFailedServerDeleteIsRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_HAS_CONFIG", true).commit();
        DeviceMedia media = DeviceMedia.install();
        library.putOnDevice(media);
        File clip = library.dir.resolve("clip.mp4").toFile();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ContentValues video = new ContentValues();
        video.put(MediaStore.MediaColumns.DATA, clip.getPath());
        // Duration in milliseconds.
        video.put(MediaStore.Video.Media.DURATION, 3000L);
        Uri videoUri = media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        app.startService(new Intent(app, MediaIndexerService.class));
        // Five: the library's four photos and the clip. The Dog and Document tags exist only once
        // a poll has stored them.
        assertTrue(Screens.runUntil(() -> paths().size() == 5 && tag("Dog") > 0 && tag("Document") > 0, 60000));

        // The dog photo and the clip are deleted in the gallery; the storage monitor starts the indexer, which starts the delete.
        media.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3), null, null);
        media.delete(videoUri, null, null);
        // Runs the main looper's tasks due within a second, where the gallery change is picked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Screens.runUntil(() -> paths().size() == 3, 20000));
        assertFalse(paths().contains(library.photos.get(2).file.getPath()));
        assertFalse(paths().contains(clip.getPath()));
        // The server dropped it: the poll the delete starts removes its tag.
        assertTrue(Screens.runUntil(() -> tag("Dog") < 0, 20000));

        // The receipt is deleted while the server can't be reached: it leaves the database and its hash is kept.
        String receipt = library.photos.get(3).file.getPath();
        // The hash is read before the delete, while the row still exists.
        String hash = DatabaseUtils.stringForQuery(DataManager.getInstance(app).getReadableDatabase(),
                "SELECT p.hash FROM Media m JOIN Pics p ON p.media_id = m.media_id WHERE m.uri = ?", new String[] {receipt});
        library.server.stop();
        media.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 4), null, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(Screens.runUntil(() -> prefs.contains(MediaDeleteService.PREF_UNDELETED_HASHES), 20000));
        // The hashes are kept as a JSON array of strings, here holding just this one.
        assertEquals("[\"" + hash + "\"]", prefs.getString(MediaDeleteService.PREF_UNDELETED_HASHES, null));
        assertFalse(paths().contains(receipt));
        // The server never took the delete, so its Document tag is still stored.
        assertTrue(tag("Document") > 0);
        // The server is back; the next indexer pass (a gallery change, the app's start) retries it and clears the list.
        library.server.start(library.server.getPort());
        app.startService(new Intent(app, MediaIndexerService.class));
        // Both must hold: the server dropped the tag, and the list was removed rather than left
        // empty.
        assertTrue(Screens.runUntil(() -> tag("Document") < 0 && !prefs.contains(MediaDeleteService.PREF_UNDELETED_HASHES), 20000));
    }
}
