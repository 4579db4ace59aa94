/*
 * Checks media indexing without a server. The sample library, a wallpaper under /system and a
 * video go into the device's media provider. The core services are then started, first without and
 * then with the storage permission. After the first index the test expects one Media row per
 * library photo and video and none for /system. Every photo must also have joined Pics,
 * picture_transferable and facepicture rows in their initial states, with the taken date as
 * created_at. A copy of a photo added later and a new indexer run must add exactly one Media row
 * and one transfer row.
 */
package com.telvetra.personalphotos.core.services;

import static com.telvetra.personalphotos.ServedLibrary.app;
import static com.telvetra.personalphotos.ServedLibrary.await;
import static com.telvetra.personalphotos.ServedLibrary.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.ui.utils.MediaIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Indexing: the device's photos and videos go into media, pictures, face and transfer rows once,
 * a later run adds only what is new, and nothing is read without the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIndexerServiceTest {

    @Test
    public void indexesTheDevicesMediaOnceAndOnlyNewMediaLater() throws Exception {
        SampleLibrary library = SampleLibrary.create();
        DeviceMedia media = DeviceMedia.install();
        library.putOnDevice(media);
        // A file under /system is offered so that the indexer's skipping of it can be checked
        // below.
        media.addImage(new File("/system/media/wallpaper.jpg"), SampleLibrary.FIRST_DAY, 64, 48);
        ContentValues video = new ContentValues();
        video.put(MediaStore.MediaColumns.DATA, library.dir.resolve("clip.mp4").toString());
        video.put(MediaStore.Video.Media.DURATION, 3000L);
        video.put(MediaStore.Video.Media.DATE_TAKEN, SampleLibrary.FIRST_DAY + SampleLibrary.DAY);
        // The clip goes in through the app's content resolver as a video with a duration and a
        // taken date one day after the first.
        app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        app().getCoreServices().startServices(app());
        // Without READ_EXTERNAL_STORAGE, starting the core services starts no service at all.
        assertNull("nothing starts before the storage permission", shadowOf(app()).peekNextStartedService());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app().getCoreServices().startServices(app());
        await("indexed", () -> MediaIndexer.isInitialndexComplete(app()));
        // Five rows: the library's four photos and the clip, with the wallpaper left out.
        assertEquals(5, count("SELECT COUNT(*) FROM Media"));
        assertEquals(1, count("SELECT COUNT(*) FROM Videos v JOIN Media m ON m.media_id = v.media_id WHERE m.uri LIKE '%clip.mp4'"));
        assertEquals(0, count("SELECT COUNT(*) FROM Media WHERE uri LIKE '/system/%'"));
        for (SampleLibrary.Photo photo : library.photos) {
            String path = photo.file.getAbsolutePath();
            // Exactly one row across all four tables per photo, with transfer state 0 and face
            // state 0; a duplicated or partial index would give another count.
            assertEquals(path, 1, count("SELECT COUNT(*) FROM Media m JOIN Pics p ON p.media_id = m.media_id"
                    + " JOIN picture_transferable t ON t.media_id = m.media_id JOIN facepicture f ON f.media_id = m.media_id"
                    + " WHERE m.uri = ? AND m.created_at = ? AND t.transfer_state = 0 AND f.state = 0", path, photo.dateTaken));
        }

        File newer = library.dir.resolve("later.jpg").toFile();
        // The same bytes as photo 2 under a new path, which must still get rows of its own.
        java.nio.file.Files.copy(library.photos.get(2).file.toPath(), newer.toPath());
        media.addImage(newer, SampleLibrary.FIRST_DAY + 3 * SampleLibrary.DAY, 64, 48);
        app().startService(new Intent(app(), MediaIndexerService.class));
        // More than four transfer rows means that the run has seen the new file.
        await("new photo indexed", () -> count("SELECT COUNT(*) FROM picture_transferable") > 4);
        assertEquals(6, count("SELECT COUNT(*) FROM Media"));
        // Six media but five transfer rows: the clip has a Media row and no transfer row.
        assertEquals(5, count("SELECT COUNT(*) FROM picture_transferable"));
        assertEquals(1, count("SELECT COUNT(*) FROM picture_transferable t JOIN Media m ON m.media_id = t.media_id WHERE m.uri = ?", newer));
    }
}
