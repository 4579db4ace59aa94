/*
 * Checks polling against a server built from a labels file that gives the dog photo 152 labels.
 * The library and its server are static and shared by the class: the labels line is appended
 * before the server starts, and the server stops after all tests. The test starts the app on the
 * library's device media and waits for poll_complete. It then checks the stored tags, the tagging,
 * the document tag, the event and the near-duplicates. Last, it sleeps and checks that the last
 * poll id has not changed.
 */
package com.telvetra.personalphotos.core.services;

import static com.telvetra.personalphotos.ServedLibrary.app;
import static com.telvetra.personalphotos.ServedLibrary.await;
import static com.telvetra.personalphotos.ServedLibrary.count;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.ServedLibrary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Polling from the start: the tags, events and near-duplicates that the server computed from the
 * labels file are stored, over more than one page of 100 tags, and polling stops once the server
 * has nothing new and the upload is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingHelperV3Test {

    private static SampleLibrary library;

    @BeforeClass
    public static void startServer() throws Exception {
        library = SampleLibrary.create();
        // The line tags dog.jpg with Dog, Pets and Breed 1 to Breed 150, so the tags run past one
        // page of 100.
        StringBuilder labels = new StringBuilder("dog.jpg: Dog, Pets");
        for (int i = 1; i <= 150; i++) {
            labels.append(", Breed ").append(i);
        }
        // APPEND keeps the library's existing labels, and the write comes before startServer so
        // that the server reads it.
        Files.write(library.dir.resolve("labels.txt"), labels.append('\n').toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        library.startServer();
    }

    @AfterClass
    public static void stopServer() {
        library.server.stop();
    }

    @Test
    public void storesWhatTheServerComputedPageByPageThenStops() throws Exception {
        ServedLibrary.device(library);
        ServedLibrary.startApp();
        await("poll complete", () -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("poll_complete", false));

        // Dog, Pets and the 150 breeds make 152 of the 154 tags with cid 1; 154 needs two pages,
        // 100 and 54.
        assertEquals(2 + 2 + 150, count("SELECT COUNT(*) FROM Tags WHERE cid = 1"));
        // Breed 150 is the last label in the line, so its link to the dog photo shows that the
        // later page was stored as well.
        assertEquals(1, count("SELECT COUNT(*) FROM TagdPics t JOIN Pics p ON p.hash = t.hash JOIN Media m ON m.media_id = p.media_id"
                + " JOIN Tags g ON g.tid = t.tid WHERE g.label = 'Breed 150' AND m.uri = ?", library.photos.get(2).file));
        assertEquals(1, count("SELECT COUNT(*) FROM Tags WHERE cid = 9 AND label = 'Document' AND total = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM Events WHERE event_name = 'November 2, 2026'"));
        assertEquals(2, count("SELECT COUNT(*) FROM Near_Duplicate n JOIN Media m ON m.media_id = n.media_id WHERE m.uri LIKE '%beach%'"));

        String lastPoll = PreferenceManager.getDefaultSharedPreferences(app()).getString(PollingHelperV3.PREF_POLL_JOB_ID, null);
        // Eight seconds without a change to PREF_POLL_JOB_ID means that no poll ran after
        // completion.
        Thread.sleep(8000);
        assertEquals("no poll after the last", lastPoll, PreferenceManager.getDefaultSharedPreferences(app()).getString(PollingHelperV3.PREF_POLL_JOB_ID, null));
    }
}
