// Stand-in for Google Play services' TaskParams (play-services-gcm), which no registry serves:
// Play services is a host program on the device. What a task hands to onRunTask.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        // The tag is dropped here; Play services' TaskParams keeps it for getTag.
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
