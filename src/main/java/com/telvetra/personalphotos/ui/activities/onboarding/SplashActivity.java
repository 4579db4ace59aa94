/*
 * Splash screen that records the installed version code and requests the config, telling it
 * whether the version is new. It then leaves for the application's root activity in one of two
 * ways. If a Google account is stored and Drive sync is on, it starts the Drive connect flow and
 * continues from onActivityResult. Otherwise it continues from a two-second timer that onDestroy
 * cancels. onTimelineCreated starts the root activity with a fade-out and finishes the splash.
 */
package com.telvetra.personalphotos.ui.activities.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.StartupHelper;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.settings.GoogleDriveConnectActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    /**
     * Set only on the non-Drive path. It stays null otherwise, which is why onDestroy checks it.
     */
    private Timer timer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onTimelineCreated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartupHelper.getInstance().loadQuickLinks(this);
        setContentView(R.layout.activity_splash);
        boolean shouldUpdateConfig = false;
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Defaults to -1 on first launch. Example: stored -1 and installed 5 sets the flag and
            // stores 5, and the next launch with 5 leaves it false.
            int currentCode = prefs.getInt("pref_version_code", -1);
            if (currentCode < versionCode) {
                shouldUpdateConfig = true;
                prefs.edit().putInt("pref_version_code", versionCode).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getCoreServices().getAPI().getConfig(this, shouldUpdateConfig);
        Logger.d("IntroFlow", "splashActivity: started timeline fetcher()");
        // Both an account name and the sync flag are needed for the Drive path. Either one missing
        // falls back to the timer.
        if (PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getString("pref_google_account_name", null)!=null
                && PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).getBoolean("pref_sync_google_drive",false)) {
            GoogleDriveConnectActivity.startFromSplash(this);
        }
        else {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's background thread, not the main thread; onDestroy
                    // cancels it when the activity goes first.
                    onTimelineCreated();
                }
            };
            timer.schedule(task, 2000);
        }

    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public void onTimelineCreated() {
        Logger.d("IntroFlow", "splashActivity: onTimelineCreated()");
        // Which activity this is comes from the application at run time, not from this class.
        Intent i = new Intent(this, ((PhotosApplication)getApplication()).getRootActivityClass());
        startActivityNoAnim(i);
        overridePendingTransition(R.anim.anim_stay_in_place, R.anim.fade_out);
        finish();
    }
}
