// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry serves.
// A crash-reporting service: it accepts the calls and sends nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
