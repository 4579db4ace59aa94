// Stand-in for Google Play services' GcmTaskService (play-services-gcm), which no registry serves:
// Play services is a host program on the device, and only it starts these services. jobqueue's
// GcmJobSchedulerService extends it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
