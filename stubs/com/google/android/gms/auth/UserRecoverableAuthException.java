// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth), which no
// registry serves: Play services is a host program on the device. Carries the intent of the
// screen on which the user can resolve the refusal.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
