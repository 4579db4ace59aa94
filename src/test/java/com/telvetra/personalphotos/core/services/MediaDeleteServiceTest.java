package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A photo removed from the device leaves the database and the server, found as the indexer starts MediaDeleteService. */
@RunWith(RobolectricTestRunner.class)
public class MediaDeleteServiceTest {

    private static SampleLibrary library;

    @BeforeClass
    public static void startServer() throws Exception {
        library = SampleLibrary.create();
        library.startServer();
    }

    @AfterClass
    public static void stopServer() {
        library.server.stop();
    }

    private static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (DisplayableMedia media : DataManager.getMediaDAO(RuntimeEnvironment.getApplication()).getAllMedia()) {
            paths.add(media.getDisplayableUri());
        }
        return paths;
    }

    private static int dogTag() {
        return DataManager.getTagsDAO(RuntimeEnvironment.getApplication()).getTagIdByLabel("Dog");
    }

    @Test
    public void removedPhotoLeavesDatabaseAndServer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_HAS_CONFIG", true).commit();
        DeviceMedia media = DeviceMedia.install();
        library.putOnDevice(media);
        app.startService(new Intent(app, MediaIndexerService.class));
        assertTrue(Screens.runUntil(() -> paths().size() == 4 && dogTag() > 0, 60000));

        // The dog photo is deleted in the gallery; the storage monitor starts the indexer, which starts the delete.
        media.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3), null, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Screens.runUntil(() -> paths().size() == 3, 20000));
        assertFalse(paths().contains(library.photos.get(2).file.getPath()));
        // The server dropped it: the poll the delete starts removes its tag.
        assertTrue(Screens.runUntil(() -> dogTag() < 0, 20000));
    }
}
