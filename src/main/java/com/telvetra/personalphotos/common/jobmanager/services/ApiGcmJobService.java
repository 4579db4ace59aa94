/*
 * Lets the GCM scheduler on older devices start the shared API job queue, building it from the
 * application context if it does not exist yet.
 */
package com.telvetra.personalphotos.common.jobmanager.services;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

public class ApiGcmJobService extends GcmJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return MyJobManager.getInstance().getApiJobManager(getApplicationContext());
    }
}
