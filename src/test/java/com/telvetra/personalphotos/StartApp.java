package com.telvetra.personalphotos;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the server stand-in on loopback with the app pointed at it,
 * puts a few photos on the device, starts the app from its launcher and prints what the screen
 * shows, on a first start (the intro) and on a later one (the main screen). Pictures of both go
 * to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServedLibrary {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The photos are on the device before the first launch, so the intro can index them.
        library.putOnDevice(DeviceMedia.install());

        Activity intro = Screens.launch();
        show("first-start", intro);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // This is printed and not asserted, so a missing config does not fail the run.
        System.out.println("config stored: " + (prefs.getBoolean("PREF_HAS_CONFIG", false) && prefs.contains("PREF_CONFIG")));

        // The person goes through the intro, then starts the app again.
        Screens.finishIntro(intro);
        show("later-start", Screens.launch());
    }

    private static void show(String name, Activity activity) throws Exception {
        // The condition never holds, so this runs the app for the full 3 seconds and lets the
        // screen settle.
        Screens.runUntil(() -> false, 3000);
        // The path is relative to the working directory.
        File png = Screens.capture(activity, new File("target/screens/" + name + ".png"));
        System.out.println("== " + name + " ==");
        System.out.print(Screens.describe(activity));
        System.out.println("picture: " + png.getPath());
    }
}
