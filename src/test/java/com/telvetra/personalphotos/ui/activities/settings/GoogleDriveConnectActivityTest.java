/*
 * Goes through the Drive connect screen three times: not signed in, which starts the GRANT_ACCESS
 * recovery screen; signed in, which stores the token and enables the source; and back from
 * recovery with a new token. Each time it reads preferences and, through reflection, the server's
 * per-user source lists.
 */
package com.telvetra.personalphotos.ui.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Google Drive connect through the Play services stand-ins up to the server's externalsource/enable. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveConnectActivityTest extends ServedLibrary {

    @Test
    public void driveConnectAsksForAccessUntilSignedInThenEnablesTheSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, device account and stored account name together let the screen go straight
        // to the token request without an account chooser.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString(GoogleDriveConnectActivity.PREF_GOOGLE_ACCOUNT_NAME, "me@example.com").commit();

        // Not signed in: the sign-in service's recovery screen is started and nothing is enabled.
        Screens.start(new Intent(app, GoogleDriveConnectActivity.class));
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] next = new Intent[1];
        assertTrue(Screens.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals("com.google.android.gms.auth.GRANT_ACCESS", next[0].getAction());
        assertFalse(prefs.getBoolean("pref_sync_google_drive", false));

        // From here a token request for this account returns drive-token.
        GoogleAuthUtil.signIn("me@example.com", "drive-token");
        Activity activity = Screens.start(new Intent(app, GoogleDriveConnectActivity.class));
        // The screen finishes itself only after the server accepted the enable and the flag was
        // stored.
        assertTrue(Screens.runUntil(() -> activity.isFinishing() && prefs.getBoolean("pref_sync_google_drive", false), 10000));
        assertEquals("drive-token", prefs.getString("pref_google_account_token", null));

        // Back from the recovery screen, signed in: the same screen enables the source once.
        GoogleAuthUtil.invalidateToken(app, "drive-token");
        ActivityController<GoogleDriveConnectActivity> connect = Robolectric.buildActivity(GoogleDriveConnectActivity.class).setup();
        assertTrue(Screens.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        connect.pause().stop();
        GoogleAuthUtil.signIn("me@example.com", "second-token");
        // The restart, the RESULT_OK for the captured intent and the resume replay the order
        // Android uses when a user returns from another screen.
        connect.restart();
        shadowOf(connect.get()).receiveResult(next[0], Activity.RESULT_OK, null);
        connect.resume();
        assertTrue(Screens.runUntil(() -> "second-token".equals(prefs.getString("pref_google_account_token", null)), 10000));
        // The extra two seconds let a second enable request arrive before sources are counted.
        Screens.runUntil(() -> false, 2000);
        // One source from the signed-in start and one from the return; a duplicate enable would
        // make it 3.
        assertEquals(2, enabledSources());
    }

    /**
     * Adds up every user's sources on the server, read through reflection.
     */
    private static int enabledSources() throws Exception {
        int sources = 0;
        for (Object user : ((Map<?, ?>) field(field(library.server, "library"), "users")).values()) {
            sources += ((List<?>) field(user, "sources")).size();
        }
        return sources;
    }
}
