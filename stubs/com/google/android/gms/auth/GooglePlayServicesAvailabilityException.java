// Stand-in for Google Play services' GooglePlayServicesAvailabilityException
// (play-services-auth), which no registry serves: Play services is a host program on the device.
// google-api-client-android's GoogleAccountCredential catches it; the GoogleAuthUtil stand-in
// never throws it, as Play services is present.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
