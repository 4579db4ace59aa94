// Stand-in for Appsee (com.appsee:appsee-android), which no registry serves.
// A user-analytics service: it accepts the calls and sends nothing anywhere.
package com.appsee;

import java.util.Map;

public class Appsee {

    public static void startScreen(String screenName) {
    }

    public static void addEvent(String eventName) {
    }

    public static void addEvent(String eventName, Map<String, ? extends Object> properties) {
    }
}
