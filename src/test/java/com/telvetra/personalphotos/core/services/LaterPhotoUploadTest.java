/*
 * Holds back the dog photo and lets the first sync finish with the other three, then adds the dog
 * photo to the device while the app runs. The first wait needs all three transfers done, the local
 * upload flag and the poll-complete flag, so the new photo arrives only after the whole first
 * sync. Its Dog tag, its bytes on the server and a fourth finished transfer show that the running
 * app picked it up.
 */
package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.core.managers.ProgressHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;

/** A photo taken after the first sync, while the app runs, is indexed, uploaded and tagged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaterPhotoUploadTest extends ServedLibrary {

    @Test
    public void aPhotoTakenAfterTheFirstSyncIsUploadedAndTagged() throws Exception {
        // Both storage permissions are granted before the media provider is installed and the app
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia media = DeviceMedia.install();
        // Index 2 is the dog photo, whose server copy is looked up below by hash("dog.jpg").
        SampleLibrary.Photo dog = library.photos.get(2);
        for (SampleLibrary.Photo photo : library.photos) {
            if (photo != dog) {
                media.addImage(photo.file, photo.dateTaken, 64, 48);
            }
        }
        startApp();
        await("first sync over", () -> count("SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3") == 3
                && PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(ProgressHandler.PREF_LOCAL_UPLOAD_COMPLETE, false)
                && PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("poll_complete", false));

        media.addImage(dog.file, dog.dateTaken, 64, 48);
        await("new photo tagged", () -> count("SELECT COUNT(*) FROM TagdPics t JOIN Tags g ON g.tid = t.tid WHERE g.label = 'Dog'") == 1);
        // The server must hold exactly the bytes of the file on the device.
        assertArrayEquals(Files.readAllBytes(dog.file.toPath()), serverBytes(hash("dog.jpg")));
        // Four finished transfers: the three earlier photos plus the dog photo.
        assertEquals(4, count("SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3"));
    }
}
