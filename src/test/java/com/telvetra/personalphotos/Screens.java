package com.telvetra.personalphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.telvetra.personalphotos.ui.activities.onboarding.SplashActivity;
import com.telvetra.personalphotos.ui.utils.MediaIndexer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app the way the launcher does and reads its screens: what a person would see
 * (activity, visible texts, list sizes) and a picture of it.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * One controller per service class, as the system keeps one instance per service.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private static final Map<Class<?>, Integer> startIds = new HashMap<>();
    private static Object runningFor;
    /**
     * Start ids rise across all services and never reset, so each start command gets a new id.
     */
    private static int lastStartId;

    /**
     * Android runs the services that the app starts; Robolectric only records the intents, so
     * this starts each recorded one the way the system does: a service that runs gets the new
     * start command, one that stopped itself (with its latest start id) is destroyed and made
     * anew.
     */
    public static void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // These static maps outlive a test, and each test has a new application, so controllers
        // left from an earlier test are dropped.
        if (runningFor != RuntimeEnvironment.getApplication()) {
            running.clear();
            runningFor = RuntimeEnvironment.getApplication();
        }
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = running.get(type);
                // A service that stopped itself is destroyed only if the stop covered its latest
                // start. Otherwise the running one receives the new command.
                if (service != null && stoppedSelf(service, startIds.get(type))) {
                    service.destroy();
                    service = null;
                }
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    running.put(type, service);
                }
                startIds.put(type, ++lastStartId);
                service.withIntent(intent).startCommand(0, lastStartId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean stoppedSelf(ServiceController<? extends Service> service, int lastStartId) {
        ShadowService shadow = shadowOf(service.get());
        // stopSelf() records id 0 and stopSelf(id) records that id. A stop with an older id does
        // not count, because a later start arrived.
        int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
        return shadow.isStoppedBySelf() && (id == 0 || id == lastStartId);
    }

    /**
     * Runs the main looper and the services the app starts, letting background work post to
     * it, until the condition holds.
     */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A condition that already holds returns at once, without running anything.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runStartedServices();
            // idle() runs only the messages due now. The sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and reports the condition as not
                // reached.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Starts the activity that the next started intent names, runs it to resumed. */
    public static Activity followNextIntent(long timeoutMillis) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda keep the intent it took, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so each call follows a new start.
        if (!runUntil(() -> (next[0] = application.getNextStartedActivity()) != null, timeoutMillis)) {
            throw new AssertionError("no activity was started");
        }
        return start(next[0]);
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible. The idle below
            // runs what those posted.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Android creates the manifest's content providers as the app starts; Robolectric does not,
     * so this does it for the one the Facebook SDK starts itself with. The device has no Play
     * services advertising-id service for the SDK to bind to.
     */
    public static void startProviders() {
        // Binding to this action fails, so the SDK does not wait on a service the device lacks.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.telvetra.personalphotos.FacebookInitProvider");
    }

    /** The person taps the view, then the app's work on the main looper runs. */
    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The person's answer to the app's last permission request: Android records it and hands the
     * result to the activity.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        // If the activity made no request, request is null and the reads below throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The system's permission dialog closes.
        Intent dialog = shadowOf(activity).peekNextStartedActivity();
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            // The dialog's intent is consumed so a later followNextIntent does not take it for the
            // next screen.
            shadowOf(activity).getNextStartedActivity();
        }
        // A new int array is all zeros, which is PERMISSION_GRANTED, so a grant needs no filling.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // The grant is recorded on the application too, so later permission checks see it.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The person's way through the intro: "Get started", allowing storage access, the tutorial
     * (read while the app indexes their photos), "Start now" and skipping the cloud providers.
     * Returns the screen the intro leads to.
     */
    public static Activity finishIntro(Activity intro) {
        click(intro, R.id.next_button);
        answerPermissions(intro, true);
        // Indexing runs off the main thread, and the tutorial waits up to 20 seconds for it.
        if (!runUntil(() -> MediaIndexer.isInitialndexComplete(intro), 20000)) {
            throw new AssertionError("the photos were not indexed");
        }
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // Each click moves one page, up to the last tutorial page.
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            click(intro, R.id.next_button);
        }
        // On the last page this click is "Start now"; the dismiss then skips the cloud providers.
        click(intro, R.id.next_button);
        click(intro, R.id.dismiss);
        return followNextIntent(10000);
    }

    /** The launcher's start: splash, then the root activity it leads to. */
    public static Activity launch() {
        // The provider is set up only once, while the SDK is not yet initialized.
        if (!FacebookSdk.isInitialized()) {
            startProviders();
        }
        // The splash controller is not kept: the intent the splash starts decides the screen
        // returned.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return followNextIntent(15000);
    }

    /** The activity, its visible texts and list sizes, one per line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), out, "  ");
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, String indent) {
        // Hidden and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each view is described once, by its first matching type. Children are still visited, so
        // a list's rows show too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append('"').append(((TextView) view).getText()).append("\"\n");
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            out.append(indent).append("list: ").append(((RecyclerView) view).getAdapter().getItemCount()).append(" items\n");
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            out.append(indent).append("list: ").append(((AdapterView<?>) view).getAdapter().getCount()).append(" items\n");
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            out.append(indent).append("pages: ").append(((ViewPager) view).getAdapter().getCount()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent);
            }
        }
    }

    /** Draws the window into a PNG. */
    public static File capture(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has size 0, and a bitmap needs at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
