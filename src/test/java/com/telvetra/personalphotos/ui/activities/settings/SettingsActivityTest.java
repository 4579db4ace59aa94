/*
 * Opens the dev tools fragment of SettingsActivity and triggers its preferences by calling their
 * click listeners directly. It checks the log attachment, the tag report and the two CSV logs on
 * external storage, and the full data delete. The delete ends in System.exit, which the test turns
 * into an exception with a temporary SecurityManager so it can assert on the state afterwards.
 */
package com.telvetra.personalphotos.ui.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The dev tools screen in SettingsActivity: each preference does what its code says. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServedLibrary {

    /**
     * The fragment is looked up in android.R.id.content, where the settings screen puts it.
     */
    private static DevTools open() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = (SettingsActivity) Screens.start(new Intent(app, SettingsActivity.class));
        return (DevTools) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Intent click(DevTools tools, String key) {
        Preference preference = tools.findPreference(key);
        // Calling the listener skips the preference UI; the return value is whatever activity the
        // click started, or null.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void preferencesShowModeAndWriteTheirFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read access and the library on the device give the location and timestamp logs rows to
        // write.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        library.putOnDevice(DeviceMedia.install());
        DevTools tools = open();
        assertEquals("PRODUCTION", tools.findPreference("environment").getSummary());

        // Without a log file the log can't be attached.
        new File(MyLogger.LOG_FILE).delete();
        // With no log file there is no intent to start, only the toast.
        assertEquals(null, click(tools, "send_log"));
        assertEquals("Attachment Error", ShadowToast.getTextOfLatestToast());
        // The file logger writes its log, which send log attaches.
        MyLogger.getLogger(SettingsActivityTest.class).info("upload finished");
        assertTrue(read(new File(MyLogger.LOG_FILE)).contains("upload finished"));
        // The started intent is a chooser, so the send intent with the attachment is inside its
        // EXTRA_INTENT.
        Intent send = click(tools, "send_log").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.net.Uri.fromFile(new File(MyLogger.LOG_FILE)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        File tags = new File(Environment.getExternalStorageDirectory(), "log/tags.json");
        Intent[] report = new Intent[1];
        Preference tagReport = tools.findPreference("tag_report");
        tagReport.getOnPreferenceClickListener().onPreferenceClick(tagReport);
        // The report is written in the background, so the wait is on the activity it starts; the
        // file must then hold a JSON object.
        assertTrue(Screens.runUntil(() -> (report[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertTrue(read(tags).startsWith("{"));

        click(tools, "ts_log");
        File timestamps = new File(Environment.getExternalStorageDirectory(), "Telvetra/timestamps.csv");
        // The user starts the next log once this one's dialog has closed.
        assertTrue(Screens.runUntil(() -> tools.pd == null && read4(timestamps) == 5, 10000));
        click(tools, "gps_log");
        File locations = new File(Environment.getExternalStorageDirectory(), "Telvetra/locations.csv");
        assertTrue(Screens.runUntil(() -> locations.exists() && read4(locations) == 5, 10000));
        // The dog photo's row carries the coordinates 0.0,0.0.
        assertTrue(read(locations).contains("dog.jpg,0.0,0.0,"));
    }

    /**
     * Returns -1 while the file can't be read, including before it exists, so the polling waits
     * keep going.
     */
    private static int read4(File file) {
        try {
            return Files.readAllLines(file.toPath()).size();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void deleteAllUserDataClearsDeviceAndServerAndRestartsTheIntro() {
        Application app = RuntimeEnvironment.getApplication();
        // Set so the test can check that the delete removed it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("init_upload", true).commit();
        Picture picture = new Picture();
        picture.setDisplayableUri(library.photos.get(0).file.getPath());
        // Inserting the picture also creates its media row, which is what the delete has to
        // remove.
        DataManager.getPicDAO(app).insert(java.util.Collections.singletonList(picture));
        assertEquals(1, DataManager.getMediaDAO(app).getAllMedia().size());
        DevTools tools = open();
        // Allowing every other permission check keeps the test running, including the later reset
        // to null; only exit is turned into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(tools, "delete_data");
            // Reached only if the delete returned without exiting.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests and the runner can exit normally.
            System.setSecurityManager(null);
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("init_upload"));
        assertTrue(DataManager.getMediaDAO(app).getAllMedia().isEmpty());
        // The server accepted the delete, after which the app's data is cleared.
        assertTrue(shadowOf(app.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
