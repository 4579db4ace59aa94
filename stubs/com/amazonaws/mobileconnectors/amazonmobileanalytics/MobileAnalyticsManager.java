// Stand-in for AWS Mobile Analytics (com.amazonaws:aws-android-sdk-mobileanalytics), which no
// registry serves. An analytics service: it accepts the calls and sends nothing anywhere.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

public class MobileAnalyticsManager {

    private static MobileAnalyticsManager instance;

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    /**
     * Ignores all arguments and never throws, unlike the AWS SDK.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
                                                                          String identityPoolId)
            throws InitializationException {
        if (instance == null) {
            instance = new MobileAnalyticsManager();
        }
        return instance;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
