/*
 * Drives the app's manifest receivers with broadcasts sent as the system would. connect sets the
 * active network through the ConnectivityManager shadow and then broadcasts the connectivity
 * change, so receivers read the new state when they run. The test steps from offline to online and
 * checks that a config is fetched and stored. It then fires the config's refresh alarm through the
 * AlarmManager shadow, and finally sends the app's alarm broadcast with code 20. Each step waits
 * with Screens.runUntil, because the work is done in the background.
 */
package com.telvetra.personalphotos.core.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.core.events.ui.NetworkAvailable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's receivers, sent their broadcasts as Android does: network changes and the alarms. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest extends ServedLibrary {

    private static void connect(Application app, boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The network info is set before the broadcast; the other way round, the receiver would
        // still see the previous state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void networkChangePausesThenResumesWorkAndAlarmsRefreshConfigAndStartPolling() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Offline, nothing that needs the network starts.
        connect(app, false);
        // The condition never holds, so this only runs pending work for a second, giving any
        // wrongly started task a chance to show before the checks.
        Screens.runUntil(() -> false, 1000);
        assertNull(EventBus.getDefault().getStickyEvent(NetworkAvailable.class));
        assertFalse(prefs.getBoolean("PREF_HAS_CONFIG", false));

        // Back online without a config: the config is fetched from the server.
        connect(app, true);
        // Coming online first posts the sticky NetworkAvailable event; the fetched config then
        // sets PREF_HAS_CONFIG.
        assertTrue(Screens.runUntil(() -> EventBus.getDefault().getStickyEvent(NetworkAvailable.class) != null, 5000));
        assertTrue(Screens.runUntil(() -> prefs.getBoolean("PREF_HAS_CONFIG", false), 10000));

        // The config's expiry (seconds) schedules its refresh alarm, code 10; fired as the system does, it fetches the
        // config anew in place of an older one, stores it and schedules the next.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(Screens.runUntil(() -> alarms.getScheduledAlarms().size() == 1, 10000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // An expiry of 86400 seconds becomes 86,400,000 ms from now, checked with 5 seconds of
        // slack.
        assertEquals(System.currentTimeMillis() + 86400_000L, alarm.getTriggerAtMs(), 5000);
        String config = prefs.getString("PREF_CONFIG", null);
        // Rewriting the stored expiry to 60 makes the stored text differ from the server's, so
        // finding the original text again below shows that the alarm fetched and stored a fresh
        // copy. commit writes it synchronously, before the alarm fires.
        prefs.edit().putString("PREF_CONFIG", config.replace("\"expiresIn\":86400", "\"expiresIn\":60")).commit();
        alarms.fireAlarm(alarm);
        // One scheduled alarm again, after the refresh, shows that the next refresh was scheduled.
        assertTrue(Screens.runUntil(() -> config.equals(prefs.getString("PREF_CONFIG", null)) && alarms.getScheduledAlarms().size() == 1, 10000));

        // The broadcast with alarm_code 20 has to lead to a stored current_poll_id.
        app.sendBroadcast(new Intent("com.telvetra.personalphotos.ACTION_ALARM").putExtra("alarm_code", 20));
        assertTrue(Screens.runUntil(() -> prefs.contains("current_poll_id"), 10000));
    }
}
