// Stand-in for AWS Mobile Analytics' SessionClient, which no registry serves.
// It accepts the calls and sends nothing anywhere.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    public void pauseSession() {
    }

    public void resumeSession() {
    }
}
