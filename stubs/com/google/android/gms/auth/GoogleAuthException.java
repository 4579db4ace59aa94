// Stand-in for Google Play services' GoogleAuthException (play-services-auth), which no registry
// serves: Play services is a host program on the device.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
