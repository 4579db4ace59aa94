// Stand-in for AWS Mobile Analytics' AnalyticsEvent, which no registry serves.
// It accepts the attributes and metrics and sends nothing anywhere.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsEvent {

    public AnalyticsEvent withAttribute(String name, String value) {
        return this;
    }

    public AnalyticsEvent withMetric(String name, Double value) {
        return this;
    }
}
