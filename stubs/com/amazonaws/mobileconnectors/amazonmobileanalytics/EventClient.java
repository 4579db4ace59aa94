// Stand-in for AWS Mobile Analytics' EventClient, which no registry serves.
// It accepts the calls and sends nothing anywhere.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class EventClient {

    /**
     * eventType is ignored here, unlike the SDK's event.
     */
    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent();
    }

    public void recordEvent(AnalyticsEvent event) {
    }

    public void submitEvents() {
    }
}
