/*
 * Fetches the config, reports the Wi-Fi network as disconnected, then grants storage access and
 * starts the app services until one notification is posted. Tapping that notification with no
 * screen open must start SplashActivity. After a SettingsActivity is set up, the notification
 * under NotificationManager's id is fetched again, and its tap must leave the NOTIFICATION_OPEN
 * action as the last broadcast.
 */
package com.telvetra.personalphotos.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.ui.activities.onboarding.SplashActivity;
import com.telvetra.personalphotos.ui.activities.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The upload notification's tap: with the app in the background it opens the app at its splash
 * screen; once a screen is shown the notification is reposted to send the open broadcast instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest extends ServedLibrary {

    @Test
    public void tapOpensTheAppInTheBackgroundAndBroadcastsInTheForeground() throws Exception {
        PhotosApplication app = app();
        app.getCoreServices().getAPI().getConfig(app, true);
        assertTrue(Screens.runUntil(() -> app.getCoreServices().hasConfig(), 20000));
        // ShadowNetworkInfo.newInstance takes the detailed state, type, subtype, available flag
        // and connected flag, which gives a Wi-Fi network that is available but not connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the connectivity broadcast to its receivers before the
        // services start.
        shadowOf(Looper.getMainLooper()).idle();
        // Storage access comes only now: the services the config starts find no photo while the network is on.
        device(library);
        app.getCoreServices().getAPI().startAppServices(app);

        android.app.NotificationManager system = app.getSystemService(android.app.NotificationManager.class);
        // Waits up to 20000 for exactly one posted notification.
        assertTrue(Screens.runUntil(() -> shadowOf(system).size() == 1, 20000));
        // Clears earlier starts, so that the next started activity is the one the tap opens.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(system).getAllNotifications().get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(SettingsActivity.class).setup();
        // This NotificationManager is the app's own class of the same name, and its id picks the
        // notification out of the system manager.
        Notification shown = shadowOf(system).getNotification(NotificationManager.getInstance(app).getNotificationId());
        shown.contentIntent.send();
        Screens.runUntil(() -> false, 200);
        // Takes the last broadcast the app sent, which is the one the second tap caused.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.telvetra.personalphotos.ui.NOTIFICATION_OPEN", sent.getAction());
    }
}
