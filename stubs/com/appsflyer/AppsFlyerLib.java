// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, static API), which no registry
// serves. An attribution/analytics service: it accepts the calls and sends nothing anywhere.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
    }

    public static void setCustomerUserId(String id) {
    }

    public static void sendTracking(Context context) {
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
