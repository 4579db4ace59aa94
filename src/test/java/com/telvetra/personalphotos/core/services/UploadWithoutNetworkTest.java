package com.telvetra.personalphotos.core.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.ServedLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * With the network gone between the config fetch and the start of the services, uploads wait with
 * the "no connection" notification and go on when the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadWithoutNetworkTest extends ServedLibrary {

    private static void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, Android has no active network, which is what the job queue looks for.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadsPauseWithoutNetworkAndResumeWhenItIsBack() throws Exception {
        app().getCoreServices().getAPI().getConfig(app(), true);
        await("config", () -> app().getCoreServices().hasConfig());
        network(false);
        // Storage access comes only now: the services the config starts find no photo while the network is on.
        device(library);
        app().getCoreServices().getAPI().startAppServices(app());

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await("paused", () -> shadowOf(notifications).size() == 1 && "No internet connection".equals(
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        assertEquals("Organizing paused", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, count("SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3"));

        network(true);
        await("uploaded", () -> count("SELECT COUNT(*) FROM picture_transferable WHERE transfer_state = 3") == 4
                && shadowOf(notifications).size() == 0);
    }
}
