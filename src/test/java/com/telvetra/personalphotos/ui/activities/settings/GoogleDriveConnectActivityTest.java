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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google Drive connect through the Play services stand-ins up to the server's externalsource/enable. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveConnectActivityTest extends ServedLibrary {

    @Test
    public void driveConnectAsksForAccessUntilSignedInThenEnablesTheSource() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the com.google account and its saved name give the screen an account to
        // ask access for.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString(GoogleDriveConnectActivity.PREF_GOOGLE_ACCOUNT_NAME, "me@example.com").commit();

        // Not signed in: the sign-in service's recovery screen is started and nothing is enabled.
        Screens.start(new Intent(app, GoogleDriveConnectActivity.class));
        // A one-element array lets the lambda hand back the intent it polled, since a lambda
        // cannot assign a captured local.
        Intent[] next = new Intent[1];
        assertTrue(Screens.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals("com.google.android.gms.auth.GRANT_ACCESS", next[0].getAction());
        // Until access is granted the Drive source stays off.
        assertFalse(prefs.getBoolean("pref_sync_google_drive", false));

        GoogleAuthUtil.signIn("me@example.com", "drive-token");
        // A second start after sign-in gets the token, enables the source and finishes. The poll
        // waits for both the finish and the preference.
        Activity activity = Screens.start(new Intent(app, GoogleDriveConnectActivity.class));
        assertTrue(Screens.runUntil(() -> activity.isFinishing() && prefs.getBoolean("pref_sync_google_drive", false), 10000));
        assertEquals("drive-token", prefs.getString("pref_google_account_token", null));
    }
}
