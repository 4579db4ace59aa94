/*
 * Sends named app events to AppsFlyer and Appsee in trackAppsFlyerEvent and to Amazon Mobile
 * Analytics in trackAWSEvent, tagging each event with device id, device model and SDK level. The
 * AWS manager lives in one static field. The first recorded event creates it, and pauseSession and
 * resumeSession then reuse it, so those two do nothing until an event has been recorded. Callers
 * pass an event name from the constants below, plus optional string attributes and numeric metrics
 * keyed by the attribute constants.
 */
package com.telvetra.personalphotos.common.utils;

import android.content.Context;
import android.os.Build;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.appsee.Appsee;
import com.appsflyer.AppsFlyerLib;
import com.telvetra.personalphotos.common.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

    public static final String AWS_APP_ID = "YOUR_AWS_APP_ID";
    public static final String AWS_IDENTITY_POOL = "YOUR_AWS_IDENTITY_POOL_ID";

    /**
     * Event names passed as eventName to recordEvent.
     */
    public static final String APP_LAUNCH = "app launch";
    public static final String BROWSE_ALBUM = "browse to album";
    public static final String SEARCH_NO_ANSWER = "search no answer";
    public static final String SEARCH_ALBUM_NOT_FOUND = "search album not found";
    public static final String SEARCH_BY_USER = "search by user";
    public static final String FILTER_YEAR = "filter by year";
    public static final String FILTER_LOCATION = "filter by location";
    public static final String PRESS_RELATED = "press related";


    /**
     * Keys for the caller-supplied attribute and metric maps.
     */
    public static final String SEARCH_TERM = "search term";
    public static final String ALBUM_NAME = "album name";
    public static final String RELATED_NAME = "related name";
    public static final String YEAR = "year";
    public static final String NUM_OF_LOCATIONS = "number of locations";

    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    /**
     * Keys of the attributes that getBaseEventParams adds to every event.
     */
    public static final String DEVICE_ID = "device id";
    public static final String MODEL = "model";
    public static final String OS = "os";;


    /**
     * Shared by all methods here; stays null until initAnalytics succeeds.
     */
    private static MobileAnalyticsManager awsAnalyticsManager;

    /**
     * Builds a fresh map on each call; OS holds the SDK level as text, e.g. "23".
     */
    private static Map<String, String> getBaseEventParams(Context context) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put(DEVICE_ID, OSUtils.getDeviceId(context, true));
        eventParams.put(MODEL, Build.MODEL);
        eventParams.put(OS, Build.VERSION.SDK_INT + "");
        return eventParams;
    }


    /**
     * On InitializationException the field stays null, so the next trackAWSEvent tries again.
     */
    private static void initAnalytics(Context context) {
        try {
            // Initialize the Amazon Mobile Analytics Manager
            awsAnalyticsManager = MobileAnalyticsManager
                    .getOrCreateInstance(context.getApplicationContext(), AWS_APP_ID, AWS_IDENTITY_POOL);
        } catch (InitializationException ex) {
            Logger.e(TAG, "Failed to initialize Amazon Mobile Analytics");
        }
    }

    /**
     * Pauses the session, then flushes the events queued so far to the service.
     */
    public static void pauseSession() {
        if (awsAnalyticsManager != null) {
            awsAnalyticsManager.getSessionClient().pauseSession();
            awsAnalyticsManager.getEventClient().submitEvents();
        }
    }

    /**
     * Sends to AppsFlyer and Appsee first, then to AWS; either map may be null.
     */
    public static void recordEvent(Context context, String eventName, Map<String, String> eventParams,
                                   Map<String, Double> doubleEventParams) {
        trackAppsFlyerEvent(context, eventName, eventParams, doubleEventParams);
        trackAWSEvent(context, eventName, eventParams, doubleEventParams);
    }

    public static void resumeSession() {
        if (awsAnalyticsManager != null) {
            awsAnalyticsManager.getSessionClient().resumeSession();
        }
    }

    private static void trackAWSEvent(Context context, String eventName, Map<String, String> eventParams,
                                      Map<String, Double> doubleEventParams) {
        if (awsAnalyticsManager == null) {
            initAnalytics(context);
        }
        if (awsAnalyticsManager != null) {
            // Attributes come from the base map and then from eventParams; metrics come from
            // doubleEventParams.
            final AnalyticsEvent levelCompleteEvent = awsAnalyticsManager.getEventClient().createEvent(eventName);
            Map<String, String> baseParams = getBaseEventParams(context);
            if (baseParams != null && !baseParams.isEmpty()) {
                for (Map.Entry<String, String> mapEntry : baseParams.entrySet()) {
                    levelCompleteEvent.withAttribute(mapEntry.getKey(), mapEntry.getValue());
                }
            }
            if (eventParams != null && !eventParams.isEmpty()) {
                for (Map.Entry<String, String> mapEntry : eventParams.entrySet()) {
                    levelCompleteEvent.withAttribute(mapEntry.getKey(), mapEntry.getValue());
                }
            }
            if (doubleEventParams != null && !doubleEventParams.isEmpty()) {
                for (Map.Entry<String, Double> mapEntry : doubleEventParams.entrySet()) {
                    levelCompleteEvent.withMetric(mapEntry.getKey(), mapEntry.getValue());
                }
            }

            // Record the event
            awsAnalyticsManager.getEventClient().recordEvent(levelCompleteEvent);
        }
    }


    private static void trackAppsFlyerEvent(Context context, String eventName,
                                            Map<String, String> eventParams, Map<String, Double> doubleEventParams) {
        // Merge order decides clashes: caller strings replace base values with the same key, and
        // metrics replace both, e.g. a MODEL key in eventParams overrides Build.MODEL.
        Map<String, Object> uniteParams = new HashMap<>();
        uniteParams.putAll(getBaseEventParams(context));
        if (eventParams != null) {
            uniteParams.putAll(eventParams);
        }
        if (doubleEventParams != null) {
            uniteParams.putAll(doubleEventParams);
        }
        // Nothing goes to AppsFlyer or Appsee when eventParams is null, even if metrics were
        // given; Appsee receives only the caller's string attributes, without base values or
        // metrics.
        if (eventParams != null) {
            AppsFlyerLib.trackEvent(context, eventName, uniteParams);
            Map<String, Object> extra = new HashMap<>();
            extra.putAll(eventParams);
            Appsee.addEvent(eventName, extra);
        }
    }


}
