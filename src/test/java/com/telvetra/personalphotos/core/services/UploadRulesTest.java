/*
 * Builds a library of 27 pictures: the sample photos, 22 distinct copies of the first one and one
 * empty file. It starts the app and waits until 26 transfers are finished and the empty file sits
 * at transfer state 4 with retry count 3. After three more seconds with no further try, it checks
 * the three failure log lines and the "1 left" progress notification. It also checks the sizes of
 * the upload requests, read back from the UploadImageSeq log tag.
 */
package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.ServedLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Upload rules from the start: pictures are started in requests of the configured bulk size (25),
 * and a picture whose upload the server refuses (an empty file) is started again on its own until
 * it has failed 3 times, then left FAILED while the others finish.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest extends ServedLibrary {

    /**
     * Collects, in log order, the UploadImageSeq messages that start with the given prefix.
     */
    private static List<String> logs(String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UploadImageSeq")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void startsInBulksAndGivesUpARefusedUploadAfterThreeTries() throws Exception {
        DeviceMedia media = device(library);
        byte[] photo = Files.readAllBytes(library.photos.get(0).file.toPath());
        for (int i = 0; i < 22; i++) {
            File copy = library.dir.resolve("copy" + i + ".jpg").toFile();
            // Each copy is the photo padded with 1+i zero bytes, so all 22 differ in content and
            // are uploaded as separate pictures.
            Files.write(copy.toPath(), Arrays.copyOf(photo, photo.length + 1 + i));
            media.addImage(copy, SampleLibrary.FIRST_DAY + 1000 * i, 64, 48);
        }
        File empty = library.dir.resolve("empty.jpg").toFile();
        Files.write(empty.toPath(), new byte[0]);
        media.addImage(empty, SampleLibrary.FIRST_DAY, 64, 48);

        startApp();
        String refused = "SELECT COUNT(*) FROM picture_transferable t JOIN Media m ON m.media_id = t.media_id"
                + " WHERE m.uri = ? AND t.transfer_state = 4 AND t.retry_count = 3";
        // 26 finished: the four sample photos and the 22 copies; the empty file is the 27th.
        await("the others finished, the empty one given up", () -> count(refused, empty) == 1
                && count("SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3") == 26);
        long end = System.currentTimeMillis() + 3000;
        // Waits three seconds unconditionally, so that a fourth try would show in the counts
        // below.
        await("no fourth try", () -> System.currentTimeMillis() > end);

        assertEquals(1, count(refused, empty));
        assertEquals(3, logs("Image Upload failed").size());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("the progress stays short of the given up picture", "1 left",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        List<Integer> bulks = new ArrayList<>();
        for (String message : logs("Starting upload for ")) {
            // Splitting with limit -1 keeps trailing empty parts, so the parts minus one give the
            // number of Image@ occurrences, one per picture in that request.
            bulks.add(message.split("Image@", -1).length - 1);
        }
        Collections.sort(bulks);
        // The four starts total 29 pictures: 27 first sent, plus two retries of the empty file,
        // which make its three tries.
        assertEquals("27 pictures in bulks of 25, then the two tries on its own", Arrays.asList(1, 1, 2, 25), bulks);
    }
}
