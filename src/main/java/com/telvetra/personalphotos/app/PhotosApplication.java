package com.telvetra.personalphotos.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.core.CoreManager;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;

/**
 * The application: at creation it builds the parts that the rest of the app reaches through
 * singletons and null contexts, so they all hold the application context. These are the
 * foreground listener, the database, the core services (service and request managers, progress
 * handler, API and task pool) and the three job queues, which resume the jobs persisted by an
 * earlier run.
 */
public class PhotosApplication extends Application {

    private static Handler sUiHandler;

    private CoreManager mCoreManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // First, so the lifecycle callbacks are registered before any activity starts and the
        // started count is right.
        ForegroundListener.get(this);
        DataManager.getInstance(this);
        mCoreManager = CoreManager.getInstance(this);
        // The results are discarded; these calls only create the three queues. They come after the
        // database and core services, so the jobs the queues resume find those built.
        MyJobManager jobManager = MyJobManager.getInstance();
        jobManager.getApiJobManager(this);
        jobManager.getOnDeviceJobManager(this);
        jobManager.getFaceDetectionJobManager(this);
    }

    public CoreManager getCoreServices() {
        // Null only when called before onCreate has run.
        if (mCoreManager == null) {
            mCoreManager = CoreManager.getInstance(this);
        }
        return mCoreManager;
    }

    /**
     * A handler on the main thread, for work that must touch views.
     */
    public static synchronized Handler getUiHandler() {
        // Created once and shared; the lock keeps two threads from each making one.
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    /**
     * The screen that follows the splash: the intro until it has been finished once, then the
     * main screen.
     */
    public Class<?> getRootActivityClass() {
        // A missing preference counts as a first launch, so the intro shows until something stores
        // false.
        boolean firstLaunch = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.PREF_FIRST_LAUNCH, true);
        return firstLaunch ? IntroActivity.class : MainActivity.class;
    }
}
