package com.telvetra.personalphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way the launcher does and reads its screens: what a person would see
 * (activity, visible texts, list sizes) and a picture of it.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Android runs the services that the app starts; Robolectric only records the intents, so
     * this starts each recorded one the way the system does.
     */
    public static void runStartedServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper and the services the app starts, letting background work post to
     * it, until the condition holds.
     */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Starts the activity that the next started intent names, runs it to resumed. */
    public static Activity followNextIntent(long timeoutMillis) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        if (!runUntil(() -> (next[0] = application.getNextStartedActivity()) != null, timeoutMillis)) {
            throw new AssertionError("no activity was started");
        }
        return start(next[0]);
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.telvetra.personalphotos.FacebookInitProvider");
    }

    /** The launcher's start: splash, then the root activity it leads to. */
    public static Activity launch() {
        if (!FacebookSdk.isInitialized()) {
            startProviders();
        }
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
