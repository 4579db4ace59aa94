/*
 * Reaches the intro's cloud providers step once the config has arrived, and checks that the Google
 * Drive button starts GoogleDriveConnectActivity for a result. It then gives the Facebook login
 * two outcomes in turn: a cancel, and an OK result that carries a login error. After each outcome
 * the intro must finish, start MainActivity and leave pref_sync_facebook unset or false. The
 * second outcome needs a fresh intro because the first one has finished.
 */
package com.telvetra.personalphotos.ui.fragments.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.Screens;
import com.telvetra.personalphotos.ServedLibrary;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;
import com.telvetra.personalphotos.ui.activities.settings.GoogleDriveConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The intro's cloud providers step: Google Drive opens its connect screen; a Facebook login that
 * the person cancels, or that fails (its servers can't be reached), ends the step and the intro
 * goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudProvidersConnectFragmentTest extends ServedLibrary {

    private static IntroActivity providersStep(PhotosApplication app) {
        IntroActivity intro = (IntroActivity) Screens.start(new Intent(app, IntroActivity.class));
        intro.onCarouselNextClick();
        // The condition never holds, so runUntil waits out its full limit of 200 and lets queued
        // work run before the step is used.
        Screens.runUntil(() -> false, 200);
        return intro;
    }

    private static void assertStepEnded(PhotosApplication app, IntroActivity intro) {
        Screens.runUntil(() -> false, 200);
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Reads the file named from the package name plus "_preferences", which is the default
        // shared preferences file. Mode 0 is MODE_PRIVATE, and a missing key reads as false.
        assertFalse(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getBoolean("pref_sync_facebook", false));
    }

    @Test
    public void driveOpensItsScreenAndACancelledOrFailedFacebookLoginEndsTheStep() throws Exception {
        PhotosApplication app = (PhotosApplication) RuntimeEnvironment.getApplication();
        Screens.startProviders();
        app.getCoreServices().getAPI().getConfig(app, true);
        // Waits up to 20000 for hasConfig, and fails the test if the config never arrives, before
        // any screen is opened.
        assertTrue(Screens.runUntil(() -> app.getCoreServices().hasConfig(), 20000));
        IntroActivity intro = providersStep(app);
        ShadowActivity shadow = shadowOf(intro);

        Screens.click(intro, R.id.connect_google);
        assertEquals(GoogleDriveConnectActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The person backs out of the login screen: the SDK reports a cancel.
        Screens.click(intro, R.id.connect_facebook);
        // Hands RESULT_CANCELED with no data back to the intro as the answer to the login it
        // started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertStepEnded(app, intro);

        intro = providersStep(app);
        shadow = shadowOf(intro);
        Screens.click(intro, R.id.connect_facebook);
        Intent login = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // Builds the error result from the same request that the login intent carries, so that the
        // result matches the login in progress.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        // Reaches LoginClient.Result by reflection through its static createErrorResult(request,
        // error type, message), here with a name-resolution failure and a null message.
        Parcelable error = ReflectionHelpers.callStaticMethod(result, "createErrorResult", ClassParameter.from(request.getClass(), request),
                ClassParameter.from(String.class, "net::ERR_NAME_NOT_RESOLVED"), ClassParameter.from(String.class, null));
        // Delivers RESULT_OK with the error result under the LoginFragment result key, and the
        // step must still end just as it does for a cancel.
        shadow.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", error));
        assertStepEnded(app, intro);
    }
}
