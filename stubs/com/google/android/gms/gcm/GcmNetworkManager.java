// Stand-in for Google Play services' GcmNetworkManager (play-services-gcm), which no registry
// serves: Play services is a host program on the device and is not rebuilt. It accepts the
// wake-up tasks of jobqueue's GcmScheduler; nothing outside Play services runs them.
package com.google.android.gms.gcm;

import android.content.Context;

public class GcmNetworkManager {

    private static GcmNetworkManager instance;

    private GcmNetworkManager() {
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager();
        }
        return instance;
    }

    public void schedule(Task task) {
    }

    public void cancelAllTasks(Class<? extends GcmTaskService> gcmTaskService) {
    }
}
