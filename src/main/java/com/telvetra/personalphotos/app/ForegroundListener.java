package com.telvetra.personalphotos.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether any of the app's activities is on screen, and tells its listeners when the app
 * comes to the foreground or goes to the background. It counts started activities through the
 * application's lifecycle callbacks, so moving from one activity to the next is not a change.
 */
public class ForegroundListener implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundListener sInstance;

    /**
     * Copy-on-write, so a listener can be added while a callback is iterating the list without
     * breaking the loop.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only by the lifecycle callbacks. Activities started before registration are never
     * counted.
     */
    private int mStartedActivities = 0;

    private ForegroundListener() {
    }

    /**
     * Creates the listener on the first call and registers it with the application.
     */
    public static synchronized ForegroundListener get(Context context) {
        if (sInstance == null) {
            sInstance = new ForegroundListener();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /**
     * The listener made by get(Context), which the application calls when it is created.
     */
    public static ForegroundListener get() {
        // Throws until get(Context) has run once.
        if (sInstance == null) {
            throw new IllegalStateException("ForegroundListener is not initialised, call get(Context) first");
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public boolean isBackground() {
        // Also true before any activity has started.
        return mStartedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        // Only the change from 0 to 1 notifies. When one activity opens another, the new one
        // starts before the old one stops, so the count goes 1, 2, 1 and no one is told.
        if (mStartedActivities == 1) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop without a counted start, from an activity started before registration, never
        // takes the count below zero.
        if (mStartedActivities > 0) {
            mStartedActivities--;
            if (mStartedActivities == 0) {
                for (Listener listener : mListeners) {
                    listener.onBecameBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
