package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.telvetra.personalphotos.DeviceMedia;
import com.telvetra.personalphotos.SampleLibrary;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.data.db.dao.DataManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as the host runs it for the sync jobs: storage permission granted, the library's photos
 * on the device, config fetched and the services started as the app starts them.
 */
final class SyncRun {

    private SyncRun() {
    }

    static PhotosApplication app() {
        return (PhotosApplication) RuntimeEnvironment.getApplication();
    }

    static DeviceMedia device(SampleLibrary library) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia media = DeviceMedia.install();
        library.putOnDevice(media);
        return media;
    }

    /** The start's config fetch and services (SplashActivity's calls). */
    static void startApp() {
        app().getCoreServices().getAPI().getConfig(app(), true);
        app().getCoreServices().getAPI().startAppServices(app());
    }

    static long count(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return DatabaseUtils.longForQuery(DataManager.getInstance(app()).getReadableDatabase(), sql, values);
    }

    /**
     * Runs the started services and the main looper with its clock following real time (the
     * progress handler and storage monitor post delayed messages) until the condition holds.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Screens.runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
