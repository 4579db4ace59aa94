package com.telvetra.personalphotos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.MediaStore;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.data.db.dao.DataManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the test classes that run the app against the server stand-in serving the sample
 * library, and the app as the host runs it for the sync jobs: storage permission granted, the
 * photos on the device, config fetched and the services started as the app starts them.
 */
public abstract class ServedLibrary {

    protected static SampleLibrary library;

    @BeforeClass
    public static void startServer() throws Exception {
        library = SampleLibrary.create();
        library.startServer();
    }

    @AfterClass
    public static void stopServer() {
        library.server.stop();
    }

    public static PhotosApplication app() {
        return (PhotosApplication) RuntimeEnvironment.getApplication();
    }

    public static long count(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return DatabaseUtils.longForQuery(DataManager.getInstance(app()).getReadableDatabase(), sql, values);
    }

    /** The app's hash of a library photo, by file name. */
    public static String hash(String name) {
        return DatabaseUtils.stringForQuery(DataManager.getInstance(app()).getReadableDatabase(),
                "SELECT p.hash FROM Pics p JOIN Media m ON m.media_id = p.media_id WHERE m.uri LIKE ?", new String[]{"%/" + name});
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The bytes that the server holds for a photo hash, null for none. */
    public static byte[] serverBytes(String hash) throws Exception {
        Object photos = library.server;
        for (Object user : ((Map<?, ?>) field(field(photos, "library"), "users")).values()) {
            Object photo = ((Map<?, ?>) field(user, "photos")).get(hash);
            if (photo != null) {
                return (byte[]) field(photo, "bytes");
            }
        }
        return null;
    }

    public static DeviceMedia device(SampleLibrary library) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia media = DeviceMedia.install();
        library.putOnDevice(media);
        return media;
    }

    /** The start's config fetch and services (SplashActivity's calls). */
    public static void startApp() {
        app().getCoreServices().getAPI().getConfig(app(), true);
        app().getCoreServices().getAPI().startAppServices(app());
    }

    /**
     * Runs the started services and the main looper with its clock following real time (the
     * progress handler and storage monitor post delayed messages) until the condition holds.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Screens.runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The sample library on the device as a camera roll (the beach photos, the dog and a clip)
     * and a WhatsApp download (the receipt), synced by the app's own start: config, index,
     * upload, poll; waits for the tags, the event and the near-duplicates.
     */
    public static DeviceMedia sync(SampleLibrary library) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia media = DeviceMedia.install();
        File camera = library.dir.resolve("DCIM/Camera").toFile(), whatsApp = library.dir.resolve("WhatsApp/Media").toFile();
        camera.mkdirs();
        whatsApp.mkdirs();
        for (SampleLibrary.Photo photo : library.photos) {
            File file = new File(photo.file.getName().startsWith("receipt") ? whatsApp : camera, photo.file.getName());
            Files.copy(photo.file.toPath(), file.toPath());
            media.addImage(file, photo.dateTaken, 64, 48);
        }
        File clip = new File(camera, "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ContentValues video = new ContentValues();
        video.put(MediaStore.MediaColumns.DATA, clip.getPath());
        video.put(MediaStore.Video.Media.DURATION, 3000L);
        video.put(MediaStore.Video.Media.DATE_TAKEN, SampleLibrary.FIRST_DAY + 3 * SampleLibrary.DAY);
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        startApp();
        assertTrue("synced", Screens.runUntil(() -> count("SELECT COUNT(*) FROM Tags") >= 5 && count("SELECT COUNT(*) FROM Events") == 1
                && count("SELECT COUNT(*) FROM Near_Duplicate") == 2, 60000));
        return media;
    }
}
