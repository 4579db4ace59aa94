package com.telvetra.personalphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.service.api.personalphotos.config.AndroidConfigResponse;
import com.telvetra.personalphotos.service.utils.ServiceUtils;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A first start: splash fetches the config from the server and stores it, then the intro shows;
 * a splash left early leads nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServedLibrary {

    @Test
    public void firstStartReachesTheIntroWithTheConfigStored() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Screens.launch() instanceof IntroActivity);

        // Stored, then applied on the on-device queue, which also schedules the next fetch.
        assertTrue(Screens.runUntil(() -> ((PhotosApplication) app).getCoreServices().hasConfig(), 10000));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("PREF_HAS_CONFIG", false));
        AndroidConfigResponse config = ServiceUtils.getGson().fromJson(prefs.getString("PREF_CONFIG", null), AndroidConfigResponse.class);
        assertEquals(86400, config.getExpiresIn());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);

        // A splash left within its two seconds starts nothing.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Screens.runUntil(() -> false, 2500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
