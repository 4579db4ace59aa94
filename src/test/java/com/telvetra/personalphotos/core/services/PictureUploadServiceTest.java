/*
 * Runs the real start path against the sample library plus two extra files, a byte-for-byte copy
 * of the first photo and a file of random bytes, and waits until every picture reaches transfer
 * state 3. While waiting it collects each notification's title and text, because the progress text
 * changes as uploads go and the notification is gone at the end. It then compares the server's
 * bytes with the files, checks that the completion flag is set, and uses reflection to inspect the
 * progress handler's observer list after a second run starts.
 */
package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.data.db.dao.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Upload from the start: each indexed picture is started, put to its upload URL and finished on
 * the server stand-in, with the progress in the notification; a duplicate goes in its own request
 * and a picture that can't be decoded is counted done without being sent. A stopped run lets go of
 * the progress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureUploadServiceTest extends ServedLibrary {

    /**
     * Matches the stored uri to the exact path, so a file whose name only ends like another's is
     * not picked up; stringForQuery fails if the file was never indexed.
     */
    private static String hashOf(File file) {
        return DatabaseUtils.stringForQuery(DataManager.getInstance(app()).getReadableDatabase(),
                "SELECT p.hash FROM Pics p JOIN Media m ON m.media_id = p.media_id WHERE m.uri = ?", new String[]{file.getPath()});
    }

    @Test
    public void uploadsEachPictureAndShowsTheProgress() throws Exception {
        DeviceMedia media = device(library);
        // Same bytes and date as the first photo, so the copy gets the same hash and goes through
        // the duplicate path.
        File copy = library.dir.resolve("beach1-copy.jpg").toFile();
        Files.copy(library.photos.get(0).file.toPath(), copy.toPath());
        media.addImage(copy, SampleLibrary.FIRST_DAY, 64, 48);
        File broken = library.dir.resolve("broken.jpg").toFile();
        // Seed 1 keeps the 200 KiB of noise the same on every run, and the declared 640x480 makes
        // the file look like a real image that then fails to decode.
        byte[] noise = new byte[200 * 1024];
        new Random(1).nextBytes(noise);
        Files.write(broken.toPath(), noise);
        media.addImage(broken, SampleLibrary.FIRST_DAY, 640, 480);

        startApp();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> shown = new HashSet<>();
        await("all finished", () -> {
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
            // The target of 6 is the library's four pictures plus the copy and the broken file;
            // the broken one is counted done without being sent.
            return count("SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3") == 6;
        });

        for (SampleLibrary.Photo photo : library.photos) {
            // Exact byte equality shows the upload sent each file unchanged, not a re-encoded
            // version.
            assertArrayEquals(photo.file.getName(), Files.readAllBytes(photo.file.toPath()), serverBytes(hashOf(photo.file)));
        }
        assertNull("an undecodable picture is not sent", serverBytes(hashOf(broken)));
        // This text only appears while all six were still pending, which is why the titles were
        // gathered during the wait.
        assertTrue(shown.toString(), shown.contains("Organizing your photos: 6 left"));
        // This is the default preferences file, read by name; the wait also needs the last
        // notification to be cancelled.
        await("progress complete", () -> app().getSharedPreferences(app().getPackageName() + "_preferences", 0)
                .getBoolean(ProgressHandler.PREF_LOCAL_UPLOAD_COMPLETE, false) && shadowOf(notifications).size() == 0);

        // The run that stopped itself is destroyed as the next one starts, and observes no more.
        PictureUploadService.start(app());
        Screens.runStartedServices();
        int observing = 0;
        // The count is 1 only if the new run registered itself and the run that stopped itself was
        // removed; 2 would mean a leaked observer.
        for (Object observer : (List<?>) field(app().getCoreServices().getProgressHandler(), "observerList")) {
            observing += observer instanceof PictureUploadService ? 1 : 0;
        }
        assertEquals(1, observing);
    }
}
