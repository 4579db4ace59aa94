/*
 * Lets the GCM scheduler on older devices start the shared on-device queue, building it from the
 * application context if it does not exist yet.
 */
package com.telvetra.personalphotos.common.jobmanager.services;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

public class OnDeviceGcmJobService extends GcmJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return MyJobManager.getInstance().getOnDeviceJobManager(getApplicationContext());
    }
}
