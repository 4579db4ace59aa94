package com.telvetra.personalphotos.common.jobmanager.services;

import com.birbit.android.jobqueue.k;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

public class ApiGcmJobService extends GcmJobSchedulerService {
    @Override
    protected k getJobManager() {
        // Uses the application context so the shared manager holds no reference to this service.
        return MyJobManager.getInstance().getApiJobManager(getApplicationContext());
    }
}
